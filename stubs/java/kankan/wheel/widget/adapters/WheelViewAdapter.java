// Stand-in for android-wheel (kankan.wheel.widget, not served by a registry): the items a wheel
// shows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
