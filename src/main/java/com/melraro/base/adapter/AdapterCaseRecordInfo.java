/*
 * Fills each row with a case record field's name and its value. Kinds "2" and "3" append a
 * bracketed picture count when there are pictures, and kind "3" also appends a voice marker when
 * an audio URL is set.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.model.CaseRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per field of a case record: field name and its value (text, with picture and voice
 * counts for kinds 2 and 3).
 */
public class AdapterCaseRecordInfo extends BaseAdapter {
	private Context context;
	/**
	 * Never null; a null list becomes an empty one here and in setData.
	 */
	private List<CaseRecordInfo> list;
	private LayoutInflater inflater;

	public AdapterCaseRecordInfo(Context context, List<CaseRecordInfo> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<CaseRecordInfo>() : list;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CaseRecordInfo> list) {
		this.list = list == null ? new ArrayList<CaseRecordInfo>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_case_record_info, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.adapter_case_record_info_name);
		TextView value = (TextView) convertView.findViewById(R.id.adapter_case_record_info_value);
		CaseRecordInfo info = list.get(position);
		name.setText(info.getFieldname());
		// A missing text starts as "", so a field with only pictures shows just its bracket.
		String text = info.getText() == null ? "" : info.getText();
		String kind = info.getKind();
		if ("2".equals(kind) || "3".equals(kind)) {
			int pictures = info.getPictures() == null ? 0 : info.getPictures().size();
			if (pictures > 0) {
				// A space goes in only when text came before. "Cough" with 2 pictures becomes
				// "Cough", a space and the bracketed picture text for 2, while an empty text gives
				// the bracket alone.
				text = text + (text.length() > 0 ? " " : "") + "[" + context.getString(R.string.case_record_info_pictures, pictures) + "]";
			}
			if ("3".equals(kind) && !TextUtils.isEmpty(info.getAudio_url())) {
				text = text + (text.length() > 0 ? " " : "") + "[" + context.getString(R.string.case_record_info_voice) + "]";
			}
		}
		value.setText(text);
		return convertView;
	}
}
