/*
 * Backs a single-choice list with a list of string maps. setData swaps the list and redraws, and
 * each row is the platform single-choice item.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of a bottom list dialog: each map shows its "A" text, checked when "C" is "1" ("B" is the
 * id, not shown).
 */
public class AdapterDialogListView extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> data;

	public AdapterDialogListView(Context context, List<Map<String, String>> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setData(List<Map<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is ever requested from it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform single-choice layout, whose text1 view is a CheckedTextView. Recycled
			// rows are fully rebound below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		Map<String, String> item = data.get(position);
		textView.setText(item.get("A"));
		// Any value other than "1", including a missing key, leaves the row unchecked.
		textView.setChecked("1".equals(item.get("C")));
		return convertView;
	}
}
