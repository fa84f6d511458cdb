/*
 * Resets a forgotten password with two server requests. onClickGetCode asks for an SMS code for
 * the typed phone, and onClickReset sends the phone, code and new password. Each request sets flag
 * before it starts, and doSuccess reads flag to tell which request answered, so flag names the
 * latest request started. A successful code request locks the code button for 60 seconds through
 * timer, and a successful reset closes the screen.
 */
package com.melraro.base.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.JavaUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset by phone: an SMS code, then the new password; back to login when done.
 */
public class ForgetPwdScreen extends BaseNavigateActivity {

	private EditText telEditText;
	private EditText codeEditText;
	private EditText passwordEditText;
	private EditText password2EditText;
	private Button codeButton;
	/**
	 * Kept so onDestroy can stop a running countdown; it stays null until a code has been sent.
	 */
	private CountDownTimer timer;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		telEditText = (EditText) findViewById(R.id.forget_edit_tel);
		codeEditText = (EditText) findViewById(R.id.forget_edit_code);
		passwordEditText = (EditText) findViewById(R.id.forget_edit_password);
		password2EditText = (EditText) findViewById(R.id.forget_edit_password2);
		codeButton = (Button) findViewById(R.id.forget_bt_code);
		// A phone number passed in by the caller prefills the field; without the extra the field
		// keeps its layout default.
		String tel = getIntent().getStringExtra("tel");
		if (tel != null) {
			telEditText.setText(tel);
		}
	}

	public void onClickGetCode(View view) {
		String tel = telEditText.getText().toString().trim();
		// The phone is trimmed first, so input of only spaces counts as missing and shows the
		// phone alert without any request.
		if (!JavaUtil.notNullOrBlank(tel)) {
			showAlert(getText(R.string.validate_login_tel));
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "code";
			Map<String, String> params = new HashMap<String, String>();
			params.put("telephone", tel);
			params.put("client", ManifestUtil.getClient(this));
			new BaseActivity.TimeConsumingTask(this).execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_VERIFY_RESET, params, getString(R.string.msg_connect), "POST");
		}
	}

	public void onClickReset(View view) {
		String tel = telEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are part of it and must match
		// the confirmation exactly.
		String password = passwordEditText.getText().toString();
		if (!JavaUtil.notNullOrBlank(tel)) {
			showAlert(getText(R.string.validate_login_tel));
		} else if (!JavaUtil.notNullOrBlank(code)) {
			showAlert(getText(R.string.validate_code));
		} else if (!JavaUtil.notNullOrBlank(password)) {
			showAlert(getText(R.string.validate_login_password));
		} else if (!password.equals(password2EditText.getText().toString())) {
			showAlert(getText(R.string.validate_password_confirm));
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "reset";
			Map<String, String> params = new HashMap<String, String>();
			params.put("telephone", tel);
			params.put("code", code);
			params.put("pwd", password);
			params.put("client", ManifestUtil.getClient(this));
			new BaseActivity.TimeConsumingTask(this).execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_REST_PWD, params, getString(R.string.msg_connect), "POST");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		if ("code".equals(flag)) {
			showToast(getString(R.string.msg_code_sent));
			codeButton.setEnabled(false);
			// The button is re-enabled after 60000 ms, with a tick every 1000 ms; each tick shows
			// the whole seconds left, e.g. 42500 ms gives 42.
			timer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					codeButton.setText(getString(R.string.regist_code_wait, (int) (millisUntilFinished / 1000)));
				}

				@Override
				public void onFinish() {
					codeButton.setEnabled(true);
					codeButton.setText(R.string.regist_get_code);
				}
			}.start();
		} else if ("reset".equals(flag)) {
			showToast(getString(R.string.msg_reset_password_success));
			finish();
			Const.overridePendingTransitionFinish(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops the countdown so its ticks no longer update the button of a destroyed screen.
			timer.cancel();
		}
	}
}
