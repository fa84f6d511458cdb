/*
 * Adapter over a list of MyCase entries whose row views are built by MyCaseAdapter.bindCase, so
 * this class only holds and counts the list.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melraro.base.model.MyCase;
import com.melraro.base.ui.adapter.MyCaseAdapter;

import java.util.ArrayList;

/**
 * The doctor's case library rows: case title, patient name, gender, age and creation time.
 */
public class AdapterDoctorCase2 extends BaseAdapter {
	private Context context;
	/**
	 * Never null, because setData and the constructor replace null with an empty list.
	 */
	private ArrayList<MyCase> myCases;
	private LayoutInflater inflater;

	public AdapterDoctorCase2(Context context, ArrayList<MyCase> myCases) {
		this.context = context;
		this.myCases = myCases == null ? new ArrayList<MyCase>() : myCases;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<MyCase> myCases) {
		this.myCases = myCases == null ? new ArrayList<MyCase>() : myCases;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myCases.size();
	}

	@Override
	public Object getItem(int position) {
		return myCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row view, recycled or new, is bound by the shared helper; the final true is passed
		// through as given.
		return MyCaseAdapter.bindCase(context, inflater, convertView, myCases.get(position), true);
	}
}
