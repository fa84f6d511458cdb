/*
 * Lists the join requests of one group and lets the user accept or refuse each pending one.
 * onCreate reads group_id, sets up the list and loads page 1 of at most 100 requests. A row's
 * button posts consent or refusal through handle, and the success of that post reloads the list.
 * Both requests share doSuccess, which tells them apart by flag; each request sets flag just
 * before it starts. After every load, if no request has status "100", the group is dropped from
 * the stored red-dot list.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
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
 * Requests to join a group, for its owner and assistants to accept or refuse. Returns RESULT_OK
 * once a request was handled; with none left pending the group's red dot is cleared.
 */
public class ActivityGroupChatSettingApply extends BaseNavigateActivity {
	/**
	 * Status code of a request still awaiting a decision. Rows with it show the two buttons, and
	 * its absence from a whole load clears the red dot.
	 */
	private static final String STATUS_PENDING = "100";
	private ListView listView;
	/**
	 * flag names the request in flight, "getApplies" or "handle", so doSuccess knows how to read
	 * the response; an empty flag matches neither branch.
	 */
	private String group_id, flag = "";
	private List<JSONObject> applies = new ArrayList<>();
	private ApplyAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_setting_apply);
		listView = (ListView) findViewById(R.id.group_chat_setting_apply_lv);
		listView.setEmptyView(findViewById(R.id.group_chat_setting_apply_tv_null));
		Intent intent = getIntent();
		group_id = intent.getStringExtra("group_id");
		String groupName = intent.getStringExtra("groupName");
		if (groupName != null) {
			titleTextView.setText(groupName);
		}
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
		adapter = new ApplyAdapter();
		listView.setAdapter(adapter);
		loadApplies();
	}

	private void loadApplies() {
		flag = "getApplies";
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.GET_GROUP_APPLY_LIST
				+ "?group_id=" + group_id + "&page=1&size=100", null, getString(R.string.msg_loading), "GET");
	}

	/**
	 * Posts the decision for one request, sending only group_id and apply_id; consent picks the
	 * consent endpoint or the refuse endpoint.
	 */
	private void handle(JSONObject apply, boolean consent) {
		flag = "handle";
		Map<String, String> params = new HashMap<>();
		params.put("group_id", group_id);
		params.put("apply_id", apply.optString("apply_id"));
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL
				+ (consent ? ServiceConstants.POST_GROUP_APPLY_CONSENT : ServiceConstants.POST_GROUP_APPLY_REFUSE),
				params, getString(R.string.msg_wait), "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		if (flag.equals("getApplies")) {
			// The list is rebuilt from scratch on each load; if parsing fails part way, the
			// entries added before the failure are kept and shown.
			applies.clear();
			boolean pending = false;
			try {
				JSONArray list = UtilsMy.getJSONArray((JSONObject) obj, "list");
				for (int i = 0; list != null && i < list.length(); i++) {
					applies.add(list.getJSONObject(i));
					// pending becomes true as soon as any entry has status "100" and then stays
					// true; an empty or missing list leaves it false.
					pending |= STATUS_PENDING.equals(list.getJSONObject(i).optString("status"));
				}
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
			// The red dot is removed only when nothing is left to decide; for example, statuses
			// "200", "300", "100" keep it because of the last entry.
			if (!pending) {
				clearRedDot();
			}
		} else if (flag.equals("handle")) {
			// The result tells the caller that something changed; the reload then redraws the
			// handled row without its buttons.
			setResult(RESULT_OK);
			loadApplies();
		}
	}

	private void clearRedDot() {
		ArrayList<String> list = StringUtil.stringToArrayList(SharedPreferencesUtil.getSharedPreferences(this,
				"SHARED_PREFERENCES_GROUP_APPLY_NEW", ""));
		// remove returns false when group_id is not stored, so the preference is rewritten and the
		// broadcast sent only when the list actually shrinks.
		if (list.remove(group_id)) {
			SharedPreferencesUtil.setSharedPreferences(this, "SHARED_PREFERENCES_GROUP_APPLY_NEW",
					StringUtil.arrayListToString(list));
			sendBroadcast(new Intent("SHARED_PREFERENCES_GROUP_APPLY_NEW"));
		}
	}

	private class ApplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return applies.size();
		}

		@Override
		public Object getItem(int position) {
			return applies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is reset for each position, not only when it
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityGroupChatSettingApply.this)
						.inflate(R.layout.adapter_group_chat_setting_apply, null);
			}
			// Final so the click listeners below capture this row's request, not whichever request
			// the recycled view shows later.
			final JSONObject apply = applies.get(position);
			ImageLoader.getInstance().displayImage(UtilsMy.JSONGetString(apply, "head", ""),
					(ImageView) convertView.findViewById(R.id.adapter_apply_iv_head), options);
			((TextView) convertView.findViewById(R.id.adapter_apply_tv_name)).setText(UtilsMy.JSONGetString(apply, "realname", ""));
			((TextView) convertView.findViewById(R.id.adapter_apply_tv_content)).setText(UtilsMy.JSONGetString(apply, "content", ""));
			Button btConsent = (Button) convertView.findViewById(R.id.adapter_apply_bt_consent);
			Button btRefuse = (Button) convertView.findViewById(R.id.adapter_apply_bt_refuse);
			TextView tvStatus = (TextView) convertView.findViewById(R.id.adapter_apply_tv_status);
			String status = apply.optString("status");
			boolean pending = STATUS_PENDING.equals(status);
			btConsent.setVisibility(pending ? View.VISIBLE : View.GONE);
			btRefuse.setVisibility(pending ? View.VISIBLE : View.GONE);
			tvStatus.setVisibility(pending ? View.GONE : View.VISIBLE);
			// Any non-pending status other than "200" is shown as refused.
			tvStatus.setText("200".equals(status) ? R.string.group_chat_setting_apply_consented
					: R.string.group_chat_setting_apply_refused);
			// Listeners are set anew on each bind, replacing the ones left from the view's
			// previous row.
			btConsent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handle(apply, true);
				}
			});
			btRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handle(apply, false);
				}
			});
			return convertView;
		}
	}
}
