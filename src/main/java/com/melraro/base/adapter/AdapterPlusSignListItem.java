/*
 * Shows PlusSign records as rows. The global MyApplication.isDoctor flag picks between the real
 * name and the doctor name, and getStatusText maps status codes to fixed texts. A null list
 * becomes an empty one. setData swaps the list without notifying, so the caller has to call
 * notifyDataSetChanged for the rows to change.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.model.PlusSign;
import com.melraro.base.ui.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Plus-sign order rows: the other party (doctor for a patient, patient for a doctor), the note,
 * the state and the times.
 */
public class AdapterPlusSignListItem extends BaseAdapter {
	private List<PlusSign> plusSigns;
	private LayoutInflater inflater;

	public AdapterPlusSignListItem(Context context, List<PlusSign> plusSigns) {
		this.plusSigns = plusSigns == null ? new ArrayList<PlusSign>() : plusSigns;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PlusSign> plusSigns) {
		this.plusSigns = plusSigns == null ? new ArrayList<PlusSign>() : plusSigns;
	}

	@Override
	public int getCount() {
		return plusSigns.size();
	}

	@Override
	public Object getItem(int position) {
		return plusSigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_plus_sign_list_item, null);
		}
		PlusSign plusSign = plusSigns.get(position);
		((TextView) convertView.findViewById(R.id.adapter_plus_sign_name))
				.setText(MyApplication.isDoctor ? plusSign.getRealname() : plusSign.getDoctor_name());
		((TextView) convertView.findViewById(R.id.adapter_plus_sign_remark)).setText(plusSign.getRemark());
		((TextView) convertView.findViewById(R.id.adapter_plus_sign_status)).setText(getStatusText(plusSign.getStatus()));
		// An empty or null visit time falls back to the created time. If both are null the field
		// is set to empty text, so a recycled row does not keep its old time.
		String time = plusSign.getVisit_time();
		if (time == null || time.length() == 0) {
			time = plusSign.getCreated_time();
		}
		((TextView) convertView.findViewById(R.id.adapter_plus_sign_time)).setText(time == null ? "" : time);
		return convertView;
	}

	/** Same state texts as ActivityDetailPlusSign shows. */
	private static String getStatusText(String status) {
		// Codes are strings from 100 to 700 in steps of 100. Because equals is called on the
		// literals, a null status, like any other unknown code, returns an empty string.
		if ("100".equals(status)) return "待支付";
		if ("200".equals(status)) return "患者已取消";
		if ("300".equals(status)) return "待处理";
		if ("400".equals(status)) return "已接受";
		if ("500".equals(status)) return "已拒绝";
		if ("600".equals(status)) return "已过期";
		if ("700".equals(status)) return "已删除";
		return "";
	}
}
