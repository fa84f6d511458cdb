// Stand-in for the JPush SDK (cn.jpush.android.api, push service that cannot be had): keeps the
// push state (started, stopped) and a registration id per install, and answers alias/tag settings
// through the callback. No push server is contacted; the new registration id is broadcast to the
// app's receiver as the SDK does.
package cn.jpush.android.api;

import java.util.Set;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	private static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

	private static final String PREFS = "jpush_stand_in";
	private static final String TAG = "JPush";
	private static boolean debug;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Starts the service: makes the registration id of this install and announces it to the app. */
	public static void init(Context context) {
		SharedPreferences p = prefs(context);
		if (!p.contains("rid")) {
			String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			p.edit().putString("rid", rid).commit();
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.setPackage(context.getPackageName());
			intent.addCategory(context.getPackageName());
			intent.putExtra(EXTRA_REGISTRATION_ID, rid);
			context.sendBroadcast(intent);
		}
		if (debug) {
			Log.d(TAG, "init, registration id " + getRegistrationID(context));
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("rid", "");
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	/** Stores alias and tags; answers 0 on the main thread, or 6002 (retry) before init. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		SharedPreferences p = prefs(context);
		final int code = p.contains("rid") ? 0 : 6002;
		if (code == 0) {
			p.edit().putString("alias", alias == null ? "" : alias)
					.putStringSet("tags", tags).commit();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}
}
