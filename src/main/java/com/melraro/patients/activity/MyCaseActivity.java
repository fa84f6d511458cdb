/*
 * Shows the user's cases as a paged pull-to-refresh list, opens a case's detail screen on tap,
 * deletes a case after a long press and confirmation, and opens an editor for a new case. onCreate
 * runs initView, then initData, then loadData; initData must come before loadData because the load
 * task uses the CaseJsonService it creates. Each load runs AsyncLoaddata for the current page and
 * merges the result into myCaseList, which is handed to the adapter after every change. The page
 * counter, the long-pressed index and the progress dialog are shared between the UI callbacks and
 * the background tasks.
 */
package com.melraro.patients.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.img.download.GlobalFlag;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.model.MyCase;
import com.melraro.base.net.service.CaseJsonService;
import com.melraro.base.ui.activity.ActivityCaseEditName;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.ui.adapter.MyCaseAdapter;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.ToastUtil;
import com.melraro.patients.R;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the empty view and its own item-click listener for
 * the list.
 */
@SuppressLint("NewApi")
public class MyCaseActivity extends BaseNavigateActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyCaseActivity";
    public    Handler            mHandler = new Handler();
    protected MyApplication      mContext;
    public    String             currentUID;
    protected LayoutInflater     mInflater;
    protected PullToRefreshListView pull_listview;
    protected ListView           listview;
    protected View               progressbar;
    protected View               mEmptyView;
    private   MyCaseAdapter<MyCase> mAdapter;
    protected TextView           loading_txt;


    private CaseJsonService mCaseJsonService;
    /**
     * Holds the next page to request; it advances only after a non-empty page arrives and is reset
     * to 1 by pull-down and by the refresh in onResume.
     */
    protected int page = 1;                  // paging
    /**
     * The backing list for the adapter; every change is followed by setData and
     * notifyDataSetChanged.
     */
    private ArrayList<MyCase> myCaseList;
    /**
     * Position in myCaseList of the last long-pressed row, read later by doConfirmAction.
     */
    private int index;

    /**
     * 抽象异步线程, 显示一个等待对话框
     */
    protected abstract class MyAsyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * 初始化弹出对话框
         */
        protected MyAsyncTask(String msg) {
            // The dialog appears as soon as the task is constructed, so tasks must be created on
            // the UI thread; a null or empty message falls back to the data_loading_waiting
            // string.
            pdialog = ProgressDialog.show(MyCaseActivity.this,
                    "", StringUtil.isEmpty(msg) ? getResources().getString(
                            R.string.data_loading_waiting) : msg);
            // A tap outside closes the dialog while the task keeps running, so onPostExecute
            // checks for null and showing before dismissing.
            pdialog.setCanceledOnTouchOutside(true);
        }

        /**
         * 实现基类抽象方法
         */
        protected abstract Object doInBackground(Object... params);

        /**
         * 任务完成后调用的事件, 用于注销弹出对话框
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Clearing the field after dismissing means a later task that finds it null skips the
            // dismiss.
            if (null != pdialog && pdialog.isShowing()) {
                pdialog.dismiss();
                pdialog = null;
            }
        }
    }

    private ProgressDialog pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycase);
        initView();
        initData();
        loadData();
    }

    private void initData() {
        mContext = (MyApplication) getApplicationContext();
        mInflater = LayoutInflater.from(this);
        mCaseJsonService = new CaseJsonService(this);
        myCaseList = new ArrayList<MyCase>();
    }

    private void initView() {
        titleTextView.setText(getString(R.string.medicarecase));
        setAddVisibility(true);
        pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
        listview = pull_listview.getRefreshableView();
        setEmptyView();
        setLodingView();
        setRefreshListener();
        mEmptyView.setOnClickListener(this);
        setViewMode(PullToRefreshBase.Mode.BOTH);

        listview.setAdapter(mAdapter = new MyCaseAdapter<MyCase>(MyCaseActivity.this));
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                index = position - 1;
                showConfirmCustom("", "您确定要删除吗");
                return true;
            }
        });
        listview.setOnItemClickListener(this);

    }

    /**
     * Each time the screen returns, the current-case globals are cleared; if another screen set
     * needRefreshCaseList, the flag is consumed once and the page is reset to 1, so a load that
     * follows replaces the list rather than appending to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GlobalFlag.cur_caseName = null;
        GlobalFlag.cur_caseid = 0;
        if (GlobalFlag.needRefreshCaseList) {
            GlobalFlag.needRefreshCaseList = false;
            page = 1;
            pull_listview.setRefreshing(true);
        }
    }

    protected void loadData() {
        new AsyncLoaddata().execute();
    }

    /**
     * A tap on the empty view retries the load with the current page, and the add button opens the
     * case name editor in new-case mode.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.empty) {
            loadData();
        } else if (v.getId() == R.id.navigate_add) {
            Intent intent2 = new Intent(MyCaseActivity.this, ActivityCaseEditName.class);
            intent2.putExtra("INTENT_VALUE_IS_NEW", true);
            startActivity(intent2);
            Const.overridePendingTransition(MyCaseActivity.this);
        }
    }

    /**
     * Row positions are offset by one from myCaseList, so position 3 maps to index 2; positions
     * outside the list after that shift are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myCaseList == null || myCaseList.size() == 0) {
            return;
        }
        int index = position - 1;
        LogUtil.d(TAG, "onItemClick==position is " + position + ",index is " + index);
        if (index < 0 || index >= myCaseList.size()) {
            return;
        }
        String case_id = myCaseList.get(index).case_id;
        String title = myCaseList.get(index).title;

        Bundle bundle = new Bundle();
        bundle.putString("case_id", case_id);
        bundle.putString("casename", title);
        bundle.putBoolean("need_show_editview", true);
        IntentUtil.activityForward(MyCaseActivity.this, ActivityCaseDetail.class, bundle, false);

    }


    /**
     * Deletes one case on the server by its case_id, passed as params[0], and on success removes
     * the row at the position captured when the task was built.
     */
    private class AsyDelRecord extends MyAsyncTask {
        int position;

        protected AsyDelRecord(String msg, int position) {
            super(msg);
            this.position = position;
        }

        protected Object doInBackground(Object... params) {

            // The service's cache flag is turned off before the delete call.
            mCaseJsonService.setNeedShowCach(false);
            return mCaseJsonService.delItemOfCase((String) params[0]);
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            LogUtil.d(TAG, "删除数据==result is " + result);
            // The result is cast to Boolean; true removes the row and refreshes the adapter, and
            // an emptied list switches the empty view to its no-data text.
            if ((Boolean) result) {
                LogUtil.d(TAG, "删除数据==(Boolean)result is " + result);
                myCaseList.remove(position);
                mAdapter.setData(myCaseList);
                mAdapter.notifyDataSetChanged();
                if (myCaseList == null || myCaseList.size() <= 0) {
                    nodataStatus();
                }
            } else {
                ToastUtil.showToast(MyCaseActivity.this, 0, "删除失败", false);

            }

        }
    }

    /**
     * 去重
     */
    public static ArrayList<MyCase> removeDuplicate(ArrayList<MyCase> list) {
        // Works in place and returns the same list, keeping the first entry for each title; only
        // titles are compared, and a later entry is removed only if its title passes
        // StringUtil.checkStr. The inner loop runs from the end so a removal never shifts an index
        // not yet visited, and the outer bound is recomputed after removals. Example: titles A, B,
        // A, A become A, B, with indexes 3 and then 2 removed while i is 0.
        for (int i = 0; i < list.size() - 1; i++) {
            String title1 = list.get(i).title;
            String case_id = list.get(i).case_id;

            for (int j = list.size() - 1; j > i; j--) {

                String title2 = list.get(j).title;
                String case_id1 = list.get(j).case_id;
                if (StringUtil.checkStr(title2) && (title2.equals(title1))) {
                    list.remove(j);

                }
            }
        }
        return list;
    }


    /**
     * Shows the message in the customer_confirm layout with its title hidden and a single button
     * labelled btn_cancel, which dismisses the dialog and then calls doAlertAction.
     */
    protected void showAlert(CharSequence message) {
        View customerView = getLayoutInflater().inflate(R.layout.customer_confirm, null);
        TextView titleTextView = (TextView) customerView.findViewById(R.id.confirm_title);
        TextView messageTextView = (TextView) customerView.findViewById(R.id.confirm_message);
        titleTextView.setVisibility(View.GONE);
        messageTextView.setText(message);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setView(customerView);
        builder.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doAlertAction();
            }
        });

        builder.show();
    }

    @Override
    protected void doAlertAction() {
    }

    /**
     * Passing a null message makes MyAsyncTask show the default loading text, and the case_id
     * becomes params[0] of the delete task.
     */
    protected void doConfirmAction() {
        MyCase item = myCaseList.get(index);
        LogUtil.d(TAG, "删除数据==" + "position is " + index + ",病历名称 is " + item.title);
        new AsyDelRecord(null, index).execute(item.case_id);
    }

    /**
     * Builds a centred long toast from the customer_toast layout.
     */
    protected void showToast(CharSequence message) {
        View view = getLayoutInflater().inflate(R.layout.customer_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_message);
        textView.setText(message);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Must run before setLodingView, setViewMode and nodataStatus, because it assigns mEmptyView,
     * loading_txt and progressbar, which they use.
     */
    protected void setEmptyView() {
        pull_listview.setEmptyView(mEmptyView = findViewById(R.id.empty));
        loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
        progressbar = mEmptyView.findViewById(R.id.progressbar);
    }

    /**
     * Puts the empty view into its loading state: visible, with the spinner and the waiting text.
     */
    private void setLodingView() {
        mEmptyView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        loading_txt.setVisibility(View.VISIBLE);
        loading_txt.setText("正在加载，请稍候...");
    }

    /**
     * When no network is available, the spinner is hidden and the text asks the user to pull down
     * to retry.
     */
    protected void setViewMode(PullToRefreshBase.Mode mode) {
        pull_listview.setMode(mode);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            progressbar.setVisibility(View.GONE);
            loading_txt.setText("网络连接失败，请下拉重试");
        }
    }

    /**
     * The text depends on network availability at the time of the call, and the spinner is hidden
     * in both cases.
     */
    protected void nodataStatus() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            loading_txt.setText("网络连接失败，请下拉重试");
        } else {
            loading_txt.setText("暂无病历");
        }
        progressbar.setVisibility(View.GONE);
    }

    protected void onRefreshComplete() {
        pull_listview.onRefreshComplete();
    }

    /**
     * Loads one page in the background and merges it on the UI thread.
     */
    private class AsyncLoaddata extends AsyncTask<Void, Void, ArrayList<MyCase>> {
        /**
         * The page is captured when the task is constructed, so a later change to page marks this
         * result as stale.
         */
        private final int requestPage = page;

        @Override
        protected ArrayList<MyCase> doInBackground(Void... params) {
            return mCaseJsonService.getMycaseList(requestPage);
        }

        @Override
        protected void onPostExecute(ArrayList<MyCase> caseList) {
            super.onPostExecute(caseList);
            // A stale result is dropped: if a pull-down resets page to 1 while a page 3 request is
            // running, requestPage is 3 and page is 1, so the page 3 data is not merged.
            if (requestPage != page) {
                return;
            }
            onRefreshComplete();
            // On page 1, an empty or null result clears the list and shows the no-data text; on
            // later pages it leaves the list untouched and page stays where it is.
            if (page == 1) {
                if (caseList == null || caseList.size() == 0) {
                    myCaseList.clear();
                    mAdapter.setData(myCaseList);
                    mAdapter.notifyDataSetChanged();
                    nodataStatus();
                    return;
                }
            } else {
                if (caseList == null || caseList.size() == 0) {
                    return;
                }
            }
            // Page 1 replaces the list and later pages append to it; for example, 10 cases on page
            // 1 leave 10 rows and page 2, and the next pull-up then requests page 2.
            if (page == 1) {
                myCaseList.clear();
            }
            page++;
            myCaseList.addAll(caseList);
            mAdapter.setData(myCaseList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-down sets the last-updated label to the current date and time, resets page to 1 and
     * reloads; pull-up loads the page already advanced by the last successful load.
     */
    private void setRefreshListener() {
        pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 重置
                page = 1;
                // PULL DOWN直接调用LOAD DATA
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadData();
            }

        });
    }

}
