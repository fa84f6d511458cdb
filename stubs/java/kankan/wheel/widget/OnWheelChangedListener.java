// Stand-in for android-wheel (kankan.wheel.widget, not served by a registry): hears the wheel's
// current item change.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
