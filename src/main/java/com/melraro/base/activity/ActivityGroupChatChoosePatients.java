/*
 * Fetches the doctor's patients as one page of up to 1000 raw JSON objects and lists them with a
 * checkbox each. Taps toggle user ids in seles, skipping ids given in the groupMemberUserIds
 * extra. Save posts the group id and the comma-joined selection. The flag field tells doSuccess
 * which of the two responses it is handling. PatientAdapter reads patients, seles and
 * groupMemberUserIds directly, so changes to them are followed by notifyDataSetChanged.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The doctor's patients, to invite into a group. Patients already in the group are shown but
 * cannot be picked. Returns RESULT_OK after the invitation is sent.
 */
public class ActivityGroupChatChoosePatients extends BaseNavigateActivity {
	private ListView listView;
	private View emptyView;
	/**
	 * flag names the last request started, either getPatients or onClickSave.
	 */
	private String group_id, flag = "";
	/**
	 * Ids already in the group, shown checked on a gray background and ignored on tap; empty when
	 * the extra is missing.
	 */
	private ArrayList<String> groupMemberUserIds;
	private List<JSONObject> patients = new ArrayList<>();
	/**
	 * Selected user ids in tap order; an id never appears twice because a second tap removes it.
	 */
	private List<String> seles = new ArrayList<>();
	private PatientAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_choose_patients);
		listView = (ListView) findViewById(R.id.group_chat_choose_patients_lv);
		emptyView = findViewById(R.id.group_chat_choose_patients_tv_null);
		setSaveVisibility(true);
		setSaveTextView(R.string.group_chat_choose_patients_ok);
		group_id = getIntent().getStringExtra("group_id");
		groupMemberUserIds = getIntent().getStringArrayListExtra("groupMemberUserIds");
		if (groupMemberUserIds == null) {
			groupMemberUserIds = new ArrayList<>();
		}
		// Avatars fall back to user_logo when the URL is empty or loading fails, are cached in
		// memory and on disk, and get rounded corners of radius 15.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
		adapter = new PatientAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userId = patients.get(position).optString("user_id");
				if (groupMemberUserIds.contains(userId)) {
					return;
				}
				if (seles.contains(userId)) {
					// userId is a String, so remove(Object) drops that id rather than an index.
					seles.remove(userId);
				} else {
					seles.add(userId);
				}
				adapter.notifyDataSetChanged();
			}
		});
		flag = "getPatients";
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_MY_PATIENTS
				+ "?size=1000&page=1", null, getString(R.string.msg_loading), "GET");
	}

	@Override
	public void onClickSave(View view) {
		// An empty selection only shows a toast.
		if (seles.size() == 0) {
			showToast(getString(R.string.group_chat_choose_patients_null));
			return;
		}
		flag = "onClickSave";
		Map<String, String> params = new HashMap<>();
		params.put("group_id", group_id);
		// E.g. tapping 12 and then 7 sends "12,7", in tap order.
		params.put("patient_user_ids", TextUtils.join(",", seles));
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_CHOOSE_PARIENTS,
				params, getString(R.string.msg_save), "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		// The base handling runs first, then the branch for the request in flight.
		super.doSuccess(obj);
		if (flag.equals("getPatients")) {
			patients.clear();
			try {
				// If the response is not a JSON object or lacks a list, the exception is swallowed
				// after clear and the list stays empty.
				JSONArray list = UtilsMy.getJSONArray((JSONObject) obj, "list");
				for (int i = 0; list != null && i < list.length(); i++) {
					patients.add(list.getJSONObject(i));
				}
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
		} else if (flag.equals("onClickSave")) {
			showToast(getString(R.string.group_chat_setting_choose_ok));
			// The caller gets RESULT_OK before the screen leaves through the back handler.
			setResult(RESULT_OK);
			onClickTopBack(null);
		}
	}

	private class PatientAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return patients.size();
		}

		@Override
		public Object getItem(int position) {
			return patients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field below is set on each call, so nothing from a
			// previous row carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityGroupChatChoosePatients.this)
						.inflate(R.layout.adapter_group_chat_choose_patients, null);
			}
			JSONObject patient = patients.get(position);
			String userId = patient.optString("user_id");
			// The remark takes precedence over the real name when it is non-empty.
			String name = UtilsMy.JSONGetString(patient, "remark", "");
			if (TextUtils.isEmpty(name)) {
				name = UtilsMy.JSONGetString(patient, "realname", "");
			}
			((TextView) convertView.findViewById(R.id.adapter_choose_patients_tv_name)).setText(name);
			ImageLoader.getInstance().displayImage(UtilsMy.JSONGetString(patient, "head", ""),
					(ImageView) convertView.findViewById(R.id.adapter_choose_patients_iv_head), options);
			boolean member = groupMemberUserIds.contains(userId);
			((ImageView) convertView.findViewById(R.id.adapter_choose_patients_iv_check)).setImageResource(
					member || seles.contains(userId) ? R.drawable.checkbox_checked : R.drawable.checkbox);
			// The gray background marks members that cannot be toggled; other rows get the normal
			// selector.
			convertView.setBackgroundResource(member ? R.drawable.shape_gray : R.drawable.item_selector);
			return convertView;
		}
	}
}
