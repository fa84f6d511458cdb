/*
 * Tests MyReceiver by sending it ACTION_MESSAGE_RECEIVED broadcasts. Between phases the app's
 * process importance is switched through the shadow ActivityManager to put the app in the
 * background or foreground. While in the background, pushes are expected to share one notification
 * under NOTICE_ID, and the static MyReceiver.num counts them. Opening the notice, or logging in
 * while the app is in front, resets the count.
 */
package com.melraro.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.ui.activity.MyApplication;

import org.junit.Test;

import java.util.Collections;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MyReceiver: pushes while away make one notification that counts them; in front they are cleared (registration: LoginTest). */
public class PushTest extends AppTest {

	private void inFront(boolean front) {
		// A single process entry for the app's package; only its importance changes between
		// phases.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	private void push(String text) throws Exception {
		app.sendBroadcast(new Intent(MyReceiver.ACTION_MESSAGE_RECEIVED).putExtra(MyReceiver.EXTRA_MESSAGE, text));
		await(() -> true);
	}

	@Test
	public void notificationsWhileAwayClearedInFront() throws Exception {
		MyReceiver.num = 0; // a static counter: a new process starts at 0
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		inFront(false);
		push("Dr. Wang replied");
		// With one push, the notification text is the message itself.
		Notification n = shadowOf(nm).getNotification(MyApplication.NOTICE_ID);
		assertEquals("Dr. Wang replied", shadowOf(n).getContentText().toString());
		push("Second");
		assertEquals(2, MyReceiver.num);
		// The second push replaces the same notice, and its text becomes push_new_messages
		// formatted with the count, here 2.
		assertEquals(app.getString(R.string.push_new_messages, 2),
				shadowOf(shadowOf(nm).getNotification(MyApplication.NOTICE_ID)).getContentText().toString());
		assertEquals(1, shadowOf(nm).size());
		// the notice opens the app at its start
		app.sendBroadcast(new Intent(MyReceiver.ACTION_NOTIFICATION_OPENED));
		await(() -> true);
		// Opening the notice starts SplashScreen and resets the count, so the next push counts
		// from 1.
		assertEquals(com.melraro.base.activity.SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, MyReceiver.num);
		push("Again");
		assertEquals(1, MyReceiver.num);

		// in front: nothing is shown, and the app's start clears the notice
		inFront(true);
		push("Third");
		// In front, a push leaves the count at 1.
		assertEquals(1, MyReceiver.num);
		login("13800000001", "123456");
		// Logging in removes the notice and sets the counter back to 0.
		assertNull(shadowOf(nm).getNotification(MyApplication.NOTICE_ID));
		assertEquals(0, MyReceiver.num);
	}
}
