/*
 * Keeps the last known balance in a string and compares it with the server balance after paying.
 * flag tells doSuccess which of the two requests answered. isPaying is set only when the payment
 * page opens, and it makes onResume ask for the balance once on return. Each new balance is also
 * written to the stored user record.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值: asks the server for a deposit flow (/api/pay/deposit/genflow), opens its payment page
 * (/payment/pay/flow?flow_id=) in ActivityWeb, and on return reads the balance again
 * (/payment/account/balance). Only a raised balance counts as paid; the screen then closes so the
 * calling order or booking reloads.
 */
public class DepositScreen extends BaseNavigateActivity {
	private TextView balanceTextView;
	private EditText amountEditText;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	private DaoUserInfo daoUserInfo;
	/**
	 * The balance as text, which may contain commas; it starts at "0" when StringUtil.checkStr
	 * rejects the extra.
	 */
	private String balance;
	/**
	 * "genflow" or "balance" for the pending request; it is cleared after every answer.
	 */
	private String flag = "";
	/**
	 * True between opening the payment page and the next resume with network.
	 */
	private boolean isPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deposit);
		setTitleMy(R.string.msg_deposit_title);
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
		daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
		balanceTextView = (TextView) findViewById(R.id.deposit_balance);
		amountEditText = (EditText) findViewById(R.id.deposit_amount);
		balance = getIntent().getStringExtra("balance");
		if (!StringUtil.checkStr(balance)) {
			balance = "0";
		}
		showBalance();
		String amount = getIntent().getStringExtra("amount");
		// A suggested amount from the caller fills the field in advance.
		if (StringUtil.checkStr(amount)) {
			amountEditText.setText(amount);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the payment page: the balance tells whether the flow was paid.
		if (isPaying && NetworkUtil.isNetworkAvailable(this)) {
			isPaying = false;
			flag = "balance";
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_PAYMENTS_BALANCE, null, "正在加载...", "GET");
		}
	}

	private void showBalance() {
		balanceTextView.setText(String.format(getText(R.string.msg_order_account).toString(), balance));
	}

	public void onClick(View view) {
		if (view.getId() != R.id.deposit_ok) {
			return;
		}
		// Text that does not parse counts as 0, so "abc" and "-5" both lead to the alert.
		float amount = 0;
		try {
			amount = Float.parseFloat(amountEditText.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			showAlert(getText(R.string.validate_deposit_amount));
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "genflow";
			Map<String, String> param = new HashMap<String, String>();
			// The trimmed text is sent, not the parsed float, so "10.50" goes out as "10.50".
			param.put("amount", amountEditText.getText().toString().trim());
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_PAY_DEPODIT, param, "正在提交...", "POST");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		if ("genflow".equals(flag)) {
			String flowId = obj instanceof JSONObject ? ((JSONObject) obj).optString("flow_id") : "";
			if (!TextUtils.isEmpty(flowId)) {
				// Set before startActivity, so the resume after the payment page sees it.
				isPaying = true;
				Intent intent = new Intent(this, ActivityWeb.class);
				intent.putExtra(ActivityWeb.WEB_URL, ServiceConstants.BASEURL + ServiceConstants.WAP_PAY + flowId);
				intent.putExtra(ActivityWeb.IS_NEED_WEB_VIEW_GO_BACK, false);
				startActivity(intent);
				Const.overridePendingTransition(this);
			}
		} else if ("balance".equals(flag) && obj instanceof JSONObject) {
			// A missing "balance" falls back to the old value; commas are removed, so "1,200.00"
			// becomes "1200.00".
			String newBalance = ((JSONObject) obj).optString("balance", balance).replace(",", "");
			daoUserInfo.setBalance_fund(newBalance);
			greenDaoUserInfoRepository.update(daoUserInfo);
			// Only a strictly higher balance counts as paid: from "100" to "150" is paid, and from
			// "100" to "100" is not.
			boolean paid = Float.parseFloat(newBalance) > Float.parseFloat(balance.replace(",", ""));
			balance = newBalance;
			showBalance();
			if (paid) {
				showToast(getString(R.string.msg_deposit_ok));
				finish();
			} else {
				// An unchanged balance keeps the screen open, so the user can try again.
				showAlert(getText(R.string.msg_deposit_unpaid));
			}
		}
		// Cleared so that a later answer cannot be read under the old branch.
		flag = "";
	}
}
