/*
 * Runs one HTTP GET or POST on a background thread and delivers the parsed reply on the UI thread.
 * onPreExecute may show a ProgressHUD. doInBackground chooses the method from the fourth argument
 * and calls HttpClientUtil. onPostExecute dismisses the HUD, turns the body into a Message with
 * MessageUtil.genMessage and passes it on. A Handler gets that Message unchanged, while a
 * NetGetPostResult also gets the toast and logout handling.
 */
package com.melraro.base.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melraro.base.R;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.widgets.ProgressHUD;

import java.util.Map;

/**
 * One request in the background: execute(String url, Map params or null, String waiting text,
 * "GET" | "POST"). The reply, read by MessageUtil.genMessage, goes to the Handler or to the
 * NetGetPostResult. With a NetGetPostResult, failures are shown here (toast; logout when the
 * login has expired).
 */
public class NetGetPost extends AsyncTask<Object, String, String> {

	private static final String TAG = "NetGetPost";

	private Context context;
	/**
	 * It is true by default. When false, no HUD is shown and no waiting text is published.
	 */
	private boolean isShow = true;
	private Handler handler;
	private NetGetPostResult netGetPostResult;
	private ProgressHUD progressHUD;

	public NetGetPost(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public NetGetPost(Context context, boolean isShow, Handler handler) {
		this.context = context;
		this.isShow = isShow;
		this.handler = handler;
	}

	public NetGetPost(Context context, boolean isShow, NetGetPostResult netGetPostResult) {
		this.context = context;
		this.isShow = isShow;
		this.netGetPostResult = netGetPostResult;
	}

	@Override
	protected void onPreExecute() {
		if (isShow) {
			try {
				// Any exception while showing leaves progressHUD null, and onProgressUpdate and
				// onPostExecute check for that before use.
				progressHUD = ProgressHUD.show(context, context.getText(R.string.msg_connect), true, true, null);
			} catch (Exception e) {
				progressHUD = null;
			}
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String url = params[0].toString();
		// The method is GET when fewer than four arguments are passed or the fourth is null. Any
		// value other than exactly "POST" also means GET.
		String method = params.length > 3 && params[3] != null ? params[3].toString() : "GET";
		// The waiting text replaces the HUD message only when the HUD is enabled and the text is
		// non-empty.
		if (isShow && params.length > 2 && params[2] != null && !TextUtils.isEmpty(params[2].toString())) {
			publishProgress(params[2].toString());
		}
		// After an exception the result stays "", and it still goes on to onPostExecute.
		String result = "";
		try {
			if ("POST".equals(method)) {
				// params[1] is cast to a Map. A value that is not a Map throws ClassCastException,
				// which the catch below logs.
				result = HttpClientUtil.post(url, (Map<?, ?>) params[1], context);
			} else {
				result = HttpClientUtil.get(url, context);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "##-->>" + url + " : " + e.toString());
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (progressHUD != null) {
			progressHUD.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Errors from dismissing are swallowed, so the reply is still delivered.
		if (progressHUD != null && progressHUD.isShowing()) {
			try {
				progressHUD.dismiss();
			} catch (Exception e) {
			}
		}
		Message msg = MessageUtil.genMessage(result, context);
		if (handler != null) {
			handler.sendMessage(msg);
		}
		if (netGetPostResult != null) {
			// WHAT_ERROR shows the generic network text. What == 1 and logout show nothing. Any
			// other code shows msg.obj when it is non-empty.
			if (msg.what == MessageUtil.WHAT_ERROR) {
				Toast.makeText(context, R.string.error_netlink, Toast.LENGTH_SHORT).show();
			} else if (msg.what != 1 && msg.what != MessageUtil.WHAT_LOGOUT && msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			// The logout runs before the callback receives the message.
			if (msg.what == MessageUtil.WHAT_LOGOUT) {
				((MyApplication) context.getApplicationContext()).doLogout(String.valueOf(msg.obj));
			}
			// The callback receives every message, errors and logout included, after the toasts.
			netGetPostResult.doNetGetPostResult(msg);
		}
	}
}
