/*
 * Base for the app's activities: it sets up the action bar for custom views, runs HTTP calls off
 * the UI thread and shows the shared dialogs. TimeConsumingTask sends a GET or POST through
 * HttpClientUtil and turns the reply into a Message with MessageUtil.genMessage. It then calls
 * doSuccess, doFailed, doError or doFailed150204 on the UI thread, and subclasses override those
 * hooks. The dialog helpers route their buttons to empty do*Action hooks in the same way and share
 * one lazily made UtilsDialog. The lifecycle methods start the socket service and notify JPush and
 * MyApplication as screens come and go.
 */
package com.melraro.base.activity.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melraro.base.R;
import com.melraro.base.activity.ActivityBase;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.widgets.ProgressHUD;

import java.util.Map;

/**
 * Base of the app's screens: the action bar for custom views, TimeConsumingTask for HTTP calls
 * routed to the do* hooks, and the common dialogs with their do*Action hooks.
 */
public class BaseActivity extends Activity {
	/**
	 * Name of the SharedPreferences file that holds the login data, followed by the key of its
	 * auto-login flag.
	 */
	protected String SHARE_USER_LOGIN_INFO = "user_login_info";
	protected String SHARE_USER_LOGIN_AUTO = "user_login_auto";

	/**
	 * One per activity, made on first use. dismissConfirm on it closes whichever dialog was shown
	 * through it.
	 */
	private UtilsDialog baseUtilsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Turns the custom view on and the default title and home icon off, so only a layout
			// set by a subclass shows in the bar.
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/** The platform action bar; BaseNavigateActivity puts its bar layout in it. */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	private UtilsDialog getBaseUtilsDialog() {
		if (baseUtilsDialog == null)
			baseUtilsDialog = new UtilsDialog(this);
		return baseUtilsDialog;
	}

	/**
	 * Params: [0] url, [1] Map of POST fields (File values go as multipart parts), [2] progress
	 * text, [3] "GET" or "POST".
	 */
	public class TimeConsumingTask extends AsyncTask<Object, String, String> implements DialogInterface.OnCancelListener {
		/**
		 * Created only when isShow is true, and every use below checks isShow first.
		 */
		ProgressHUD mProgressHUD;
		Context cotext;
		/**
		 * false makes a silent call, with no progress HUD and no progress messages.
		 */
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
				// The HUD can be cancelled and this task is its cancel listener, so backing out of
				// the HUD cancels the request.
				mProgressHUD = ProgressHUD.show(cotext, getText(R.string.msg_connect), true, true, this);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Any exception, or a method other than "GET" or "POST", leaves the empty string,
			// which is still passed on to MessageUtil.genMessage.
			String results = "";
			String url = params[0].toString();
			String method = params[3].toString();
			// Runs on the worker thread; publishProgress hands params[2] to onProgressUpdate,
			// which shows it in the HUD on the UI thread.
			if (this.isShow)
				publishProgress(params[2].toString());
			try {
				if ("GET".equals(method)) {
					LogUtil.v("BaseActivity", "##-->>Get url : " + url);
					results = HttpClientUtil.get(url, BaseActivity.this);
				} else if ("POST".equals(method)) {
					// POST fields come from params[1]. A GET never reads that slot, so callers
					// pass null there.
					Map<?, ?> param = (Map<?, ?>) params[1];
					LogUtil.v("BaseActivity", "##-->>Post url : " + url + (param != null ? "\n##-->>Post param : " + param : ""));
					results = HttpClientUtil.post(url, param, BaseActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.d("result", results);
			return results;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (this.isShow) {
				mProgressHUD.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.isShow && cotext != null) {
				mProgressHUD.dismiss();
			}
			Message msg = MessageUtil.genMessage(result, BaseActivity.this);
			// Result codes other than the five cases handled here run no hook at all.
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
			// A logout code first reports the message the way a failure does, then MyApplication
			// logs the user out from this activity.
			case MessageUtil.WHAT_LOGOUT:
				doFailed(msg.obj);
				((MyApplication) getApplicationContext()).doLogout(BaseActivity.this);
				break;
			case 150204:
				String message;
				// A null object and the literal text "null" both fall back to the generic service
				// error text.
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
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so none of the
			// do* hooks run for a cancelled call.
			cancel(true);
			if (this.isShow) {
				mProgressHUD.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started on every resume; calling startService on a running service only delivers another
		// start request.
		startService(new Intent(this, ServiceSocketConnect.class));
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * The same MyApplication call runs in both onStart and onStop of every screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		((MyApplication) getApplicationContext()).PushStopOrResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MyApplication) getApplicationContext()).PushStopOrResume();
	}

	protected boolean isDoctor() {
		// The client value from the manifest; only "1" counts as a doctor client.
		return "1".equals(ManifestUtil.getClient(this));
	}

	/**
	 * Does nothing by default; a subclass that needs the parsed reply overrides it.
	 */
	protected void doSuccess(Object obj) {
	}

	protected void doFailed(Object obj) {
		String message;
		// Uses the same null and "null" rule as the 150204 case.
		if (obj == null || "null".equals(obj))
			message = getString(R.string.service_error);
		else
			message = obj.toString();
		showToast(message);
	}

	protected void doFailed150204(String message) {
		showToast(message);
	}

	protected void doError() {
		showToast(getText(R.string.error_netlink));
	}

	protected void showToast(CharSequence cs) {
		ActivityBase.showToast(this, cs);
	}

	/** One-button alert; its button calls doAlertAction(). */
	protected void showAlert(CharSequence message) {
		View customerView = getLayoutInflater().inflate(R.layout.customer_confirm, null);
		// The alert has no title, only the message and a single confirm button.
		customerView.findViewById(R.id.confirm_title).setVisibility(View.GONE);
		((TextView) customerView.findViewById(R.id.confirm_message)).setText(message);
		new AlertDialog.Builder(this).setView(customerView).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doAlertAction();
			}
		}).show();
	}

	protected void doAlertAction() {
	}

	/** Two-button confirm ("" title = none): OK calls doConfirmAction(), cancel doConfirmDialogOff(). */
	protected void showConfirmCustom(String title, String message) {
		showConfirmCustom(title, message, "", "");
	}

	/** As above with button texts ("" = default). */
	protected void showConfirmCustom(String title, String message, String btOn, String btOff) {
		getBaseUtilsDialog().showConfirm(title, message, btOn, btOff, new View.OnClickListener() {
			public void onClick(View v) {
				getBaseUtilsDialog().dismissConfirm();
				doConfirmAction();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				getBaseUtilsDialog().dismissConfirm();
				doConfirmDialogOff();
			}
		});
	}

	protected void doConfirmAction() {
	}

	protected void doConfirmDialogOff() {
	}

	/** One OK button ("" title = none); OK calls doConfirmDialogOnlyOk(). */
	protected void showConfirmOnlyOk(String title, String message) {
		getBaseUtilsDialog().showConfirmOnlyOk(title, message, "", new View.OnClickListener() {
			public void onClick(View v) {
				getBaseUtilsDialog().dismissConfirm();
				doConfirmDialogOnlyOk();
			}
		}, android.view.Gravity.CENTER);
	}

	/** Resource ids; -1 as title means no title. */
	protected void showConfirmOnlyOk(int titleId, int messageId) {
		// -1 for either id gives an empty string, which the string overload shows as no title or
		// an empty message.
		showConfirmOnlyOk(titleId == -1 ? "" : getString(titleId), messageId == -1 ? "" : getString(messageId));
	}

	protected void doConfirmDialogOnlyOk() {
	}

	protected void showConfirmEdit2(int titleId, int hintId) {
		showConfirmEdit2(titleId, hintId, "");
	}

	/** Edit dialog; OK calls doConfirmEditAction(typed text). */
	protected void showConfirmEdit2(int titleId, int hintId, String text) {
		showEdit(titleId, hintId, text, false);
	}

	/** Edit dialog for a longer text; OK calls doConfirmEditActionMore(typed text). */
	protected void showConfirmEditMore(int titleId, int hintId, String text) {
		showEdit(titleId, hintId, text, true);
	}

	private void showEdit(int titleId, int hintId, String text, final boolean isMore) {
		getBaseUtilsDialog().showConfirmEdit(getString(titleId), getString(hintId), text, new View.OnClickListener() {
			public void onClick(View v) {
				// The typed text is read before dismissConfirm, then handed to the hook that
				// isMore selects.
				String value = getBaseUtilsDialog().getDialogEditString();
				getBaseUtilsDialog().dismissConfirm();
				if (isMore)
					doConfirmEditActionMore(value);
				else
					doConfirmEditAction(value);
			}
		}, null);
	}

	protected void doConfirmEditAction(String text) {
	}

	protected void doConfirmEditActionMore(String text) {
	}

	/** Bottom menu whose buttons call onClickAddPatients / onClickAddDoctor. */
	public void showDialogMenuBottom(String bt1, String bt2) {
		getBaseUtilsDialog().showDialogMenuBottom(bt1, bt2, new View.OnClickListener() {
			public void onClick(View v) {
				onClickAddPatients(v);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				onClickAddDoctor(v);
			}
		});
	}

	public void onClickAddPatients(View view) {
		// By default this only closes the menu. An override replaces that closing too, unless it
		// calls super.
		getBaseUtilsDialog().dismissConfirm();
	}

	public void onClickAddDoctor(View view) {
		getBaseUtilsDialog().dismissConfirm();
	}

	public void onClickCancel(View view) {
		getBaseUtilsDialog().dismissConfirm();
	}
}
