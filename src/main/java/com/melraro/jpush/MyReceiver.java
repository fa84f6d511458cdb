/*
 * Handles push broadcasts by action. A registration stores a non-empty registration id in shared
 * preferences. A message or notification received while the app is not in front increments the
 * static num and posts or replaces the one notification. Opening a notification sets num back to 0
 * and starts SplashScreen.
 */
package com.melraro.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melraro.base.R;
import com.melraro.base.activity.SplashScreen;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.SharedPreferencesUtil;

/**
 * Push receiver: keeps the registration id, and while the app is in the background shows the
 * received messages in one notification (MyApplication.NOTICE_ID) counting them in num.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	public static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/**
	 * Channel id, created on API 26 and up; NotificationCompat passes it on every version.
	 */
	private static final String CHANNEL_ID = "push";

	/** Messages shown since the app was last in front. */
	public static int num = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.v(TAG, "##-->>onReceive: " + action);
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			if (!TextUtils.isEmpty(regId)) {
				SharedPreferencesUtil.setSharedPreferences(context, JPushInterface.EXTRA_REGISTRATION_ID, regId);
			}
		} else if (ACTION_MESSAGE_RECEIVED.equals(action) || ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// While the app is in front, nothing is counted or shown.
			if (!ExampleUtil.isRunningForeground(context)) {
				num++;
				String text = intent.getStringExtra(EXTRA_MESSAGE);
				if (TextUtils.isEmpty(text)) {
					text = intent.getStringExtra(EXTRA_ALERT);
				}
				// The first message shows its own text (the message, else the alert); from the
				// second on, or with no text, it shows push_new_messages formatted with the count,
				// such as 3.
				if (num > 1 || TextUtils.isEmpty(text)) {
					text = context.getString(R.string.push_new_messages, num);
				}
				String title = intent.getStringExtra(EXTRA_TITLE);
				showNotification(context, TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title, text);
			}
		} else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
			num = 0;
			Intent i = new Intent(context, SplashScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	private void showNotification(Context context, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists leaves it in place, so this can run on each
		// message.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent i = new Intent(context, SplashScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(MyApplication.isDoctor ? R.drawable.icon_doctor : R.drawable.icon_patient)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		// The id is the same each time, so a new message replaces the shown notification instead
		// of adding one.
		manager.notify(MyApplication.NOTICE_ID, builder.build());
	}
}
