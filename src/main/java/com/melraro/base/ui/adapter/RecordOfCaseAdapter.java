/*
 * Adapter for the records of one case. Each row shows the category name and creation time of a
 * RecordOfCase.
 */
package com.melraro.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.model.RecordOfCase;

/**
 * Rows of the records ("courses") of a case: category name and creation time.
 */
public class RecordOfCaseAdapter extends BaAdapter<RecordOfCase> {

	public RecordOfCaseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are looked up with findViewById on every bind, and no view holder is kept.
			convertView = mInflater.inflate(R.layout.adapter_record_of_case, null);
		}
		// A null created_time shows as empty text, and catname is set as it is.
		RecordOfCase item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.adapter_record_of_case_name)).setText(item.catname);
		((TextView) convertView.findViewById(R.id.adapter_record_of_case_time)).setText(item.created_time == null ? "" : item.created_time);
		return convertView;
	}
}
