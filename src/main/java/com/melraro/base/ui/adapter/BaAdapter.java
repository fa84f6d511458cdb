/*
 * Shared base for list adapters. It holds the context and an inflater created once in the
 * constructor, and the data list whose size drives getCount.
 */
package com.melraro.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base list adapter holding a data list and an inflater; subclasses supply getView.
 */
public abstract class BaAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ArrayList<T> dataList = new ArrayList<T>();
	protected LayoutInflater mInflater;

	public BaAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<T> dataList) {
		// Stores the caller's list itself rather than a copy, then redraws. A null list gives a
		// count of zero.
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}
}
