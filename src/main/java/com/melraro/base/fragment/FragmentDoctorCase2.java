/*
 * Lists a doctor's cases from the server page by page, either filtered by case title, patient name
 * and creation date or, when built with a patient id, limited to that patient with the filter bar
 * hidden. Taps on the filter bar open a text or date dialog, and confirming it writes the filter,
 * swaps the row's icon and reloads from page 1 through initNet. Tapping a filter's icon clears
 * that filter and reloads. List and delete requests both go through NetGetPost with this fragment
 * as the callback, and the shared flag field records which kind was sent last so
 * doNetGetPostResult and doSuccess can read the reply. A long press asks to delete a case, and a
 * successful delete reloads every page loaded so far.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.adapter.AdapterDoctorCase2;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.MyCase;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.ui.adapter.MyCaseAdapter;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDate;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsJsonCase;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生案例库2
 */
public class FragmentDoctorCase2 extends Fragment implements
		NetGetPostResult {
	private static final String TAG = "FragmentDoctorCase2";
	/**
	 * Rows per page; doNetGetPostResult also uses it to work out how many rows the pages before
	 * the current one should hold.
	 */
	private static final int SIZE_LENGTH = 20;

	private Activity activity;
	private UtilsJsonCase utilsJsonCase;
	private UtilsDialog utilsDialog;
	private UtilsDate utilsDate;

	private String patientId;
	/**
	 * Only the value "intent_type_value3" matters: with it, an item tap hands the case back to the
	 * calling activity instead of opening its detail screen.
	 */
	private String type;

	/**
	 * Used only when patientId is non-empty; otherwise adapterDoctorCase2 shows the list. Both are
	 * fed from myCases.
	 */
	private MyCaseAdapter<MyCase> myCaseAdapter;

	// 控件
	private View doctor_all_ll_choose;
	private RelativeLayout doctor_all_rl_hospital, doctor_all_rl_office,
			doctor_all_rl_name, include_rl_no_content;

	private TextView book_hospital, book_office, book_name;
	private ImageView doctor_all_iv_hospital, doctor_all_iv_office,
			doctor_all_iv_name;
	private CustomerListView book_listview;

	/**
	 * Rows of every loaded page, in order; a reply for page 1 empties it first, and later pages
	 * are appended.
	 */
	private ArrayList<MyCase> myCases;
	private AdapterDoctorCase2 adapterDoctorCase2;

	/**
	 * Passed to NetGetPost as its second argument for the first list request only, then false;
	 * delete requests always pass true.
	 */
	private boolean isFirstOpen = true;
	/**
	 * Page to request next; any filter change, refresh or resume resets it to 1, and a load-more
	 * increments it.
	 */
	private int page = 1;
	/**
	 * Normally SIZE_LENGTH; initNetUpdate widens it only while it builds its request.
	 */
	private int size = SIZE_LENGTH;
	/**
	 * Index into myCases of the last tapped or long-pressed row; the list's positions run one
	 * ahead of it, so position 1 is the first case.
	 */
	private int index = -1;

	/**
	 * Tells the shared confirm listener which dialog it answers: "caseName", "patientName" or
	 * "deleteCase".
	 */
	private String flagDialog = "";
	private String flag = "";
	/**
	 * Creation-date filter picked in the time dialog; clearing the date filter sets it back to
	 * null.
	 */
	private Date date;

	/**
	 * Leaves patientId unset unless arguments were attached, which onCreate reads.
	 */
	public FragmentDoctorCase2() {
	}

	public FragmentDoctorCase2(String patientId) {
		this.patientId = patientId;
		// Kept in the arguments too: a fragment the system recreates is built by the empty
		// constructor.
		Bundle arguments = new Bundle();
		arguments.putString("patientId", patientId);
		setArguments(arguments);
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A patient id in the arguments replaces the field, so a recreated fragment still shows
		// only that patient's cases.
		activity = getActivity();
		if (getArguments() != null)
			patientId = getArguments().getString("patientId");
		utilsJsonCase = new UtilsJsonCase(activity);
		utilsDialog = new UtilsDialog(activity);
		utilsDate = new UtilsDate(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_case_2, null);
		initView(view);

		initData();

		initListener();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, the first one included, and is the first list request, since
		// onCreateView only builds the views.
		page = 1;
		initNet();
	}

	private void initListener() {
		doctor_all_rl_hospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Despite its name, the hospital row holds the case-title filter, and this flag
				// makes doConfirmDialogOn write the text into book_hospital.
				flagDialog = "caseName";
				String title = getString(R.string.fragment_doctor_case_2_tv_case_name_dialog_title);
				String hint = getString(R.string.fragment_doctor_case_2_tv_case_name_dialog_title);
				utilsDialog.showConfirmEdit(title, hint, "",
						doConfirmDialogOn, doConfirmDialogOff);
			}
		});

		doctor_all_rl_office.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = getString(R.string.fragment_doctor_case_2_tv_create_time_dialog_title);
				// Preselects the current filter date; the time listener stores the picked date and
				// reloads.
				utilsDialog.showDialogTime(title, date, onClickListenerTime,
						false, false, true, false);
			}
		});

		doctor_all_rl_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flagDialog = "patientName";
				String title = getString(R.string.fragment_doctor_case_2_tv_patient_name_dialog_title);
				String hint = getString(R.string.fragment_doctor_case_2_tv_patient_name_dialog_title);
				utilsDialog.showConfirmEdit(title, hint, "",
						doConfirmDialogOn, doConfirmDialogOff);
			}
		});

		// Each icon clears its filter and reloads from page 1, even when that filter was already
		// empty.
		doctor_all_iv_hospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				book_hospital.setText("");
				doctor_all_iv_hospital.setImageDrawable(getResources()
						.getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				initNet();
			}
		});
		doctor_all_iv_office.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				book_office.setText("");
				doctor_all_iv_office.setImageDrawable(getResources()
						.getDrawable(R.drawable.doctor_all_unfold));
				// The date filter lives in this field rather than in the text, so it must be reset
				// as well.
				date = null;
				page = 1;
				initNet();
			}
		});
		doctor_all_iv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				book_name.setText("");
				doctor_all_iv_name.setImageDrawable(getResources().getDrawable(
						R.drawable.doctor_all_unfold));
				page = 1;
				initNet();
			}
		});

		book_listview.setOnRefreshListener(new CustomerListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				initNet();
			}
		});
		book_listview.setOnLoadListener(new CustomerListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Requests the next page; if the request cannot be sent or fails before its rows
				// arrive, initNet or doNetGetPostResult lowers it again.
				page++;
				initNet();
			}
		});

		book_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows outside myCases, such as the list's own header or footer, are ignored.
				index = position - 1;
				if (index >= 0 && index < myCases.size()) {
					MyCase myCase = myCases.get(index);
					String case_id = myCase.getCase_id();
					String title = myCase.getTitle();

					// Finishes the host activity with RESULT_OK plus caseId and title as extras.
					if (!TextUtils.isEmpty(type)
							&& type.equals("intent_type_value3")) {
						Intent intent = new Intent();
						intent.putExtra("caseId", case_id);
						intent.putExtra("title", title);

						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
						Const.overridePendingTransitionFinish(activity);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("case_id", case_id);
						bundle.putString("casename", title);
						bundle.putBoolean("need_show_editview", true);
						// Otherwise the detail screen is opened, with the edit view enabled.
						IntentUtil.activityForward(activity,
								ActivityCaseDetail.class, bundle, false);
					}

				}
			}
		});

		book_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item-click handler does not also
				// fire for it.
				index = position - 1;
				if (index >= 0 && index < myCases.size()) {
					flagDialog = "deleteCase";
					String message = getString(R.string.fragment_doctor_case_2_delete_case_message);
					utilsDialog.showConfirm("", message, doConfirmDialogOn,
							doConfirmDialogOff);
				}
				return true;
			}
		});
	}

	/**
	 * One listener serves all three dialogs and branches on flagDialog; the delete branch relies
	 * on index having been set by the long press.
	 */
	private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
		public void onClick(View arg0) {
			utilsDialog.dismissConfirm();
			if (flagDialog.equals("deleteCase")) {
				MyCase myCase = myCases.get(index);
				String caseId = myCase.getCase_id();
				initNetDeleteCase(caseId);
			} else {
				// An empty entry is accepted: the filter text becomes empty but the icon still
				// switches to the close image.
				String name = utilsDialog.getDialogEditString();
				if (flagDialog.equals("caseName")) {
					book_hospital.setText(name);
					doctor_all_iv_hospital.setImageDrawable(getResources()
							.getDrawable(R.drawable.doctor_all_close));
				} else if (flagDialog.equals("patientName")) {
					book_name.setText(name);
					doctor_all_iv_name.setImageDrawable(getResources()
							.getDrawable(R.drawable.doctor_all_close));
				}
				page = 1;
				initNet();
			}
		}
	};

	private View.OnClickListener doConfirmDialogOff = new View.OnClickListener() {
		public void onClick(View arg0) {
			utilsDialog.dismissConfirm();
		}
	};

	private DialogInterface.OnClickListener onClickListenerTime = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Stores the picked date, shows it as yyyy-MM-dd and reloads from page 1.
			date = utilsDialog.getTimeDate();
			book_office.setText(utilsDate.parseDateToString(date, "yyyy-MM-dd"));
			doctor_all_iv_office.setImageDrawable(getResources().getDrawable(
					R.drawable.doctor_all_close));
			page = 1;
			initNet();
		}
	};

	private void initView(View view) {
		doctor_all_ll_choose = view.findViewById(R.id.doctor_all_ll_choose);
		doctor_all_rl_hospital = (RelativeLayout) view
				.findViewById(R.id.doctor_all_rl_hospital);
		doctor_all_rl_office = (RelativeLayout) view
				.findViewById(R.id.doctor_all_rl_office);
		doctor_all_rl_name = (RelativeLayout) view
				.findViewById(R.id.doctor_all_rl_name);
		include_rl_no_content = (RelativeLayout) view
				.findViewById(R.id.include_rl_no_content);

		book_hospital = (TextView) view.findViewById(R.id.book_hospital);
		book_office = (TextView) view.findViewById(R.id.book_office);
		book_name = (TextView) view.findViewById(R.id.book_name);

		doctor_all_iv_hospital = (ImageView) view
				.findViewById(R.id.doctor_all_iv_hospital);
		doctor_all_iv_office = (ImageView) view
				.findViewById(R.id.doctor_all_iv_office);
		doctor_all_iv_name = (ImageView) view
				.findViewById(R.id.doctor_all_iv_name);

		book_listview = (CustomerListView) view
				.findViewById(R.id.book_listview);
	}

	private void initData() {
		myCases = new ArrayList<MyCase>();
		if (!TextUtils.isEmpty(patientId)) {
			// A single patient's list has no filter bar, so all three filters stay empty.
			doctor_all_ll_choose.setVisibility(View.GONE);
			myCaseAdapter = new MyCaseAdapter<MyCase>(activity);
			book_listview.setAdapter(myCaseAdapter);
		} else {
			adapterDoctorCase2 = new AdapterDoctorCase2(activity, myCases);
			book_listview.setAdapter(adapterDoctorCase2);
		}
	}

	/**
	 * Reloads every loaded page in a single request. With page 3 and size 20 it asks for page 1
	 * with size 60, so the reply replaces all 60 rows; size and page are then restored so the next
	 * load-more still asks for page 4 with 20 rows.
	 */
	private void initNetUpdate() {
		int pageTemp = page;
		size = page * size;
		page = 1;

		initNet();
		size = SIZE_LENGTH;

		page = pageTemp;
	}

	/**
	 * 获取案例列表
	 */
	private void initNet() {
		String nameCase = book_hospital.getText().toString();
		nameCase = StringUtil.format(nameCase);

		String namePatient = book_name.getText().toString();
		namePatient = StringUtil.format(namePatient);

		// Every filter is read from the views and fields on each call, so any reload keeps the
		// filters that are currently set.
		String time = utilsDate.parseDateToString(date, "yyyy-MM-dd");

		if (NetworkUtil.isNetworkAvailable(activity)) {
			flag = "getCaseList";
			String params = "";
			// Only non-empty filters are appended; title and name are URI-encoded, while the date
			// and patient id are sent as they are.
			if (!TextUtils.isEmpty(nameCase))
				params += "&title=" + Uri.encode(nameCase);
			if (!TextUtils.isEmpty(namePatient))
				params += "&name=" + Uri.encode(namePatient);
			if (!TextUtils.isEmpty(time))
				params += "&created_time=" + time;
			if (!TextUtils.isEmpty(patientId))
				params += "&patient=" + patientId;
			String url = ServiceConstants.GET_DOCTOR_CASE_CASE_LIST + "?page="
					+ page + "&size=" + size + params;
			// The reply arrives through doNetGetPostResult on this fragment.
			NetGetPost netGetPost = new NetGetPost(activity, isFirstOpen, this);
			netGetPost.execute(url, null, activity.getString(R.string.msg_loading),
					"GET");

			isFirstOpen = false;
		} else {
			// Without a network no request is sent, so the pull-to-refresh state has to be ended
			// here, and a load-more gives its page back.
			if (page > 1)
				page--;
			book_listview.onRefreshComplete();
		}
	}

	/**
	 * 删除案例
	 */
	private void initNetDeleteCase(String caseId) {
		// Without a network a delete sends nothing and shows nothing.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			flag = "deleteCase";
			String url = ServiceConstants.POST_CASE_DELETE_CASE;
			Map<String, String> paramMaps = new HashMap<String, String>();
			paramMaps.put("case_id", caseId);
			NetGetPost netGetPost = new NetGetPost(activity, true, this);
			netGetPost.execute(url, paramMaps, activity.getString(R.string.msg_delete),
					"POST");
		}
	}

	private void doSuccess(Object obj) {
		try {
			if (flag.equals("getCaseList")) {
				if (obj != null && !TextUtils.isEmpty(obj.toString())) {
					LogUtil.v(TAG, "##-->>分页获取医生的病例：" + obj.toString());
					JSONObject data = (JSONObject) obj;
					// Uses the page number from the reply, not the field. A page-1 reply,
					// including the widened reload from initNetUpdate, replaces the list, and any
					// other page is appended.
					int page = data.getInt("page");
					data.getInt("size");
					int total = data.getInt("total");
					JSONArray jsonArray = UtilsMy.getJSONArray(data, "list");
					if (page == 1)
						myCases.clear();

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							MyCase myCase = utilsJsonCase
									.JSONToMyCase(jsonObject);
							if (myCase != null)
								myCases.add(myCase);
						}
					}
					// The load-more footer stays visible while the server reports more rows. For
					// example, with total 45 it shows after 20 and after 40 rows and hides once
					// all 45 are held.
					if (total > myCases.size()) {
						book_listview.setFooterVisibility(View.VISIBLE);
					} else {
						book_listview.setFooterVisibility(View.GONE);
					}

					// The empty-content view shows only when no rows are held after this reply.
					if (myCases.size() == 0)
						include_rl_no_content.setVisibility(View.VISIBLE);
					else
						include_rl_no_content.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(patientId)) {
						myCaseAdapter.setData(myCases);
						myCaseAdapter.notifyDataSetChanged();
					} else {
						adapterDoctorCase2.setData(myCases);
					}
				}
			} else if (flag.equals("deleteCase")) {
				if (obj != null && !TextUtils.isEmpty(obj.toString())) {
					LogUtil.v(TAG, "##-->>删除病例结果：" + obj.toString());
				}
				utilsDialog.showToast(getString(R.string.fragment_doctor_case_2_delete_case_success));
				// initNetUpdate sets flag back to "getCaseList", so its reply refreshes the list
				// without the deleted case.
				initNetUpdate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void doNetGetPostResult(Message msg) {
		// Ends the pull-to-refresh state for every reply, whether it succeeded or failed.
		book_listview.onRefreshComplete();
		switch (msg.what) {
		// A what of 1 means the request succeeded, and doSuccess reads the reply according to
		// flag.
		case 1:
			doSuccess(msg.obj);
			break;
		default:
			// A failed load-more gives its page back, whose rows are not held yet; after a failed
			// reload of every page (a delete) they are, and the page stays.
			if (flag.equals("getCaseList") && page > 1 && myCases.size() <= (page - 1) * SIZE_LENGTH)
				page--;
			break;
		}
	}
}
