/*
 * Lists doctors found by a search, highlighting the search text in each name, and, when group
 * member ids are given, shows a selection marker on each row. Doctors already in the group get a
 * gray background and an unchecked marker, while the others use the item selector and show checked
 * or unchecked from their own selection flag. The member ids and the search text are set only in
 * the constructor.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.R;
import com.melraro.base.model.Doctor;

import java.util.ArrayList;
import java.util.List;

public class AdapterDoctorSearch extends BaseAdapter {
	private Context context;
	private List<Doctor> doctorList;
	private ArrayList<String> groupMemberUserIds;
	private DisplayImageOptions options;
	private String searchEditText;

	public AdapterDoctorSearch(Context context, List<Doctor> doctorList, ArrayList<String> groupMemberUserIds, String searchEditText) {
		this.context = context;
		this.doctorList = doctorList;
		this.groupMemberUserIds = groupMemberUserIds;
		this.searchEditText = searchEditText;

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo).showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
	}

	@Override
	public int getCount() {
		return doctorList.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.doctor_item, null);
			viewHolder = new ViewHolder();

			viewHolder.layout_myexam_item = (RelativeLayout)convertView.findViewById(R.id.layout_myexam_item);
			// The marker view is looked up only when member ids are given; because
			// groupMemberUserIds does not change after construction, the binding below uses it
			// under the same condition.
			if (groupMemberUserIds != null) {
				viewHolder.adapter_find_doctor_iv_change = (ImageView) convertView.findViewById(R.id.adapter_find_doctor_iv_change);
			}
			viewHolder.imgImageView = (ImageView) convertView.findViewById(R.id.doctor_img);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.doctor_name);
			viewHolder.hospitalTextView = (TextView) convertView.findViewById(R.id.doctor_hospital);
			viewHolder.userIdTextView = (TextView) convertView.findViewById(R.id.doctor_userid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Doctor doctor = doctorList.get(position);
		String doctorId = doctor.getDoctorId();
		boolean isSelect = doctor.isSelect();
		String userName = doctor.getUserName();
		// The doctor id is compared with each member id, so getDoctorId must not return null here;
		// a match anywhere in the list marks the doctor as already a member.
		if (groupMemberUserIds != null) {
			viewHolder.adapter_find_doctor_iv_change.setVisibility(View.VISIBLE);
			int size = groupMemberUserIds.size();
			boolean isExist = false;
			for (int i = 0; i < size; i++) {
				if (doctorId.equals(groupMemberUserIds.get(i))) {
					isExist = true;
				}
			}
			// Existing members always show the plain checkbox and the gray shape whatever isSelect
			// says, so a selection shows only for doctors not yet in the group.
			if (isExist) {
				viewHolder.adapter_find_doctor_iv_change.setImageResource(R.drawable.checkbox);
				viewHolder.layout_myexam_item.setBackgroundResource(R.drawable.shape_gray);
				
			} else {
				// Background and marker are both set on every bind because the row may be recycled
				// from one in the other state.
				viewHolder.layout_myexam_item.setBackgroundResource(R.drawable.item_selector);
				if (isSelect) {
					viewHolder.adapter_find_doctor_iv_change.setImageResource(R.drawable.checkbox_checked);
				} else {
					viewHolder.adapter_find_doctor_iv_change.setImageResource(R.drawable.checkbox);
				}
			}
		}

		// 没有名字时显示空
		if (!TextUtils.isEmpty(userName)) {
			// Each literal, case-sensitive occurrence of the search text is wrapped in an orange
			// font tag before the name is parsed as HTML; name "abcab" with search "ab" gets two
			// highlighted parts.
			if (!TextUtils.isEmpty(searchEditText)) {
				userName = userName.replace(searchEditText, "<font color='#F37800'>" + searchEditText + "</font>");
			}

			viewHolder.nameTextView.setText(Html.fromHtml(userName));
		} else {
			// A null or empty name clears the text so a recycled row does not keep an old name.
			viewHolder.nameTextView.setText("");
		}
		viewHolder.hospitalTextView.setText(doctor.getHospital());
		viewHolder.userIdTextView.setText(doctor.getDoctorId());

		ImageLoader.getInstance().displayImage(doctor.getImage(), viewHolder.imgImageView, options);

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout layout_myexam_item;
		ImageView adapter_find_doctor_iv_change;
		ImageView imgImageView;
		TextView nameTextView;
		TextView hospitalTextView;
		TextView userIdTextView;
	}
}
