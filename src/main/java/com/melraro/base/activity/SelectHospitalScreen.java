/*
 * Lists the hospitals for the intent's cityCode one page at a time and hands the tapped one back
 * to the caller. Pull-to-refresh asks for page 1 again, and the footer load asks for the page
 * after the last one that parsed. Both go through loadData, and the reply arrives in doSuccess,
 * which merges the rows into hospitalList and redraws. page is the page to request and loadedPage
 * is the page the server last confirmed. Every outcome, including having no network, calls
 * onRefreshComplete so the list's indicator stops.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the hospitals of a city (or of a province, when ActivitySelectProvince skips the
 * city step) from /hospital/pagelist; a tap returns hospital/hospitalCode.
 */
public class SelectHospitalScreen extends BaseNavigateActivity {
	private CustomerListView listView;
	private SimpleAdapter adapter;
	/**
	 * Each row is a map keyed "title" and "code", the keys the SimpleAdapter binds to item_name
	 * and item_code.
	 */
	private List<HashMap<String, Object>> hospitalList = new ArrayList<HashMap<String, Object>>();
	private String cityCode;
	private int page = 1;
	/**
	 * Set from the "page" field of the last good reply. A failed load leaves it unchanged, so the
	 * next footer load asks for the same page again.
	 */
	private int loadedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_hospital);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}
		cityCode = getIntent().getStringExtra("cityCode");
		listView = (CustomerListView) findViewById(R.id.select_hospital_list);
		adapter = new SimpleAdapter(this, hospitalList, R.layout.common_list_item,
				new String[] {"title", "code"}, new int[] {R.id.item_name, R.id.item_code});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
		});
		listView.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Once pages 1 and 2 have parsed, loadedPage is 2 and this requests page 3.
				page = loadedPage + 1;
				loadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Positions that are not data rows, such as the list's own header or footer, do
				// not yield a Map and are ignored.
				if (item instanceof Map) {
					Intent data = new Intent();
					data.putExtra("hospital", String.valueOf(((Map<?, ?>) item).get("title")));
					data.putExtra("hospitalCode", String.valueOf(((Map<?, ?>) item).get("code")));
					setResult(RESULT_OK, data);
					onClickTopBack(null);
				}
			}
		});
		loadData();
	}

	private void loadData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The progress dialog appears only for the very first fill, page 1 with nothing listed
			// yet. Refreshes and footer loads rely on the list's own indicators.
			TimeConsumingTask t = new TimeConsumingTask(this, page == 1 && hospitalList.isEmpty());
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_HOSPITAL + "?city=" + cityCode + "&page=" + page,
					null, "正在加载...", "GET");
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		listView.onRefreshComplete();
		try {
			JSONObject jsonObject = (JSONObject) obj;
			int total = jsonObject.getInt("total");
			JSONArray list = jsonObject.getJSONArray("list");
			// A page-1 answer replaces the rows, which is how a refresh drops the old ones; later
			// pages append.
			if (jsonObject.getInt("page") == 1) {
				hospitalList.clear();
			}
			for (int i = 0; i < list.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", list.getJSONObject(i).getString("title"));
				map.put("code", list.getJSONObject(i).getString("hospital_id"));
				hospitalList.add(map);
			}
			loadedPage = jsonObject.getInt("page");
			// The footer stays while the server reports more rows than are held: a total of 25
			// with 20 loaded shows it, and 25 of 25 hides it.
			listView.setFooterVisibility(total > hospitalList.size() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		listView.onRefreshComplete();
	}

	@Override
	protected void doError() {
		super.doError();
		listView.onRefreshComplete();
	}
}
