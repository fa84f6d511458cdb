/*
 * Binds a list of picture paths or URLs to square cells in a grid. Remote URLs load as they are,
 * and local paths get a file scheme. In edit mode, local cells carry a label that reads uploading,
 * or failed once setShowError(true) is set; a tap on a failed label calls the listener. With
 * isOpen, a tap starts ActivityImagePager on the whole list at the tapped index.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.application.Const;
import com.melraro.base.interfaces.InterfacesUpdateView;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square picture cells of a case field. isEdit marks local (not yet uploaded) pictures as
 * uploading or failed (a tap on a failed one retries through the listener); isOpen opens the
 * tapped picture in ActivityImagePager.
 */
public class AdapterCaseImage extends BaseAdapter {
	private Context context;
	/**
	 * Never null, because both the constructor and setData swap a null list for an empty one.
	 */
	private ArrayList<String> urls;
	private InterfacesUpdateView listener;
	private boolean isEdit;
	private boolean isOpen;
	/**
	 * One flag covers all local pictures at once, not each picture on its own.
	 */
	private boolean showError;
	private LayoutInflater inflater;

	public AdapterCaseImage(Context context, ArrayList<String> urls, InterfacesUpdateView listener, boolean isEdit, boolean isOpen) {
		this.context = context;
		this.urls = urls == null ? new ArrayList<String>() : urls;
		this.listener = listener;
		this.isEdit = isEdit;
		this.isOpen = isOpen;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> urls) {
		this.urls = urls == null ? new ArrayList<String>() : urls;
		notifyDataSetChanged();
	}

	public boolean isShowError() {
		return showError;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_case_image, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_case_image_iv);
		TextView state = (TextView) convertView.findViewById(R.id.adapter_case_image_tv_state);
		if (context instanceof Activity) {
			// Each cell is a square of the screen width divided by the row count; for example,
			// 1080 px over 4 per row gives 270 by 270.
			int side = ScreenUtil.getWidth(context) / Const.caseImageRowNum;
			convertView.setLayoutParams(new AbsListView.LayoutParams(side, side));
		}
		String url = urls.get(position);
		boolean local = !url.startsWith("http");
		ImageLoader.getInstance().displayImage(local && !url.startsWith("file://") ? "file://" + url : url, iv);
		// Cells are recycled, so the retry listener from an earlier failed cell is cleared before
		// rebinding.
		state.setOnClickListener(null);
		if (isEdit && local) {
			state.setVisibility(View.VISIBLE);
			state.setText(showError ? R.string.upload_failure : R.string.msg_uploading);
			if (showError) {
				state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// 1 is the code this adapter passes to the listener for a retry tap.
							listener.updateView(1);
						}
					}
				});
			}
		} else {
			state.setVisibility(View.GONE);
		}
		if (isOpen) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityImagePager.class);
					intent.putStringArrayListExtra(ActivityImagePager.EXTRA_IMAGE_URLS, urls);
					intent.putExtra(ActivityImagePager.EXTRA_IMAGE_INDEX, position);
					intent.putExtra(ActivityImagePager.EXTRA_IMAGE_RIGHT, 0);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
