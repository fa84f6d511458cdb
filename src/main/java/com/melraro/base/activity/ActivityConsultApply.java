/*
 * Collects a name, a phone and an optional note for the research study whose id arrives in the
 * scientificResearchId extra. The two required fields are checked, and the values are posted
 * together with that id through TimeConsumingTask. On success the screen shows a toast and closes.
 */
package com.melraro.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 科研招募报名: the sign-up form for a research study opened from a web page
 * (melnevex://ResearchRegistration/<id>); sent to /api/Record/Research/add.
 */
public class ActivityConsultApply extends BaseNavigateActivity {
	private EditText nameEditText, phoneEditText, contentEditText;
	/**
	 * Sent as research_id; null when the extra is absent.
	 */
	private String scientificResearchId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_apply);
		setTitleMy(R.string.msg_consult_apply_title);
		scientificResearchId = getIntent().getStringExtra("scientificResearchId");
		nameEditText = (EditText) findViewById(R.id.consult_apply_name);
		phoneEditText = (EditText) findViewById(R.id.consult_apply_phone);
		contentEditText = (EditText) findViewById(R.id.consult_apply_content);
	}

	public void onClick(View view) {
		// Only the submit button is handled here.
		if (view.getId() != R.id.consult_apply_submit) {
			return;
		}
		String name = nameEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		// Values are trimmed first, so whitespace-only input counts as empty.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(phone)) {
			showAlert(getText(R.string.validate_consult_apply));
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("research_id", scientificResearchId);
			param.put("realname", name);
			param.put("telephone", phone);
			// The note is optional and may be sent empty.
			param.put("content", contentEditText.getText().toString().trim());
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_RESEARCH_ADD, param, "正在提交...", "POST");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		// The post is the only request this screen makes, so any success ends the form.
		showToast(getString(R.string.msg_consult_apply_ok));
		finish();
	}
}
