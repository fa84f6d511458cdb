// Stand-in for android-wheel (kankan.wheel.widget, not served by a registry): wheel items made of
// an item layout whose text view shows getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** The item is a plain TextView. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: for the text view id, the item view itself is the text view. */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			// An item resource of NO_RESOURCE also builds a plain TextView here, while
			// android-wheel gives no view for it. The 18sp centred text is not the library's
			// default text styling.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE || itemResourceId == NO_RESOURCE) {
				TextView tv = new TextView(context);
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setTextSize(18);
				tv.setPadding(0, 12, 0, 12);
				view = tv;
			} else {
				view = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView text = null;
		if (itemTextResourceId != NO_RESOURCE) {
			text = (TextView) view.findViewById(itemTextResourceId);
		} else if (view instanceof TextView) {
			text = (TextView) view;
		}
		if (text != null) {
			CharSequence s = getItemText(index);
			text.setText(s == null ? "" : s);
		}
		return view;
	}
}
