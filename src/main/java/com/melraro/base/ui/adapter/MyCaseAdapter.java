/*
 * Renders medical-case rows. getView delegates to the static bindCase, which other code can call
 * to fill the same row layout with the patient line turned on. The adapter itself always passes
 * withPatient false.
 */
package com.melraro.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.model.MyCase;
import com.melraro.base.utils.Utils;

/**
 * Rows of a user's cases: title and creation time (and, for a doctor, the patient).
 */
public class MyCaseAdapter<T> extends BaAdapter<T> {
	public MyCaseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are cast to MyCase whatever T is, so the list has to hold MyCase objects or a
		// ClassCastException follows.
		return bindCase(context, mInflater, convertView, (MyCase) dataList.get(position), false);
	}

	/**
	 * Fills (or inflates) an adapter_my_case row; withPatient adds name, gender and age.
	 */
	public static View bindCase(Context context, LayoutInflater inflater, View convertView, MyCase myCase, boolean withPatient) {
		if (convertView == null) {
			// A recycled row is reused. Otherwise the row is inflated without a parent.
			convertView = inflater.inflate(R.layout.adapter_my_case, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.adapter_my_case_title);
		TextView patient = (TextView) convertView.findViewById(R.id.adapter_my_case_patient);
		TextView time = (TextView) convertView.findViewById(R.id.adapter_my_case_time);
		title.setText(myCase.title);
		// A null time is shown as empty text.
		time.setText(myCase.created_time == null ? "" : myCase.created_time);
		if (withPatient) {
			// Name, gender and age are joined with two spaces, each part only when non-empty. For
			// example name "A", gender "M" and age "30" give "A  M  30" followed by the annum
			// string.
			String s = myCase.name == null ? "" : myCase.name;
			String gender = new Utils(context).getGender(myCase.gender);
			if (!TextUtils.isEmpty(gender)) {
				s += "  " + gender;
			}
			if (!TextUtils.isEmpty(myCase.age)) {
				s += "  " + myCase.age + context.getString(R.string.annum);
			}
			patient.setText(s);
			patient.setVisibility(View.VISIBLE);
		} else {
			// GONE takes the patient line out of the layout, so a recycled row that showed it
			// hides it again.
			patient.setVisibility(View.GONE);
		}
		return convertView;
	}
}
