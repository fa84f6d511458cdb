/*
 * Two requests share one screen. flag records which one was started last, and doSuccess reads it.
 * After "code" it only reports the sent SMS; any other value is taken as a finished reset and
 * closes the screen.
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
 * 重置支付密码: asks for an SMS code (/payment/verify/sms-resetsecret), then sends the code with the
 * new password to /payment/account/resetsecret.
 */
public class PayResetScreen extends BaseNavigateActivity {
	private EditText codeEditText, passwordEditText, confirmEditText;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payreset);
		setTitleMy(R.string.msg_pay_reset_title);
		codeEditText = (EditText) findViewById(R.id.payreset_code);
		passwordEditText = (EditText) findViewById(R.id.payreset_password);
		confirmEditText = (EditText) findViewById(R.id.payreset_password_confirm);
	}

	public void onClick(View view) {
		// The network is checked before any field, so taps made offline show no validation alert.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		int id = view.getId();
		if (id == R.id.payreset_get_code) {
			flag = "code";
			TimeConsumingTask t = new TimeConsumingTask(this);
			// The code request carries an empty parameter map.
			t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_VERIFY_RESET_PAY, new HashMap<String, String>(), "正在提交...", "POST");
		} else if (id == R.id.payreset_ok) {
			String password = passwordEditText.getText().toString();
			// The checks run in order (code, password, confirmation); the first failure shows an
			// alert and nothing is sent.
			if (StringUtil.isEmpty(codeEditText.getText().toString())) {
				showAlert(getText(R.string.validate_sms_code));
			} else if (StringUtil.isEmpty(password)) {
				showAlert(getText(R.string.validate_pay_password));
			} else if (!password.equals(confirmEditText.getText().toString())) {
				showAlert(getText(R.string.validate_pay_password_confirm));
			} else {
				flag = "reset";
				Map<String, String> param = new HashMap<String, String>();
				// The code is trimmed only when sent; the password is sent as typed.
				param.put("code", codeEditText.getText().toString().trim());
				param.put("password", password);
				TimeConsumingTask t = new TimeConsumingTask(this);
				t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_PAY_RESET, param, "正在提交...", "POST");
			}
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		if ("code".equals(flag)) {
			showToast(getString(R.string.msg_sms_code_sent));
		} else {
			showToast(getString(R.string.msg_pay_password_ok));
			finish();
		}
	}
}
