// Stand-in for android-wheel (kankan.wheel.widget, not served by a registry): hears the wheel start
// and stop scrolling.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
