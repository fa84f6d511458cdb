/*
 * Hosts two panes in one layout, a frame for FragmentDoctorCase2 and a searchable patient list,
 * and shows one at a time. The intent_type extra picks the mode in onCreate. In browse mode a
 * two-option radio group in the navigation bar switches panes, creating a new fragment each time
 * cases are shown. Patients are fetched on resume through NetGetPost and filtered locally by name
 * as the search text changes. patients keeps the full list, and shown mirrors the adapter rows so
 * a row position maps back to its patient.
 */
package com.melraro.base.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.fragment.FragmentDoctorCase2;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.ui.activity.ActivityCaseEditName;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.Utils;
import com.melraro.base.utils.UtilsJsonDoctorCasePatients;
import com.melraro.greenrobot.dao.DoctorCasePatient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The doctor's case library. intent_type "intent_type_value1" picks a patient (returns "userId"),
 * "intent_type_value3" picks a case (FragmentDoctorCase2 returns "caseId" and "title"); otherwise
 * the cases and the patients (a patient's cases on tap) are browsed and new cases created.
 */
public class ActivityDoctorCaseManagement extends BaseNavigateActivity implements NetGetPostResult {
	private String type;
	private View patientsView;
	private EditText searchEdit;
	/**
	 * Full list from the last patient response.
	 */
	private List<DoctorCasePatient> patients = new ArrayList<DoctorCasePatient>();
	/**
	 * Patients matching the search, in the same order as patientAdapter's rows; the click handlers
	 * index into it by position.
	 */
	private List<DoctorCasePatient> shown = new ArrayList<DoctorCasePatient>();
	private ArrayAdapter<String> patientAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_case_management);
		type = getIntent().getStringExtra("intent_type");
		patientsView = findViewById(R.id.doctor_case_management_ll_patients);
		searchEdit = (EditText) findViewById(R.id.doctor_case_management_et_search);
		ListView listView = (ListView) findViewById(R.id.doctor_case_management_lv_patients);
		patientAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(patientAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userId = shown.get(position).getUserId();
				// In pick mode the tapped patient's id goes back to the caller; otherwise that
				// patient's cases open in the frame.
				if ("intent_type_value1".equals(type)) {
					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					setResult(RESULT_OK, intent);
					onClickTopBack(null);
				} else {
					showCases(new FragmentDoctorCase2(userId));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityDoctorCaseManagement.this, ActivityDoctorCasePatientAdd.class);
				// A long press opens the patient screen in its intent_type_value2 mode for that
				// user.
				intent.putExtra("intent_type", "intent_type_value2");
				intent.putExtra("INTENT_VALUE_USER_ID", shown.get(position).getUserId());
				startActivity(intent);
				Const.overridePendingTransition(ActivityDoctorCaseManagement.this);
				return true;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit refilters from the full list.
				showPatients();
			}
		});

		if ("intent_type_value1".equals(type)) {
			// Pick-patient mode shows only the list, with no radio group and no add icon.
			patientsView.setVisibility(View.VISIBLE);
		} else if ("intent_type_value3".equals(type)) {
			FragmentDoctorCase2 fragment = new FragmentDoctorCase2();
			// Only this mode passes the type to the fragment.
			fragment.setType(type);
			showCases(fragment);
		} else {
			setAddVisibility(true);
			navigate_bar_title_rg_option.setVisibility(View.VISIBLE);
			navigate_bar_title_rb_1.setText(R.string.doctor_case_management_cases);
			navigate_bar_title_rb_2.setText(R.string.doctor_case_management_patients);
			navigate_bar_title_rb_1.setChecked(true);
			navigate_bar_title_rg_option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.navigate_bar_title_rb_1) {
						showCases(new FragmentDoctorCase2());
					} else {
						// Hides the case frame; the patient list keeps its last data until the
						// next resume refetches it.
						findViewById(R.id.doctor_case_management_fl).setVisibility(View.GONE);
						patientsView.setVisibility(View.VISIBLE);
					}
				}
			});
			// setChecked ran before the listener was attached, so the cases pane is shown here
			// directly.
			showCases(new FragmentDoctorCase2());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In case-pick mode the patient list is hidden, so no patients are fetched.
		if (patientsView.getVisibility() == View.VISIBLE || !"intent_type_value3".equals(type)) {
			initNetPatients();
		}
	}

	private void showCases(Fragment fragment) {
		patientsView.setVisibility(View.GONE);
		findViewById(R.id.doctor_case_management_fl).setVisibility(View.VISIBLE);
		// replace drops whatever fragment the frame held before.
		getFragmentManager().beginTransaction().replace(R.id.doctor_case_management_fl, fragment).commit();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.navigate_add) {
			Intent intent = new Intent(this, ActivityCaseEditName.class);
			intent.putExtra("INTENT_VALUE_IS_NEW", true);
			startActivity(intent);
			Const.overridePendingTransition(this);
		}
	}

	private void initNetPatients() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Asks for page 1 with size 1000 in a single request.
			new NetGetPost(this, false, this).execute(ServiceConstants.GET_DOCTOR_CASE_PATIENT_LIST + "?page=1&size=1000",
					null, getString(R.string.msg_loading), "GET");
		}
	}

	private void showPatients() {
		String key = searchEdit.getText().toString().trim();
		Utils utils = new Utils(this);
		shown.clear();
		patientAdapter.clear();
		for (DoctorCasePatient p : patients) {
			String name = p.getUserName() == null ? "" : p.getUserName();
			// Case-sensitive substring match on the user name, and an empty key keeps everyone:
			// key "ab" matches "cab" but not "AB".
			if (TextUtils.isEmpty(key) || name.contains(key)) {
				shown.add(p);
				// Row text is the name, two spaces and the gender text, then two spaces, the age
				// and the annum suffix when an age is present.
				String age = TextUtils.isEmpty(p.getAge()) ? "" : "  " + p.getAge() + getString(R.string.annum);
				patientAdapter.add(name + "  " + utils.getGender(p.getGender()) + age);
			}
		}
		patientAdapter.notifyDataSetChanged();
	}

	@Override
	public void doNetGetPostResult(Message msg) {
		// Only what == 1 with a JSON object is handled; any other result leaves the list as it
		// was.
		if (msg.what == 1 && msg.obj instanceof JSONObject) {
			JSONArray list = UtilsMy.getJSONArray((JSONObject) msg.obj, "list");
			// A missing list, or a null parse result, becomes an empty list, so showPatients never
			// iterates null.
			patients = list == null ? new ArrayList<DoctorCasePatient>()
					: new UtilsJsonDoctorCasePatients(this).JSONToDoctorCasePatients(list);
			if (patients == null) {
				patients = new ArrayList<DoctorCasePatient>();
			}
			showPatients();
		}
	}
}
