/*
 * A form to create or edit a patient's name, gender code and birthday for a case. The Intent extra
 * "intent_type" picks the mode. In value1 and value3 the button reads "next", and a saved or
 * unchanged patient leads on to ActivityCaseEditRecord. In value2 an action-bar "complete" posts
 * an update. A patient id, whether from the Intent or picked in ActivityDoctorCaseManagement,
 * prefills the fields from the local GreenDao repository. Saving runs validate, then a network
 * POST, then doNetGetPostResult and doSuccessNew, sharing the userGender, date and
 * doctorCasePatient fields.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoDoctorCasePatientRepository;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.ui.activity.ActivityCaseEditRecord;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDate;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsJsonDoctorCasePatients;
import com.melraro.greenrobot.dao.DoctorCasePatient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityDoctorCasePatientAdd extends BaseNavigateActivity implements NetGetPostResult {
	private static final int REQUEST_CODE_SELECTOR_PATIENT = 0;
	private static final String TAG = "ActivityDoctorCasePatientAdd";
	private Activity activity;
	private String caseId;
	private String caseName;
	private String type = "";
	private String caseUserId;

	/**
	 * Holds a gender code rather than a label: "1" is male, "2" is female, and "" or "-1" means
	 * unset.
	 */
	private String userGender = "";

	private View patients_create_rl_gender;
	private View patients_create_rl_birthday;
	private EditText patients_create_et_name;
	private TextView patients_create_tv_gender_label_value;
	private TextView patients_create_tv_birthday_label_value;
	private Button patients_create_bt_complete;
	private View patients_create_iv_name_add;
    
	/**
	 * These two flags are read from the Intent and only passed on to the record screen.
	 */
	private boolean isEdit = false;
	private boolean isNew = false;

	private GreenDaoDoctorCasePatientRepository greenDaoDoctorCasePatientRepository;
	/**
	 * Either the record loaded by upView or the one parsed from the create response;
	 * startActivityCaseAddRecord reads its user id.
	 */
	private DoctorCasePatient doctorCasePatient;
	private UtilsDialog utilsDialog;
	private UtilsDate utilsDate;
	private UtilsJsonDoctorCasePatients utilsJsonDoctorCasePatients;
	private Date date;
	private String[] gender;
	private String[] genderCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_case_patient_add);

		// initView must run first, because initData may call upView, which writes into the views
		// it finds.
		initView();
		initData();
		initListener();
	}

     private void initView(){
		  patients_create_et_name =(EditText) findViewById(R.id.patients_create_et_name);
		 patients_create_rl_gender=findViewById(R.id.patients_create_rl_gender);
		 patients_create_rl_birthday=findViewById(R.id.patients_create_rl_birthday);

		 patients_create_tv_gender_label_value=(TextView) findViewById(R.id.patients_create_tv_gender_label_value);
		 patients_create_tv_birthday_label_value=(TextView) findViewById(R.id.patients_create_tv_birthday_label_value);

		 patients_create_bt_complete=(Button) findViewById(R.id.patients_create_bt_complete);
		 patients_create_iv_name_add=findViewById(R.id.patients_create_iv_name_add);

	 }

	private void initData() {
		activity = this;
		utilsJsonDoctorCasePatients = new UtilsJsonDoctorCasePatients(this);
		greenDaoDoctorCasePatientRepository = new GreenDaoDoctorCasePatientRepository(this);
		utilsDialog = new UtilsDialog(this);
		utilsDate = new UtilsDate(this);
		gender = new String[2];
		gender[0] = getString(R.string.female);
		gender[1] = getString(R.string.male);
		// This array runs parallel to gender, so index 0 is female with code "2" and index 1 is
		// male with code "1".
		genderCode = new String[]{"2","1"};
		
		Intent intent =getIntent();
		caseId = intent.getStringExtra("INTENT_VALUE_CASE_ID");
		caseUserId = intent.getStringExtra("INTENT_VALUE_USER_ID");
		caseName = intent.getStringExtra("INTENT_VALUE_CASE_NAME");
		isEdit = intent.getBooleanExtra("INTENT_VALUE_IS_EDIT", false);
		isNew = intent.getBooleanExtra("INTENT_VALUE_IS_NEW", false);
		type = intent.getStringExtra("intent_type");
		if(!TextUtils.isEmpty(caseUserId)){
			upView(caseUserId);
		}		
		// titleTextView and action_bar_right_tv are fields inherited from BaseNavigateActivity.
		if(!TextUtils.isEmpty(type)&&(type.equals("intent_type_value1")||type.equals("intent_type_value3"))){

			titleTextView.setText(getString(R.string.doctor_patient_create_2));
			patients_create_iv_name_add.setVisibility(View.VISIBLE);
			patients_create_bt_complete.setText(getString(R.string.doctor_patient_create_bt_next));
		}else if(!TextUtils.isEmpty(type)&&type.equals("intent_type_value2")){

			titleTextView.setText(getString(R.string.doctor_patient_create_3_edit));
			patients_create_bt_complete.setVisibility(View.GONE);
			action_bar_right_tv.setVisibility(View.VISIBLE);
			action_bar_right_tv.setText(getString(R.string.complete));
		}
		
	}
	

	private void upView(String userId){

		// The lines below read the returned record directly, so userId must match a stored
		// patient.
		doctorCasePatient = greenDaoDoctorCasePatientRepository.getDoctorCasePatient(userId);
		
		patients_create_et_name.setText(doctorCasePatient.getUserName());
		userGender =doctorCasePatient.getGender();
		String s="";
		// Code "1" shows male, any other non-empty code shows female, and an empty or unset ("-1")
		// code shows nothing.
		if("".equals(userGender)||"-1".equals(userGender)){
			s="";
		}else if(userGender.contains("1")){
			s =gender[1];
		}else{
			s =gender[0];
		}
		patients_create_tv_gender_label_value.setText(s);
		date =  doctorCasePatient.getBirthday();
		// Kept in a field so the birthday dialog opens on this date; the label text is what gets
		// compared and sent.
		patients_create_tv_birthday_label_value.setText(utilsDate.parseDateToString(date, "yyyy-MM-dd"));
		
	}
     
	private void initListener() {

		patients_create_rl_gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按当前性别代码预选滚轮项
				String currentGender =userGender;
				String s="";
				// An empty or unset code passes "" so the wheel has no preselected item.
				if(TextUtils.isEmpty(currentGender)||"-1".equals(currentGender)){
					s="";
				}else if(currentGender.contains("1")){
					s =gender[1];
				}else{
					s =gender[0];
				}
				 
				// The label string s picks the preselected wheel item. Confirming the wheel runs
				// onClickListener.
				utilsDialog.showWheel(null, gender, null,(String[][]) null, null, s, onClickListener,"",false);
			}
		});

		patients_create_rl_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String title =getString(R.string.fragment_doctor_case_1_tv_age_dialog_title);

				utilsDialog.showDialogTime(title, date, onClickListenerTime, false, true, true, false);

			}
		});

		patients_create_bt_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In mode value1 or value3, a loaded patient whose fields are unchanged skips the
				// network and goes straight to the record screen. Every other case posts through
				// initNet, which uses the add URL unless the type is value2.
				if(!TextUtils.isEmpty(type)&&(type.equals("intent_type_value1")||type.equals("intent_type_value3"))){
					if(doctorCasePatient != null ){
						if(isNotChange()){
							startActivityCaseAddRecord();
						}else{
							initNet();
						}
					}else{
						initNet();
					}
				}else{
					initNet();
				}
			}
		});

		patients_create_iv_name_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, ActivityDoctorCaseManagement.class);
				intent.putExtra("intent_type", "intent_type_value1");
				startActivityForResult(intent, REQUEST_CODE_SELECTOR_PATIENT);
				// The chosen patient comes back through onActivityResult.
				Const.overridePendingTransition(activity);
			}
		});
}
	private DialogInterface.OnClickListener onClickListenerTime =new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
            // The picked date is read from the dialog helper, not from the listener arguments.
            date= utilsDialog.getTimeDate();
    		patients_create_tv_birthday_label_value.setText(utilsDate.parseDateToString(date, "yyyy-MM-dd"));
        }
    };

	private View.OnClickListener onClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			// -1 means nothing was chosen. Otherwise the index selects from both parallel arrays,
			// e.g. 1 gives code "1" and the male label.
			int position =utilsDialog.getWheelViewCurrentItem();
			if(position!=-1){
				userGender =genderCode[position];
				patients_create_tv_gender_label_value.setText(gender[position]);			
			}

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the patient selector reloads the form, and its data must carry
		// a "userId" extra.
		switch(resultCode){
		case RESULT_OK: 
			switch(requestCode){
			case REQUEST_CODE_SELECTOR_PATIENT:
				String userId = data.getStringExtra("userId");
				upView(userId);
				break;
			}
		}
	}
	/**
	 * Posts the form the same way as the complete button, but without the unchanged-patient
	 * shortcut.
	 */
	public void onClickActionBarRightTv(View view){
		initNet();
	}
	
     private void startActivityCaseAddRecord(){
    	// An empty user id on the record means no navigation happens.
    	caseUserId = doctorCasePatient.getUserId();
     	if(!TextUtils.isEmpty(caseUserId)){
     		Intent intentRecord = new Intent(ActivityDoctorCasePatientAdd.this, ActivityCaseEditRecord.class);
     		intentRecord.putExtra("INTENT_VALUE_CASE_NAME", caseName);
     	    intentRecord.putExtra("INTENT_VALUE_CASE_ID", caseId);
     	    intentRecord.putExtra("INTENT_VALUE_USER_ID", caseUserId);
     	    intentRecord.putExtra("INTENT_VALUE_IS_EDIT", isEdit);
     	    intentRecord.putExtra("INTENT_VALUE_IS_NEW", isNew);
     	    // Only value3 is forwarded; a value1 caller's type is not passed on.
     	    if(!TextUtils.isEmpty(type)&&type.equals("intent_type_value3")){
				intentRecord.putExtra("intent_type", "intent_type_value3");
			}
     	    startActivity(intentRecord);
     	    Const.overridePendingTransition(ActivityDoctorCasePatientAdd.this);
     	    // Finishing here means going back from the record screen skips this form.
     	    finish();
     	}
     }
     
     private boolean isNotChange(){
     	
     	 String name =patients_create_et_name.getText().toString();
     	 String birthday =patients_create_tv_birthday_label_value.getText().toString();
     	 // Trimmed with StringUtil.format, the same as validate; initNet instead uses
     	 // formatBlankSpace for the value it sends.
     	 name = StringUtil.format(name);
     	 String birthdayOld = utilsDate.parseDateToString(doctorCasePatient.getBirthday(), "yyyy-MM-dd");
     	
     	 // True only when all three values are present and equal the stored ones. Birthdays are
     	 // compared as yyyy-MM-dd strings, e.g. a stored date formatted "1980-05-01" against the
     	 // label text, and gender is compared as a code.
     	 boolean isNotChange =!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(birthday)&&!TextUtils.isEmpty(userGender)
     			 &&doctorCasePatient.getUserName().equals(name)&&birthdayOld.equals(birthday)
     			 &&doctorCasePatient.getGender().equals(userGender);
     	
     	return isNotChange;
     }
     
     /**
	 * 校验输入：姓名不能为空
	 */
	private boolean validate(){
		
		boolean valid =true;

		String name =patients_create_et_name.getText().toString();
		String birthday =patients_create_tv_birthday_label_value.getText().toString();
		name = StringUtil.format(name);
		// Name is the only required field; if it is empty after trimming, an OK-only dialog
		// appears and false is returned.
		if(TextUtils.isEmpty(name)){
			valid =false;
			String title = getString(R.string.logout_dialog_title);
			String message = getString(R.string.doctor_patient_create_name_null);
			
			utilsDialog.showConfirmOnlyOk(title, message, "", doConfirmDialogOn, 1);
			return valid;
		}

		
		return valid;
	}
	private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
		}
	};	 
	     
	private void initNet() {
		if (!validate()) {
			return;
		}
		// When no network is available the method returns and nothing is sent.
		if (NetworkUtil.isNetworkAvailable(this)) {
			String name = patients_create_et_name.getText().toString();
			String birthday = patients_create_tv_birthday_label_value.getText()
					.toString();
			name = StringUtil.formatBlankSpace(name);
			String url = "";
			Map<String, String> params = new HashMap<String, String>();
			// Mode value2 posts to the update URL and adds "id" when caseUserId is known. Every
			// other mode posts to the add URL.
			if(!TextUtils.isEmpty(type)&&type.equals("intent_type_value2")){
				url=ServiceConstants.POST_DOCTOR_CASE_PATIENT_UPDATE;
				if(!TextUtils.isEmpty(caseUserId)){
					params.put("id", caseUserId);
				}				
			}else{
				url=ServiceConstants.POST_DOCTOR_CASE_ADD_PATIENT;
			}
			params.put("name", name);
			// An unset gender is sent as "-1" and an empty birthday as the fixed date
			// "1900-01-01".
			if(!UtilsString.isEmpty(userGender)){
					params.put("gender", userGender);
			}else{
					params.put("gender", "-1");
			}
			if(!UtilsString.isEmpty(birthday)){
				params.put("birthday", birthday);
			}else{
				params.put("birthday", "1900-01-01");
			}
			// This activity is passed as the result callback, so the response arrives in
			// doNetGetPostResult.
			NetGetPost netGetPost = new NetGetPost(this, true, this);
			netGetPost.execute(url, params, getString(R.string.msg_loading),
					"POST");
		}
	}

	@Override
	public void doNetGetPostResult(Message msg) {
		// Only what == 1 is handled; any other message code is ignored.
		switch (msg.what) {
		case 1:
			this.doSuccessNew(msg.obj);
			break;
		default:
			break;
		}		
	}

	private void doSuccessNew(Object obj) {
		try{
			if(!TextUtils.isEmpty(type)&&type.equals("intent_type_value2")){
				utilsDialog.showToast(getString(R.string.doctor_patient_edit_success));
			}else{
				
				if(obj!=null&&!TextUtils.isEmpty(obj.toString())){
					LogUtil.v(TAG, "##-->>创建患者成功：" + obj.toString());
					// The cast requires a JSONObject; any other type throws and falls into the
					// catch below.
					JSONObject json = (JSONObject) obj;
					doctorCasePatient = utilsJsonDoctorCasePatients.JSONToDoctorCasePatient(json);
					if(!TextUtils.isEmpty(type)&&(type.equals("intent_type_value1")||type.equals("intent_type_value3"))){
						startActivityCaseAddRecord();
					}else{
						utilsDialog.showToast(getString(R.string.doctor_patient_create_success));
					}
					
				}
			}
			// Runs after each branch above, including after startActivityCaseAddRecord has already
			// called finish.
			onClickTopBack(null);
			
		}catch (Exception e) {
			LogUtil.e(TAG, "Failed to handle the patient save result", e);
			utilsDialog.showToast(getString(R.string.service_error));
			}
	}
	

	
}
