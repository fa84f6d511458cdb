/*
 * Displays image folders from ImageFloder objects. A null list, given to the constructor or to
 * setData, becomes an empty list, so getCount always has a list to measure. Each bind shows the
 * folder's first picture, loaded from local storage, along with its name and a count, and shows
 * the selection mark when isSele is true.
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
import com.melraro.base.model.ImageFloder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder rows of the image selector: first picture, name, picture count, and a mark on folders
 * holding selected pictures.
 */
public class AdapterImageSelectorDir extends BaseAdapter {
	private Context context;
	private List<ImageFloder> floders;
	/**
	 * Created once from the context and reused for every inflate.
	 */
	private LayoutInflater inflater;

	public AdapterImageSelectorDir(Context context, List<ImageFloder> floders) {
		this.context = context;
		this.floders = floders == null ? new ArrayList<ImageFloder>() : floders;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ImageFloder> floders) {
		this.floders = floders == null ? new ArrayList<ImageFloder>() : floders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return floders.size();
	}

	@Override
	public Object getItem(int position) {
		return floders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_image_selector_dir, null);
		}
		ImageFloder floder = floders.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.adapter_image_selector_dir_image);
		String path = floder.getFirstImagePath();
		if (path != null) {
			ImageLoader.getInstance().displayImage("file://" + path, image);
		} else {
			image.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.adapter_image_selector_dir_name)).setText(floder.getName());
		((TextView) convertView.findViewById(R.id.adapter_image_selector_dir_count))
				.setText(context.getString(R.string.phone_number, floder.getCount()));
		// Visibility is set both ways on every bind so recycled rows never keep the mark. The
		// count above is passed as the format argument of a string resource.
		convertView.findViewById(R.id.adapter_image_selector_dir_selected)
				.setVisibility(floder.isSele() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
