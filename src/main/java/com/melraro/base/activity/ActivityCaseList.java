/*
 * Pages through the user's cases in a pull-to-refresh list backed by CaseJsonService, which is
 * called off the main thread. page holds the next page to request, and reloads reset it to 1. A
 * response for page 1 replaces the list, and later pages append to it.
 * GlobalFlag.needRefreshCaseList is set before leaving for the detail or editor screens and makes
 * onResume reload from the first page.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.img.download.GlobalFlag;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.model.MyCase;
import com.melraro.base.net.service.CaseJsonService;
import com.melraro.base.ui.activity.ActivityCaseEditName;
import com.melraro.base.ui.adapter.MyCaseAdapter;
import com.melraro.base.utils.IntentUtil;

import java.util.ArrayList;

/**
 * Picks one of the user's cases for a booking, an order or a chat: returns "caseId" and "title".
 * Pull down reloads, pull up loads the next page, a long press opens the case, the add icon
 * creates one.
 */
public class ActivityCaseList extends BaseNavigateActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView pull_listview;
	private TextView loading_txt;
	private View progressbar;
	private MyCaseAdapter<MyCase> adapter;
	private ArrayList<MyCase> myCases = new ArrayList<MyCase>();
	private CaseJsonService caseJsonService;
	/**
	 * Next page to fetch, counted from 1; it advances only when a fetch returns rows.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycase);
		setAddVisibility(true);
		caseJsonService = new CaseJsonService(this);
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// The empty view doubles as a retry button and shows either the loading text or the empty
		// text.
		View empty = findViewById(R.id.empty);
		loading_txt = (TextView) empty.findViewById(R.id.loading_txt);
		progressbar = empty.findViewById(R.id.progressbar);
		pull_listview.setEmptyView(empty);
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				loadData();
			}
		});
		// BOTH enables pull-down and pull-up at once.
		pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up keeps page, so it asks for the page after the last non-empty one. If
				// that page comes back empty, page stays the same and the next pull asks again.
				loadData();
			}
		});
		ListView listView = pull_listview.getRefreshableView();
		listView.setAdapter(adapter = new MyCaseAdapter<MyCase>(this));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of myCases indexes; out-of-range presses are
				// ignored but still consumed.
				int index = position - 1;
				if (index >= 0 && index < myCases.size()) {
					Bundle bundle = new Bundle();
					bundle.putString("case_id", myCases.get(index).case_id);
					bundle.putString("casename", myCases.get(index).title);
					bundle.putBoolean("need_show_editview", true);
					GlobalFlag.needRefreshCaseList = true;
					IntentUtil.activityForward(ActivityCaseList.this, ActivityCaseDetail.class, bundle, false);
				}
				return true;
			}
		});
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before loading, so one request for a refresh triggers one reload.
		if (GlobalFlag.needRefreshCaseList) {
			GlobalFlag.needRefreshCaseList = false;
			page = 1;
			loadData();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.navigate_add) {
			// A newly created case then shows up when this screen resumes.
			GlobalFlag.needRefreshCaseList = true;
			Intent intent = new Intent(this, ActivityCaseEditName.class);
			intent.putExtra("INTENT_VALUE_IS_NEW", true);
			startActivity(intent);
			Const.overridePendingTransition(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;
		if (index < 0 || index >= myCases.size()) {
			return;
		}
		Intent intent = new Intent();
		// The pick goes back to the caller as caseId and title.
		intent.putExtra("caseId", myCases.get(index).case_id);
		intent.putExtra("title", myCases.get(index).title);
		setResult(RESULT_OK, intent);
		finish();
		Const.overridePendingTransitionFinish(this);
	}

	private void loadData() {
		progressbar.setVisibility(View.VISIBLE);
		loading_txt.setText(R.string.msg_loading);
		new AsyncTask<Integer, Void, ArrayList<MyCase>>() {
			// Page this task asked for, kept so onPostExecute decides between replacing and
			// appending by it, not by the shared field.
			private int requested;

			@Override
			protected ArrayList<MyCase> doInBackground(Integer... params) {
				requested = params[0];
				caseJsonService.setNeedShowCach(false);
				return caseJsonService.getMycaseList(requested);
			}

			@Override
			protected void onPostExecute(ArrayList<MyCase> list) {
				pull_listview.onRefreshComplete();
				progressbar.setVisibility(View.GONE);
				loading_txt.setText(R.string.case_list_empty);
				// Page 1 clears the list even when the response is null or empty, so such a reload
				// leaves the list empty.
				if (requested == 1) {
					myCases.clear();
				}
				if (list != null && list.size() > 0) {
					myCases.addAll(list);
					// E.g. requesting page 2 and getting 10 rows sets page to 3; then requesting 3
					// and getting none keeps it at 3.
					page = requested + 1;
				}
				adapter.setData(myCases);
				adapter.notifyDataSetChanged();
			}
		}.execute(page);
	}
}
