/*
 * Lists the statistics periods for one patient's template, showing each period's name. Tapping a
 * row opens ActivityWeb on the statistics page for that period. The page URL is built from the
 * logged-in user as sender, the patient's userId and the row's period id.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevex.base.adapter.AdapterBase;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityWeb;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.SrtStatisticalCycle;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.UtilsNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 周期
 */
public class AdapterSrtDoctorStatisticalCycle extends AdapterBase {

	private ArrayList<SrtStatisticalCycle> srtStatisticalCycles;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Patient id, sent as user_id in every statistics URL.
	 */
	private String userId;
	private String templateType;

    
    public AdapterSrtDoctorStatisticalCycle(Context context,
			ArrayList<SrtStatisticalCycle> srtStatisticalCycles,String userId,String templateType) {
		super();
		this.context = context;
	    layoutInflater = LayoutInflater.from(context);
		this.srtStatisticalCycles = srtStatisticalCycles;
		this.userId = userId;
		this.templateType = templateType;
	}


	/**
	 * Replaces the list reference and redraws every row. The list is read directly by getCount and
	 * getView, so it must not be null.
	 */
	public void setData(ArrayList<SrtStatisticalCycle> srtStatisticalCycles) {
		this.srtStatisticalCycles = srtStatisticalCycles;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return srtStatisticalCycles.size();
	}

	@Override
	public Object getItem(int position) {
		return srtStatisticalCycles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_srt_doctor_statistical_cycle, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_srt_doctor_statistical_cycle_name = (TextView) convertView
					.findViewById(R.id.adapter_srt_doctor_statistical_cycle_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		SrtStatisticalCycle srtStatisticalCycle = srtStatisticalCycles.get(position);
		final String beginTime = srtStatisticalCycle.getBeginTime();
		final String endTime = srtStatisticalCycle.getEndTime();
		String name = srtStatisticalCycle.getName();
		// Copied into a final local so that the listener built for this row keeps the period it
		// was bound with.
		final String periodId = srtStatisticalCycle.getPeriodId();
		
		viewHolder.adapter_srt_doctor_statistical_cycle_name.setText(name);
		convertView.setId(position);
		// The whole row is the click target. Its listener is replaced on every bind, so a recycled
		// row always opens the period at its current position.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Statistics page for one period: sender_id is the logged-in user and user_id is
				// the patient.
				String url = ServiceConstants.WAB_SRT_QUESTION_TONG_JI;
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.loginUserId);
				params.put("user_id", userId);
				params.put("period_id", periodId);
				url = UtilsNet.get(url, params);
				Intent intent = new Intent(context,
						ActivityWeb.class);
				intent.putExtra("webUrl", url);
				intent.putExtra("isShowActionBar", false);
				intent.putExtra("IS_NEED_WEB_VIEW_GO_BACK", false);
				context.startActivity(intent);
				// The cast requires context to be an Activity.
				Const.overridePendingTransition((Activity) context);
			}
		});
		return super.getView(position, convertView, parent);
	}

	private class ViewHolder {
		private TextView adapter_srt_doctor_statistical_cycle_name;
	}
}
