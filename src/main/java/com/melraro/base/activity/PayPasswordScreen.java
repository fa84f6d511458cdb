/*
 * Sets the payment password: onClick checks the two fields and posts the password, and doSuccess
 * reports success and closes the screen.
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
 * 设置支付密码: the password is typed twice and sent to /payment/account/setsecret.
 */
public class PayPasswordScreen extends BaseNavigateActivity {
	private EditText passwordEditText, confirmEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypassword);
		setTitleMy(R.string.msg_pay_password_title);
		passwordEditText = (EditText) findViewById(R.id.paypassword_password);
		confirmEditText = (EditText) findViewById(R.id.paypassword_password_confirm);
	}

	/**
	 * One handler serves the layout's clicks; any view but the OK button is ignored.
	 */
	public void onClick(View view) {
		if (view.getId() != R.id.paypassword_ok) {
			return;
		}
		// Not trimmed, so spaces count as characters and must match the confirmation exactly.
		String password = passwordEditText.getText().toString();
		if (StringUtil.isEmpty(password)) {
			showAlert(getText(R.string.validate_pay_password));
		} else if (!password.equals(confirmEditText.getText().toString())) {
			showAlert(getText(R.string.validate_pay_password_confirm));
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("password", password);
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_PAY_SET, param, "正在提交...", "POST");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		showToast(getString(R.string.msg_pay_password_ok));
		finish();
	}
}
