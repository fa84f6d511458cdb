/*
 * Shows one case fetched from the server by chaining requests through the shared flag field. Each
 * resume loads the case info, and its success, or an exception while handling it, then requests
 * the record list. Tapping a record fetches that record's fields into the adapter. Every request
 * sets flag when it starts, and doSuccess branches on whichever value was set last. The case id
 * and name are also written to GlobalFlag, and the adapter's audio is stopped on pause and
 * released on destroy.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.img.download.GlobalFlag;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterCaseCourse;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.MyCase;
import com.melraro.base.model.RecordOfCase;
import com.melraro.base.ui.activity.ActivityCaseEditName;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.Utils;
import com.melraro.base.utils.UtilsJsonCase;
import com.melraro.base.utils.UtilsJsonCaseRecordInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A case read-only: its title and patient, and its course (one row per record; a row expands to
 * the record's fields). need_show_editview offers editing (and, for a doctor, copying).
 */
public class ActivityCaseDetail extends BaseNavigateActivity {
	private String caseId;
	private String caseName;
	/**
	 * Owner of the case, filled from the case info and passed on to the editor; it stays empty
	 * until that response arrives.
	 */
	private String caseUserId = "";
	/**
	 * Names the request in flight so doSuccess knows which response it has: caseInfo, records or
	 * recordInfo.
	 */
	private String flag = "";
	private TextView case_detail_title, case_detail_patient, case_detail_empty;
	private AdapterCaseCourse adapterCaseCourse;
	/**
	 * One list reused for every load and handed to the adapter; each records response clears it
	 * first.
	 */
	private ArrayList<RecordOfCase> records = new ArrayList<RecordOfCase>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_detail);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			caseId = extras.getString("case_id");
			caseName = extras.getString("casename");
		}
		// Without extras there is no edit button, and caseId stays null, so initNetCaseInfo makes
		// no request.
		boolean showEdit = extras != null && extras.getBoolean("need_show_editview", false);
		case_detail_title = (TextView) findViewById(R.id.case_detail_title);
		case_detail_patient = (TextView) findViewById(R.id.case_detail_patient);
		case_detail_empty = (TextView) findViewById(R.id.case_detail_empty);
		ListView listView = (ListView) findViewById(R.id.case_detail_listview);
		Button edit = (Button) findViewById(R.id.case_detail_bt_edit);
		Button copy = (Button) findViewById(R.id.case_detail_bt_copy);
		edit.setVisibility(showEdit ? View.VISIBLE : View.GONE);
		// Copy needs both the edit flag and a doctor login.
		copy.setVisibility(showEdit && MyApplication.isDoctor ? View.VISIBLE : View.GONE);
		case_detail_title.setText(caseName);
		adapterCaseCourse = new AdapterCaseCourse(this);
		listView.setAdapter(adapterCaseCourse);
		// A null or non-numeric case id throws here and leaves GlobalFlag.cur_caseid at its
		// previous value.
		try {
			GlobalFlag.cur_caseid = Integer.parseInt(caseId);
		} catch (Exception e) {
		}
		GlobalFlag.cur_caseName = caseName;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the editor show on return.
		initNetCaseInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing audio when the screen is left.
		adapterCaseCourse.stopPlay();
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's audio resources for good; onPause only stops playback.
		adapterCaseCourse.releaseAudio();
		super.onDestroy();
	}

	private void initNetCaseInfo() {
		// Without a case id or network nothing is requested, and the screen keeps its last
		// content.
		if (!TextUtils.isEmpty(caseId) && NetworkUtil.isNetworkAvailable(this)) {
			flag = "caseInfo";
			new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.GET_CASE_INFO + "?case_id=" + caseId,
					null, getString(R.string.msg_loading), "GET");
		}
	}

	private void initNetRecords() {
		// Runs only after the case info response, so the header and the records load in sequence
		// for the same case id.
		flag = "records";
		new TimeConsumingTask(this, false).execute(ServiceConstants.BASEURL + ServiceConstants.GET_CASE_INFO_RECORD + "?case_id=" + caseId,
				null, "", "GET");
	}

	/** Called by AdapterCaseCourse: loads the record's fields, then expands its row. */
	public void onClickCaseCourse(String record_id) {
		// With no network the tap does nothing.
		if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "recordInfo";
			new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.GET_CASE_INFO_RECORD_INFO + "?record_id=" + record_id,
					null, getString(R.string.msg_loading), "GET");
		}
	}

	/** Edit the title and the records (the editor starts from the title screen). */
	public void onClickEdit(View view) {
		// Makes the case list reload when it next resumes.
		GlobalFlag.needRefreshCaseList = true;
		Intent intent = new Intent(this, ActivityCaseEditName.class);
		intent.putExtra("INTENT_VALUE_CASE_ID", caseId);
		intent.putExtra("INTENT_VALUE_CASE_NAME", caseName);
		intent.putExtra("INTENT_VALUE_USER_ID", caseUserId);
		// Opens the editor on this existing case; caseUserId is still empty if the case info has
		// not loaded yet.
		intent.putExtra("INTENT_VALUE_IS_EDIT", true);
		intent.putExtra("INTENT_VALUE_IS_NEW", false);
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	/** Doctor: copy this case for another patient. */
	public void onClickCopy(View view) {
		GlobalFlag.needRefreshCaseList = true;
		Intent intent = new Intent(this, ActivityDoctorCasePatientAdd.class);
		// intent_type_value3 selects the copy mode of the patient screen.
		intent.putExtra("intent_type", "intent_type_value3");
		intent.putExtra("INTENT_VALUE_CASE_ID", caseId);
		intent.putExtra("INTENT_VALUE_CASE_NAME", caseName);
		intent.putExtra("INTENT_VALUE_IS_EDIT", true);
		intent.putExtra("INTENT_VALUE_IS_NEW", false);
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	@Override
	protected void doSuccess(Object obj) {
		try {
			if (flag.equals("caseInfo")) {
				if (obj instanceof JSONObject) {
					MyCase myCase = new UtilsJsonCase(this).JSONToMyCase((JSONObject) obj);
					if (myCase != null) {
						// The server title replaces the one passed in only when it is non-empty.
						if (!TextUtils.isEmpty(myCase.title)) {
							caseName = myCase.title;
							case_detail_title.setText(caseName);
						}
						caseUserId = myCase.user_id;
						// Patient line: the name, then gender and age each added after two spaces
						// when present, e.g. name N, gender text G and age 30 give "N  G  30"
						// followed by the annum string.
						String s = myCase.name == null ? "" : myCase.name;
						String gender = new Utils(this).getGender(myCase.gender);
						if (!TextUtils.isEmpty(gender)) {
							s += "  " + gender;
						}
						if (!TextUtils.isEmpty(myCase.age)) {
							s += "  " + myCase.age + getString(R.string.annum);
						}
						case_detail_patient.setText(s);
					}
				}
				// The records are requested even when the response was not a JSON object.
				initNetRecords();
			} else if (flag.equals("records")) {
				// A non-array response leaves the list empty and shows the empty text.
				records.clear();
				if (obj instanceof JSONArray) {
					JSONArray array = (JSONArray) obj;
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.optJSONObject(i);
						// Entries that are not objects are skipped; missing numeric fields read as
						// 0 and missing strings as empty.
						if (o == null) {
							continue;
						}
						RecordOfCase r = new RecordOfCase();
						r.record_id = o.optInt("record_id");
						r.case_id = o.optInt("case_id");
						r.cat_id = o.optInt("cat_id");
						r.user_id = o.optInt("user_id");
						r.is_delete = o.optInt("is_delete");
						r.time = o.optString("time");
						r.created_time = o.optString("created_time");
						r.catname = o.optString("catname");
						records.add(r);
					}
				}
				adapterCaseCourse.setData(records);
				adapterCaseCourse.notifyDataSetChanged();
				// The empty text shows only when no record was parsed.
				case_detail_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (flag.equals("recordInfo")) {
				if (obj instanceof JSONObject) {
					adapterCaseCourse.upData(new UtilsJsonCaseRecordInfo(this).JSONToCaseRecordInfo((JSONObject) obj));
				}
			}
		} catch (Exception e) {
			// If handling the case info throws, the records are still requested so the chain goes
			// on; exceptions in the other branches are dropped.
			if (flag.equals("caseInfo")) {
				initNetRecords();
			}
		}
	}
}
