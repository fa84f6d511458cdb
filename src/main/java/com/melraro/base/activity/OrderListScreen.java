/*
 * Loads consult orders page by page from the doctor or patient list endpoint, chosen by
 * MyApplication.isDoctor, and shows them through OrderAdapter. page is the page to request next
 * and loadedPage is the last page the server returned. Pull-to-refresh asks for page 1, loading
 * more asks for loadedPage + 1, and doSuccess clears the list only when the answer is page 1.
 * Every result path stops the list's refresh indicator, and returning from an order's detail
 * reloads from page 1.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询订单列表: the consult orders of the user (doctor: of the doctor), paged; a row opens
 * OrderDetailScreen.
 */
public class OrderListScreen extends BaseNavigateActivity {
	private CustomerListView customerListView;
	private RelativeLayout include_rl_no_content;
	/**
	 * Holds the raw order objects in server order; the adapter reads its rows straight from this
	 * list.
	 */
	private List<JSONObject> orderList = new ArrayList<JSONObject>();
	private OrderAdapter orderAdapter;
	private int page = 1;
	/**
	 * Stays zero until the first page arrives, so a load-more before any success asks for page 1.
	 */
	private int loadedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultationlist);
		setTitleMy(R.string.msg_consultation_setting_order);
		include_rl_no_content = (RelativeLayout) findViewById(R.id.include_rl_no_content);
		customerListView = (CustomerListView) findViewById(R.id.order_listview);
		customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
		});
		customerListView.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// This is based on loadedPage rather than page, so a failed load-more is retried
				// for the same page instead of skipping it.
				page = loadedPage + 1;
				loadData();
			}
		});
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Positions whose item is not an order object, e.g. null, are ignored.
				if (item instanceof JSONObject) {
					openOrder((JSONObject) item);
				}
			}
		});
		orderAdapter = new OrderAdapter(this);
		customerListView.setAdapter(orderAdapter);
		loadData();
	}

	private void loadData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = ServiceConstants.BASEURL + (MyApplication.isDoctor ? ServiceConstants.GET_CONSULT_ORDER_LIST_D
					: ServiceConstants.GET_CONSULT_ORDER_LIST_P) + "?page=" + page;
			TimeConsumingTask t = new TimeConsumingTask(this, false);
			t.execute(url, null, "", "GET");
		} else {
			// Without a network no request is made, so the indicator is stopped here because no
			// result callback will stop it.
			customerListView.onRefreshComplete();
		}
	}

	private void openOrder(JSONObject order) {
		Intent intent = new Intent(this, OrderDetailScreen.class);
		intent.putExtra("name", rowName(order));
		intent.putExtra("num", PriceUtil.formatBuyType(order.optString("buy_type")));
		// The total is prefixed with the yuan sign, e.g. "35.00" becomes "￥35.00".
		intent.putExtra("amount", "￥" + order.optString("total_money"));
		intent.putExtra("orderId", order.optString("order_id"));
		intent.putExtra("status", order.optString("order_status"));
		intent.putExtra("doctor_id", order.optString("doctor_id"));
		// True only when is_volunteer is exactly "1"; a missing field gives "" and so false.
		intent.putExtra("isFreeClinic", "1".equals(order.optString("is_volunteer")));
		// Request code 0 is what onActivityResult checks before reloading the list.
		startActivityForResult(intent, 0);
		Const.overridePendingTransition(this);
	}

	private String rowName(JSONObject order) {
		// A doctor sees the patient's name from userinfo and a patient sees the doctor's from
		// doctorinfo; a missing object gives "".
		JSONObject info = order.optJSONObject(MyApplication.isDoctor ? "userinfo" : "doctorinfo");
		return info == null ? "" : info.optString("realname");
	}

	private String statusText(String status) {
		int res;
		if ("0".equals(status)) {
			res = R.string.msg_order_state_to_be_paid;
		} else if ("1".equals(status)) {
			res = R.string.msg_order_state_consulting;
		} else if ("2".equals(status)) {
			// Codes 2 to 4 read differently for doctor and patient, and codes 6 and 7 both show as
			// expired.
			res = MyApplication.isDoctor ? R.string.msg_order_state_to_be_processed : R.string.msg_order_state_to_identify_doctor;
		} else if ("3".equals(status)) {
			res = MyApplication.isDoctor ? R.string.msg_order_state_denied : R.string.msg_order_state_to_denied_doctor;
		} else if ("4".equals(status)) {
			res = MyApplication.isDoctor ? R.string.msg_order_state_to_cancelled_patients : R.string.msg_order_state_cancelled;
		} else if ("5".equals(status)) {
			res = R.string.msg_order_state_finished;
		} else if ("6".equals(status) || "7".equals(status)) {
			res = R.string.msg_order_state_expired;
		} else {
			// An unknown code is shown as the raw string, e.g. "9" stays "9"; a missing status
			// shows "".
			return status;
		}
		return getString(res);
	}

	@Override
	protected void doSuccess(Object obj) {
		customerListView.onRefreshComplete();
		try {
			JSONObject jsonObject = (JSONObject) obj;
			int total = jsonObject.getInt("total");
			JSONArray list = jsonObject.getJSONArray("list");
			// Only a first page replaces the list, so a refresh drops old rows while later pages
			// append.
			if (jsonObject.getInt("page") == 1) {
				orderList.clear();
			}
			for (int i = 0; i < list.length(); i++) {
				orderList.add(list.getJSONObject(i));
			}
			// Taken from the response, so loadedPage follows the page the server returned even if
			// it differs from the one asked for.
			loadedPage = jsonObject.getInt("page");
			include_rl_no_content.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
			// The footer stays while fewer orders are held than total. With total 25 and 10 per
			// page it shows after pages 1 and 2 and hides once page 3 brings the count to 25.
			customerListView.setFooterVisibility(total > orderList.size() ? CustomerListView.VISIBLE : CustomerListView.GONE);
			orderAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		customerListView.onRefreshComplete();
	}

	@Override
	protected void doError() {
		super.doError();
		customerListView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code, so any status change made on the detail screen shows
		// in the list.
		if (requestCode == 0) {
			page = 1;
			loadData();
		}
	}

	class OrderAdapter extends BaseAdapter {
		private Context context;

		OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused and only a new row is inflated; all three texts are set each time,
			// so a reused row keeps no stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.consultation_item, null);
			}
			JSONObject order = orderList.get(position);
			((TextView) convertView.findViewById(R.id.consultation_name)).setText(rowName(order));
			((TextView) convertView.findViewById(R.id.consultation_time)).setText(order.optString("created_time"));
			((TextView) convertView.findViewById(R.id.consultation_status)).setText(statusText(order.optString("order_status")));
			return convertView;
		}
	}
}
