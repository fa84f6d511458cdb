/*
 * Shows a fixed array of string resource ids as rows, each with a checkbox that is checked only
 * for the index given to setChange. selected starts at -1, so no row is checked until a choice is
 * made.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.base.R;

/**
 * Report reasons of a group, one of them marked as chosen.
 */
public class AdapterGroupChatReport extends BaseAdapter {
	private Context context;
	/**
	 * String resource ids, passed straight to setText and boxed as Integer by getItem.
	 */
	private int[] strings;
	private int selected = -1;

	public AdapterGroupChatReport(Context context, int[] strings) {
		this.context = context;
		this.strings = strings;
	}

	/**
	 * Only stores the index, so the caller must notify the adapter for the checkboxes to update.
	 * Any value outside 0 to length-1 unchecks every row.
	 */
	public void setChange(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_chat_report, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.adapter_group_chat_report_tv);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.adapter_group_chat_report_iv);
		textView.setText(strings[position]);
		// Set on every bind so a recycled row never keeps an old check.
		imageView.setImageResource(position == selected ? R.drawable.checkbox_checked : R.drawable.checkbox);
		return convertView;
	}
}
