/*
 * Base tab activity whose back key exits the whole app and which runs HTTP requests through an
 * inner AsyncTask. TimeConsumingTask optionally shows a cancelable progress dialog, performs a GET
 * or POST off the main thread and turns the reply into a Message through MessageUtil. It then
 * dispatches by the Message code to overridable hooks: doSuccess, doFailed, doError and
 * doFailed150204. Lifecycle callbacks start the socket service and notify JPush on resume, and
 * call the application's PushStopOrResume on start and stop.
 */
package com.melraro.base.activity.base;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.melnevex.base.utils.view.UtilsCompatible;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityBase;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.Utils;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.widgets.ProgressHUD;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class BaseTabActivity extends TabActivity {
	protected String SHARE_USER_LOGIN_INFO = "user_login_info";

	private UtilsDialog utilsDialog;
	private Utils utils;
	private UtilsCompatible utilsCompatible;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event counts, so holding the key or its up event does not trigger
		// the exit again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityBase.ExitApp(this); // 退出应用
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Run with execute(url, paramMap, message, method). isShow, true by default, controls whether
	 * a progress dialog is shown.
	 */
	public class TimeConsumingTask extends AsyncTask<Object, String, String> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;
		Context cotext;
		boolean isShow = true;

		public TimeConsumingTask(Context context) {
			cotext = context;
		}

		public TimeConsumingTask(Context context, boolean isShow) {
			cotext = context;
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			if (this.isShow) {
				// The task itself is the dialog's cancel listener, so cancelling the dialog calls
				// onCancel below.
				mProgressHUD = ProgressHUD.show(cotext, getText(R.string.msg_connect), true, true, this);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Needs at least four params. params[2] is converted to a string even when no dialog
			// is shown, so it must not be null. A method other than GET or POST, or any exception,
			// leaves results as an empty string, and that empty string still goes to
			// onPostExecute.
			String results = "";
			String url = params[0].toString();
			String method = params[3].toString();
			String message = params[2].toString();
			if (this.isShow)
				publishProgress(message);
			try {
				if ("GET".equals(method)) {
					LogUtil.v("BaseActivity", "##-->>Get url : " + url);
					results = HttpClientUtil.get(url, BaseTabActivity.this);
				} else if ("POST".equals(method)) {
					@SuppressWarnings("unchecked")
					Map<String, String> param = (Map<String, String>) params[1];
					// For POST, params[1] may be null; only the parameter log line is skipped in
					// that case.
					String vString = "##-->>Post url : " + url;
					if (param != null && !TextUtils.isEmpty(param.toString()))
						vString += "\n##-->>Post param : " + param.toString();
					LogUtil.v("BaseActivity", vString);
					results = HttpClientUtil.post(url, param, BaseTabActivity.this);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.d("result", results);
			return results;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (this.isShow) {
				// Runs on the UI thread, replacing the dialog text with the message published from
				// doInBackground.
				mProgressHUD.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.isShow && cotext != null) {
				mProgressHUD.dismiss();
			}
			// Any code not matched by a case, including 1, WHAT_FAILED, WHAT_ERROR, WHAT_LOGOUT
			// and 150204, is ignored and no hook runs.
			Message msg = MessageUtil.genMessage(result, BaseTabActivity.this);
			switch (msg.what) {
			case 1:
				doSuccess(msg.obj);
				break;
			case MessageUtil.WHAT_FAILED:
				doFailed(msg.obj);
				break;
			case MessageUtil.WHAT_ERROR:
				doError();
				break;
			// The failure message is shown first, and then the application logs the user out.
			case MessageUtil.WHAT_LOGOUT:
				// 登录超时
				doFailed(msg.obj);
				((MyApplication) getApplicationContext()).doLogout(BaseTabActivity.this);
				break;
			case 150204:
				// A null object or the literal string "null" falls back to the service_error text.
				String message = "";
				if (msg.obj == null || "null".equals(msg.obj))
					message = getString(R.string.service_error);
				else
					message = msg.obj.toString();
				doFailed150204(message);
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) may interrupt the request thread, and a cancelled AsyncTask skips
			// onPostExecute, so no result hook runs.
			cancel(true);
			if (this.isShow) {
				mProgressHUD.dismiss();
			}
		}
	}

	protected void doConfirmDialogOff() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; starting a service that is already running only delivers another
		// start request to it.
		Intent intentService = new Intent(this, ServiceSocketConnect.class);
		this.startService(intentService);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MyApplication) getApplicationContext()).PushStopOrResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		((MyApplication) getApplicationContext()).PushStopOrResume();
	}

	/**
	 * Returns true only when ManifestUtil.getClient returns "1"; any other value, including null,
	 * gives false.
	 */
	protected boolean isDoctor() {
		boolean isDoctor = false;
		if ("1".equals(ManifestUtil.getClient(this)))
			isDoctor = true;
		return isDoctor;
	}

	protected void doSuccess(Object obj) {
	};

	/**
	 * A null object or the literal string "null" shows the service_error text; anything else is
	 * shown through its toString value.
	 */
	protected void doFailed(Object obj) {
		String message = "";
		if (obj == null || "null".equals(obj))
			message = getString(R.string.service_error);
		else
			message = obj.toString();
		showToast(message);
	};

	protected void doFailed150204(String message) {
		showToast(message);
	}

	protected void doError() {
		showToast(getText(R.string.error_netlink));
	}

	protected void showToast(CharSequence cs) {
		ActivityBase.showToast(this, cs);
	}

}
