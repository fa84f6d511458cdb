/*
 * Shows a paged list of plus-sign orders fetched from the server, using the doctor or the patient
 * endpoint according to MyApplication.isDoctor. initNet starts a BaseActivity.TimeConsumingTask
 * with the current offset, and the doSuccess, doFailed and doError overrides handle the result.
 * Pull-to-refresh reloads from offset 0 and load-more moves forward by 20; when the network is
 * missing or a request fails, that step is undone. onStart also reloads from 0, so on first launch
 * both onCreate and onStart request the first page.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterPlusSignListItem;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.PlusSign;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListPlusSign extends BaseNavigateActivity {
	private static final String TAG = "ActivityListPlusSign";
	private RelativeLayout include_rl_no_content;
	private CustomerListView order_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultationlist);
		initView();
		initData();
		initListener();
		initNet();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user returns from the detail screen, so the first page is
		// fetched again.
		offset = 0;
		initNet();
	}

	private void initView() {
		include_rl_no_content = (RelativeLayout) findViewById(R.id.include_rl_no_content);
		order_listview = (CustomerListView) findViewById(R.id.order_listview);

	}

	private void initData() {

	}

	private void initListener() {
		order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityListPlusSign.this, ActivityDetailPlusSign.class);
				// List positions are one ahead of plusSigns, so row 1 opens the order at index 0.
				intent.putExtra("order_id", plusSigns.get(position - 1).getOrder_id());
				startActivity(intent);
				Const.overridePendingTransition(ActivityListPlusSign.this);
			}
		});

		order_listview.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				initNet();
			}
		});

		order_listview.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Always steps by 20, whatever limit the server returned.
				offset += 20;
				initNet();
			}
		});

	}

	private List<PlusSign> plusSigns = new ArrayList<PlusSign>();
	private AdapterPlusSignListItem adapterPlusSignListItem;

	private void initNet() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// With no network the refresh indicator stops and the offset step that led here is
			// undone.
			order_listview.onRefreshComplete();
			rollBackOffset();
			return;
		}
		String url;
		if (MyApplication.isDoctor) {
			url = ServiceConstants.BASEURL + ServiceConstants.GET_ORDER_PLUS_LIST_DOCTOR;
		} else {
			url = ServiceConstants.BASEURL + ServiceConstants.GET_ORDER_PLUS_LIST_PATIENTS;
		}
		BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(ActivityListPlusSign.this, false);
		// Only the offset is sent as a query parameter.
		t.execute(url + "?offset=" + offset, null, "", "GET");
	}

	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		order_listview.onRefreshComplete();
		rollBackOffset();
	}

	@Override
	protected void doError() {
		super.doError();
		order_listview.onRefreshComplete();
		rollBackOffset();
	}

	private void rollBackOffset() {
		// Keeps the offset from going below zero: 40 goes back to 20, while 0 stays at 0.
		if (offset > 0) {
			offset -= 20;
		}
	}

	/**
	 * Index of the first row requested; 0 means the list is replaced rather than extended.
	 */
	private int offset = 0;
	/**
	 * Replaced by the server's "limit" and used only when total is -1.
	 */
	private int limit = 20;

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		order_listview.onRefreshComplete();
		if (obj != null && !TextUtils.isEmpty(obj.toString()))
			LogUtil.v(TAG, "##-->>获取加号订单列表：" + obj.toString());
		try {
			JSONObject data = (JSONObject) obj;
			// limit and total are read only when present, and total stays 0 otherwise.
			if (!data.isNull("limit")) {
				limit = data.getInt("limit");
			}
			int total = 0;
			if (!data.isNull("total")) {
				total = data.getInt("total");
			}
			// A zero offset replaces the list; any other offset appends the new page to the rows
			// already loaded.
			// If "list" is absent, the rows, the empty view and the footer all stay as they were.
			if (!data.isNull("list")) {
				JSONArray orders = data.getJSONArray("list");
				if (offset == 0) {
					plusSigns.clear();
				}
				for (int i = 0; i < orders.length(); i++) {
					// Each field is set only when it is present and not empty, so missing fields
					// keep the PlusSign defaults.
					PlusSign plusSign = new PlusSign();
					JSONObject jsonObject = orders.getJSONObject(i);
					if (!jsonObject.isNull("order_id")) {
						String order_id = jsonObject.getString("order_id");
						if (!TextUtils.isEmpty(order_id)) {
							plusSign.setOrder_id(order_id);
						}
					}
					if (!jsonObject.isNull("doctor_name")) {
						String doctor_name = jsonObject.getString("doctor_name");
						if (!TextUtils.isEmpty(doctor_name)) {
							plusSign.setDoctor_name(doctor_name);
						}
					}
					if (!jsonObject.isNull("realname")) {
						String realname = jsonObject.getString("realname");
						if (!TextUtils.isEmpty(realname)) {
							plusSign.setRealname(realname);
						}
					}
					if (!jsonObject.isNull("remark")) {
						String remark = jsonObject.getString("remark");
						if (!TextUtils.isEmpty(remark)) {
							plusSign.setRemark(remark);
						}
					}
					if (!jsonObject.isNull("status")) {
						String status = jsonObject.getString("status");
						if (!TextUtils.isEmpty(status)) {
							plusSign.setStatus(status);
						}
					}
					if (!jsonObject.isNull("created_time")) {
						String created_time = jsonObject.getString("created_time");
						if (!TextUtils.isEmpty(created_time)) {
							plusSign.setCreated_time(created_time);
						}
					}
					if (!jsonObject.isNull("updated_time")) {
						String updated_time = jsonObject.getString("updated_time");
						if (!TextUtils.isEmpty(updated_time)) {
							plusSign.setUpdated_time(updated_time);
						}
					}
					if (!jsonObject.isNull("visit_time")) {
						String visit_time = jsonObject.getString("visit_time");
						if (!TextUtils.isEmpty(visit_time)) {
							plusSign.setVisit_time(visit_time);
						}
					}
					if (!jsonObject.isNull("note")) {
						String note = jsonObject.getString("note");
						if (!TextUtils.isEmpty(note)) {
							plusSign.setNote(note);
						}
					}

					plusSigns.add(plusSign);
				}

				if (plusSigns.size() == 0) {
					include_rl_no_content.setVisibility(View.VISIBLE);
				} else {
					include_rl_no_content.setVisibility(View.GONE);
				}
				// total 为 -1 时按本页条数判断是否还有更多
				if (total == -1) {
					// E.g. with limit 20, a page of 20 rows keeps load-more open, while a page of
					// 13 hides it.
					if (limit == orders.length()) {
						order_listview.setFooterVisibility(View.VISIBLE);
					} else {
						order_listview.setFooterVisibility(View.GONE);
					}
				} else if (total > plusSigns.size()) {
					order_listview.setFooterVisibility(View.VISIBLE);
				} else {
					order_listview.setFooterVisibility(View.GONE);
				}
				upAdapter();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter is created once, and later calls pass it the same list and ask it to redraw.
	 */
	private void upAdapter() {
		if (adapterPlusSignListItem == null) {
			adapterPlusSignListItem = new AdapterPlusSignListItem(this, plusSigns);
			order_listview.setAdapter(adapterPlusSignListItem);
		} else {
			adapterPlusSignListItem.setData(plusSigns);
			adapterPlusSignListItem.notifyDataSetChanged();
		}
	}
}
