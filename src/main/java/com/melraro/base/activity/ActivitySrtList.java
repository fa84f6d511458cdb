/*
 * Shows one paged list of survey data: templates, statistical periods, or questionnaires. Which
 * list it shows depends on MyApplication.isDoctor and on the activityType extra. onCreate reads
 * the extras, styles the list, wires pull-to-refresh and load-more, then sends the first request.
 * Every request goes through NetGetPost with the shared callback interfacesNetGetPostResult. On
 * success onSuccess0, onSuccess1 or onSuccess2 parses the JSON into its list, and initUpView then
 * binds or refreshes the matching adapter. The page field is shared by the listeners and the
 * callback: it goes up before a load and is rolled back when a request fails.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsScreen;
import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterSrtDoctor;
import com.melraro.base.adapter.AdapterSrtDoctorStatisticalCycle;
import com.melraro.base.adapter.AdapterSrtPatient;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.enums.NetResultCode;
import com.melraro.base.model.SrtQuestionnaire;
import com.melraro.base.model.SrtStatisticalCycle;
import com.melraro.base.model.SrtTemplate;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySrtList extends BaseNavigateActivity {

	private static final String TAG = "ActivitySrtList";

	/**
	 * Pull-to-refresh list with a load-more footer; its refresh spinner is stopped after every
	 * network result.
	 */
	private CustomerListView activity_srt_clv;
	/**
	 * Adapters are created lazily by initUpView; each is later fed its list through setData.
	 */
	private AdapterSrtDoctorStatisticalCycle adapterSrtDocotrStatisticalCycle;
	private AdapterSrtDoctor adapterSrtDoctor;
	private View include_rl_no_content;
	/**
	 * Used both by doctor type 2 and by the patient side.
	 */
	private AdapterSrtPatient adapterSrtPatient;
	/**
	 * These three lists are kept across pages and are cleared only when a response reports page 1.
	 */
	private ArrayList<SrtTemplate> srtTemplates = new ArrayList<SrtTemplate>();
	private ArrayList<SrtQuestionnaire> srtQuestionnaires = new ArrayList<SrtQuestionnaire>();
	private ArrayList<SrtStatisticalCycle> srtStatisticalCycles = new ArrayList<SrtStatisticalCycle>();
	/**
	 * Page to request, counting from 1; refresh resets it to 1, load-more adds 1 first, and a
	 * failed or offline request takes the increment back.
	 */
	private int page = 1;
	private UtilsDialog utilsDialog;
	/**
	 * Limits the waiting dialog to the first request, so refresh and load-more rely on the list's
	 * own indicator.
	 */
	private boolean isFirstOpen = true;
	// 用户id
	private String userId;
	// 用户姓名
	private String userName;
	// 模板id
	private String templateId;
	// 模板类型
	private String templateType;

	// 根据不同的的入口跳转此页面，功能也不同
	private int activityType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_srt_list);
		// initView must run before initData, because initData sets padding and dividers on
		// activity_srt_clv. initData must run before initNet, which branches on activityType.
		initView();
		initData();
		initListener();
		initNet();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the doctor template list is redrawn here; the other adapters update only after a
		// network result.
		if (adapterSrtDoctor != null) {
			adapterSrtDoctor.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		include_rl_no_content = findViewById(R.id.include_rl_no_content);
		activity_srt_clv = (CustomerListView) findViewById(R.id.activity_srt_clv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		utilsDialog = new UtilsDialog(this);

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		templateId = intent.getStringExtra("templateId");
		templateType = intent.getStringExtra("templateType");
		// A missing extra gives 0, which falls into the default branch everywhere, i.e. the
		// template list.
		activityType = intent.getIntExtra("activityType", 0);

		// Patients get no extra styling. For doctors, type 1 adds a 10dp top padding and a period
		// title. Type 2 sets the patient-list title, and any other value gives transparent 10dp
		// gaps between template rows.
		if (MyApplication.isDoctor) {
			switch (activityType) {
			case 1:
				activity_srt_clv.setPadding(0,
						UtilsScreen.dip2px(ActivitySrtList.this, 10), 0, 0);
				titleTextView.setText(getString(R.string.srt_statistical_cycle));
				break;
			case 2:
				titleTextView.setText(getString(R.string.srt_patient_list));
				break;

			default:
				activity_srt_clv.setDivider(getResources().getDrawable(R.color.transparent));
				activity_srt_clv.setDividerHeight(UtilsScreen.dip2px(ActivitySrtList.this, 10));
				break;
			}
		}
	}

	/**
	 * Uses the same activityType mapping as initData, initNet and onSuccess, so the four must
	 * change together. It runs after every network result, successful or not, so the empty view
	 * matches the list's current size.
	 */
	private void initUpView() {
		if (MyApplication.isDoctor) {
			switch (activityType) {
			case 1:
				// Shows the empty view whenever the list has no items, including after a failed
				// first request.
				showNoContent(srtStatisticalCycles.size() == 0);
				if (adapterSrtDocotrStatisticalCycle == null) {
					adapterSrtDocotrStatisticalCycle = new AdapterSrtDoctorStatisticalCycle(
							ActivitySrtList.this, srtStatisticalCycles, userId,
							templateType);
					activity_srt_clv.setAdapter(adapterSrtDocotrStatisticalCycle);
				} else {
					adapterSrtDocotrStatisticalCycle.setData(srtStatisticalCycles);
				}
				break;
			case 2:
				showNoContent(srtQuestionnaires.size() == 0);
				if (adapterSrtPatient == null) {
					adapterSrtPatient = new AdapterSrtPatient(
							ActivitySrtList.this, srtQuestionnaires, userId,
							templateType);
					activity_srt_clv.setAdapter(adapterSrtPatient);
				} else {
					adapterSrtPatient.setData(srtQuestionnaires);
				}
				break;

			default:
				showNoContent(srtTemplates.size() == 0);
				if (adapterSrtDoctor == null) {
					adapterSrtDoctor = new AdapterSrtDoctor(
							ActivitySrtList.this, srtTemplates, userId, userName);
					activity_srt_clv.setAdapter(adapterSrtDoctor);
				} else {
					adapterSrtDoctor.setData(srtTemplates);
				}
				break;
			}

		} else {// 患者端
			showNoContent(srtQuestionnaires.size() == 0);
			if (adapterSrtPatient == null) {
				adapterSrtPatient = new AdapterSrtPatient(ActivitySrtList.this,
						srtQuestionnaires, userId, templateType);
				activity_srt_clv.setAdapter(adapterSrtPatient);
			} else {
				adapterSrtPatient.setData(srtQuestionnaires);
			}
		}
	}

	/**
	 * 展示无内容页面
	 * @param isShow
	 */
	private void showNoContent(boolean isShow) {
		if (isShow) {
			include_rl_no_content.setVisibility(View.VISIBLE);
		} else {
			include_rl_no_content.setVisibility(View.GONE);
		}
	};

	/**
	 * 设置监听
	 */
	private void initListener() {
		activity_srt_clv.setOnRefreshListener(new CustomerListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the next response clear the list instead of appending.
				page = 1;
				initNet();
			}
		});
		activity_srt_clv.setOnLoadListener(new CustomerListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// If this request fails, the callback decrements page again, so a retry asks for
				// the same page.
				page = page + 1;
				initNet();
			}
		});
	}

	/**
	 * 与服务器交互的接口设置
	 */
	private void initNet() {
		boolean isNetWorkActive = NetworkUtil.isNetworkAvailable(this);
		// When offline no request is sent, so initUpView is not called; only the page rollback and
		// stopping the spinner happen.
		if (isNetWorkActive) {
			Map<String, String> params = new HashMap<String, String>();

			if (MyApplication.isDoctor) {
				switch (activityType) {
				// Statistical periods: template_id is sent only when non-empty, sender_id is the
				// logged-in doctor, and user_id comes from the intent extra.
				case 1:
					NetGetPost netGetPost = new NetGetPost(this,
							interfacesNetGetPostResult, "");
					String url = ServiceConstants.GET_TEMPLATE_LIST_PERIOD;
					if (!TextUtils.isEmpty(templateId)) {
						params.put("template_id", templateId);
					}
					params.put("sender_id", MyApplication.loginUserId);
					params.put("user_id", userId);
					params.put("page", page + "");
					// Page size 20 must match the page-count logic on the server; the client only
					// compares item count with total.
					params.put("size", 20 + "");
					netGetPost.execute(url, params,
							UtilsHttpHeaders.getHeaders(this), "GET");
					break;
				// Questionnaire list seen by a doctor, using the same parameters as the period
				// request but another endpoint.
				case 2:
					NetGetPost netGetPost2 = new NetGetPost(this,
							interfacesNetGetPostResult, "");
					String url2 = ServiceConstants.GET_SURVEY_LIST;
					if (!TextUtils.isEmpty(templateId)) {
						params.put("template_id", templateId);
					}
					params.put("sender_id", MyApplication.loginUserId);
					params.put("user_id", userId);
					params.put("page", page + "");
					params.put("size", 20 + "");
					netGetPost2.execute(url2, params,
							UtilsHttpHeaders.getHeaders(this), "GET");

					break;

				// Templates are filtered by operator only; the userId and templateId extras are
				// not sent.
				default:
					NetGetPost netGetPostDefault = new NetGetPost(this,
							interfacesNetGetPostResult, "");
					String urlResult = ServiceConstants.GET_TEMPLATE_LIST;
					params.put("operator", MyApplication.loginUserId);
					params.put("page", page + "");
					params.put("size", 20 + "");
					netGetPostDefault.execute(urlResult, params,
							UtilsHttpHeaders.getHeaders(this), "GET");
					break;
				}

			} else {
				// On the patient side the roles swap: user_id is the logged-in user, and sender_id
				// is the userId extra, sent only when it is non-empty.
				NetGetPost netGetPost = new NetGetPost(this,
						interfacesNetGetPostResult, "");
				String url = ServiceConstants.GET_SURVEY_LIST;
				if (!UtilsString.isEmpty(userId)) {
					params.put("sender_id", userId);
				}
				params.put("user_id", MyApplication.loginUserId);
				params.put("page", page + "");
				params.put("size", 20 + "");
				netGetPost.execute(url, params,
						UtilsHttpHeaders.getHeaders(this), "GET");
			}

		} else {
			if (page > 1) {
				page = page - 1;
			}
			activity_srt_clv.onRefreshComplete();
		}

	}

	/**
	 * 服务器返回数据处理
	 * @param result
	 */
	private void onSuccess(Object result) {
		try {
			if (result != null && !TextUtils.isEmpty(result.toString())) {
				LogUtil.v(TAG, "##-->>Result:" + result.toString());
				JSONObject jsonObject = (JSONObject) result;
				if (MyApplication.isDoctor) {
					switch (activityType) {
					case 1:
						onSuccess1(jsonObject);
						break;
					case 2:
						onSuccess2(jsonObject);
						break;
					default:
						onSuccess0(jsonObject);
						break;
					}

				} else {
					onSuccess2(jsonObject);
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * 模板列表
	 * @param jsonObject
	 */
	private void onSuccess0(JSONObject jsonObject) {
		try {
			int currentPage = UtilsMy.getJSONInt(jsonObject, "page", 0);
			int total = UtilsMy.getJSONInt(jsonObject, "total", 0);
			// Clearing depends on the server's page field, not the local page. A missing page
			// reads as 0, so those items are appended to whatever the list already holds.
			if (currentPage == 1) {
				srtTemplates.clear();
			}

			JSONArray listDate = UtilsMy.getJSONArray(jsonObject, "list");
			if (listDate != null) {
				// If an item fails to parse, the outer catch stops the loop; items already added
				// stay, and the footer is not updated.
				for (int i = 0; i < listDate.length(); i++) {

					SrtTemplate srtTemplate = new SrtTemplate();
					JSONObject jsonItem = listDate.getJSONObject(i);
					srtTemplate.setName(UtilsMy
							.JSONGetString(jsonItem, "name", ""));
					srtTemplate.setType(UtilsMy.JSONGetString(jsonItem, "type",
							""));
					srtTemplate.setOperator(UtilsMy.JSONGetString(jsonItem,
							"operator", ""));
					srtTemplate.setCreateTime(UtilsMy.JSONGetString(jsonItem,
							"createTime", ""));
					srtTemplate.setTemplateId(UtilsMy.JSONGetString(jsonItem,
							"templateId", ""));

					srtTemplates.add(srtTemplate);
				}
			}
			// The footer stays visible while fewer items than total are held. With total 45 and
			// size 20: page 1 leaves 20 < 45 (shown), page 3 reaches 45 >= 45 (hidden). A missing
			// total reads as 0 and hides it.
			isShowLoadMore(srtTemplates.size() >= total ? false : true);
		} catch (Exception e) {

		}

	}

	/**
	 * 模板统计周期
	 * @param jsonObject
	 */
	private void onSuccess1(JSONObject jsonObject) {
		try {

			int currentPage = UtilsMy.getJSONInt(jsonObject, "page", 0);
			int total = UtilsMy.getJSONInt(jsonObject, "total", 0);

			// Same page-1 rule as onSuccess0, applied to the period list.
			if (currentPage == 1) {
				srtStatisticalCycles.clear();
			}

			JSONArray listDate = UtilsMy.getJSONArray(jsonObject, "list");
			if (listDate != null) {
				for (int i = 0; i < listDate.length(); i++) {
					JSONObject jsonItem = listDate.getJSONObject(i);
					SrtStatisticalCycle srtStatisticalCycle = new SrtStatisticalCycle();
					srtStatisticalCycle.setPeriodId(UtilsMy.JSONGetString(
							jsonItem, "period_id", ""));
					srtStatisticalCycle.setBeginTime(UtilsMy.JSONGetString(
							jsonItem, "begin_time", ""));
					srtStatisticalCycle.setEndTime(UtilsMy.JSONGetString(
							jsonItem, "end_time", ""));
					srtStatisticalCycle.setName(UtilsMy.JSONGetString(jsonItem,
							"name", ""));
					srtStatisticalCycles.add(srtStatisticalCycle);
				}
			}
			// Same footer rule as onSuccess0, counted on the period list.
			isShowLoadMore(srtStatisticalCycles.size() >= total ? false : true);

		} catch (Exception e) {

		}

	}

	/**
	 * 患者问卷列表
	 * @param jsonObject
	 */
	private void onSuccess2(JSONObject jsonObject) {
		try {

			int currentPage = UtilsMy.getJSONInt(jsonObject, "page", 0);
			int total = UtilsMy.getJSONInt(jsonObject, "total", 0);

			// Same page-1 rule as onSuccess0, applied to the questionnaire list.
			if (currentPage == 1) {
				srtQuestionnaires.clear();
			}

			JSONArray listDate = UtilsMy.getJSONArray(jsonObject, "list");
			if (listDate != null) {

				for (int i = 0; i < listDate.length(); i++) {
					JSONObject jsonItem = listDate.getJSONObject(i);
					SrtQuestionnaire srtQuestionnaire = new SrtQuestionnaire();
					srtQuestionnaire.setSurveyId(UtilsMy.JSONGetString(
							jsonItem, "survey_id", ""));
					srtQuestionnaire.setTitle(UtilsMy.JSONGetString(jsonItem,
							"title", ""));
					srtQuestionnaire.setBeginTime(UtilsMy.JSONGetString(
							jsonItem, "begin_time", ""));
					srtQuestionnaire.setState(UtilsMy.JSONGetString(jsonItem,
							"state", ""));
					srtQuestionnaire.setStateMessage(UtilsMy.JSONGetString(
							jsonItem, "stateMessage", ""));
					srtQuestionnaire.setTemplateType(UtilsMy.JSONGetString(
							jsonItem, "templateType", ""));

					srtQuestionnaires.add(srtQuestionnaire);

				}

			}
			// Same footer rule as onSuccess0, counted on the questionnaire list.
			isShowLoadMore(srtQuestionnaires.size() >= total ? false : true);

		} catch (Exception e) {

		}

	}

	/**
	 * 是否展示加载更多状态
	 * @param isShowLoadMore
	 */
	private void isShowLoadMore(boolean isShowLoadMore) {
		// The footer visibility set here is what reveals or hides the load-more area of
		// CustomerListView.
		if (isShowLoadMore) {
			activity_srt_clv.setFooterVisibility(View.VISIBLE);
		} else {
			activity_srt_clv.setFooterVisibility(View.GONE);
		}

	}

	/**
	 * Shared by every request in this activity; the callbacks decide nothing about which list is
	 * active and defer to activityType.
	 */
	private InterfacesNetGetPostResult interfacesNetGetPostResult = new InterfacesNetGetPostResult() {

		@Override
		public void onPreExecuteNetGetPostV2Result() {
			// isFirstOpen is cleared before showing, so only the first request shows the dialog.
			if (isFirstOpen) {
				isFirstOpen = false;
				utilsDialog.showWaiting(getString(R.string.msg_loading));
			}

		}

		@Override
		public void onPostExecuteNetGetPostV2Result(String result, Object obj) {
			// The dialog and spinner are closed before parsing, so they close even when the result
			// is an error.
			utilsDialog.dismissConfirm();
			activity_srt_clv.onRefreshComplete();
			// MessageUtil turns the raw response into a Message; what holds the result code, and
			// obj is passed to onSuccess on success.
			Message msg = MessageUtil.genMessage(result, ActivitySrtList.this);

			if (msg.what == NetResultCode.RESULT_SUCCESS.getValue()) {
				onSuccess(msg.obj);
			} else if (page > 1) {
				page = page - 1;
			}
			// Runs on both paths, so a failed first request still shows the empty view.
			initUpView();
		}

		@Override
		public void onProgressUpdateNetGetPostV2Result(Integer result) {

		}

	};
}
