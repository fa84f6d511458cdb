/*
 * Takes payment for an order (type "1"), a booking (type "2") or an item of type "3", using the
 * ids and amount passed in the Intent. On open, if a network is available, it asks the server
 * whether a pay password is set; a "0" answer shows an alert whose confirm opens
 * PayPasswordScreen. Paying first needs a non-empty password and then POSTs to the endpoint for
 * the type. The flag field tells the password-status response apart from a payment response, since
 * both arrive at doSuccess. After a payment succeeds the amount is taken from the locally stored
 * balance, the list screen for the type is opened, and this screen finishes.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约支付
 */
public class ConsultationPaymentScreen extends BaseNavigateActivity {
	private TextView amountTextView;
	private EditText passwordEditText;
	private DaoUserInfo daoUserInfo;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	/**
	 * type picks the title, the endpoint and the screen that follows payment; flag is "isset" only
	 * while the password-status response is pending, and every other doSuccess is treated as a
	 * successful payment.
	 */
	private String type, amount, orderId, flag, bookId;
	private String isSet;
	/**
	 * Records which alert is showing so that doAlertAction acts only for the unset-password alert;
	 * the "null" value from the empty-password alert does nothing.
	 */
	private String dialogType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultationpay);
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
		daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
		setBackVisibility(false);
		setCancelVisibility(true);
		amountTextView = (TextView) findViewById(R.id.consultationpay_amount);
		passwordEditText = (EditText) findViewById(R.id.consultationpay_password);
		initData();
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		orderId = getIntent().getStringExtra("orderId");
		bookId = getIntent().getStringExtra("bookId");
		amount = getIntent().getStringExtra("amount");
		// The amount string is shown as given and later parsed with Double.parseDouble when a
		// payment succeeds.
		amountTextView.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(), amount));
		if ("1".equals(type)) {
			titleTextView.setText(R.string.msg_consultation_setting_order);
		} else if ("2".equals(type)) {
			titleTextView.setText(R.string.msg_consultation_setting_book);
		} else if ("3".equals(type)) {
			titleTextView.setText(R.string.order_details);
		}

		// Without a network the status check is skipped and flag stays null.
		if (NetworkUtil.isNetworkAvailable(this)) {
			TimeConsumingTask t = new TimeConsumingTask(this, false);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_IS_SET_PAY_PASSWORD, null, "", "GET");
			flag = "isset";
		}
	}

	private boolean validate() {
		boolean validate = true;
		if (StringUtil.isEmpty(passwordEditText.getText().toString())) {
			dialogType = "null";
			showAlert(getText(R.string.validate_pay_password));
			validate = false;
		}

		return validate;
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.consultationpay_pay) {
			// An empty password shows an alert and sends nothing; without a network nothing is
			// sent either.
			if (validate() && NetworkUtil.isNetworkAvailable(this)) {
				if ("1".equals(type)) {
					Map<String, String> param = new HashMap<String, String>();
					// Order payments send order_id; the booking branch below sends the booking id
					// under bookids.
					param.put("order_id", orderId);
					param.put("password", passwordEditText.getText().toString());

					TimeConsumingTask t = new TimeConsumingTask(this);
					t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_PAY, param, "正在提交付款...", "POST");
				} else if ("2".equals(type)) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("bookids", bookId);
					param.put("password", passwordEditText.getText().toString());

					TimeConsumingTask t = new TimeConsumingTask(this);
					t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_BOOK_PAY, param, "正在提交付款...", "POST");
				} else if ("3".equals(type)) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("order_id", orderId);
					param.put("password", passwordEditText.getText().toString());

					TimeConsumingTask t = new TimeConsumingTask(this);
					t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_PLUS_PAY, param, "正在提交...", "POST");
				}

			}
		} else if (id == R.id.navigate_button_cancel) {
			onClickTopBack(null);
		} else if (id == R.id.consultationpay_forget) {
			Intent intent=new Intent(this,PayResetScreen.class);
			startActivity(intent);
			Const.overridePendingTransition(ConsultationPaymentScreen.this);
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		if ("isset".equals(flag)) {
			JSONObject jsonObject = (JSONObject) obj;
			// Defaulting to "0" means a missing is_set key is treated like an unset password.
			isSet = "0";
			try {
				isSet = jsonObject.getString("is_set");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("0".equals(isSet)) {
				dialogType = "isSet";
				showAlert(getText(R.string.msg_pay_unset));
			}
			flag = "";
		} else {
			// 支付成功后从本地余额中扣除支付金额
			String balance = daoUserInfo.getBalance_fund();
			// Thousands separators are removed before parsing. For example, balance "1,234.50"
			// minus amount "100" gives 1134.5, which the ##0.00 pattern writes as "1134.50" with
			// no grouping. An empty balance leaves the stored record unchanged.
			if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
				balance = balance.replace(",", "");
			}
			DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数
			if (!TextUtils.isEmpty(balance)) {
				daoUserInfo.setBalance_fund(df.format(Double.parseDouble(balance) - Double.parseDouble(amount)));
				greenDaoUserInfoRepository.update(daoUserInfo);
			}

			Intent intent = null;
			if ("1".equals(type)) {
				intent = new Intent(this, OrderListScreen.class);
			} else if ("2".equals(type)) {
				intent = new Intent(this, BookListScreen.class);
			} else if ("3".equals(type)) {
				intent = new Intent(this, ActivityListPlusSign.class);
			}
			if (intent != null) {
				// If that list screen is already in the task, the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Const.overridePendingTransition(ConsultationPaymentScreen.this);
			}
			// The screen finishes even when the type matched none of the three branches and no
			// intent was started.
			finish();
		}
	}

	@Override
	protected void doAlertAction() {
		if (dialogType.equals("isSet")) {
			Intent intent = new Intent(this, PayPasswordScreen.class);
			startActivity(intent);
			Const.overridePendingTransition(ConsultationPaymentScreen.this);
		}
	}

}
