/*
 * Runs NetAppUpgrade's version check against an in-process stub server and checks what follows: a
 * dialog with the offered version's notes, the download ServiceUpgrade makes, and its notification
 * and install request. setUp points the update-version URL preference at the stub's upgrade route
 * and counts requests to it. check starts one query and waits for that request and, when a dialog
 * is expected, for the dialog too. Each test changes the server's JSON state before check, so the
 * server offers an optional newer version, a required one or nothing newer.
 */
package com.melnevex.basemodule;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnevex.base.ApplicationBaseLibrary;
import com.melnevex.base.Await;
import com.melnevex.base.service.ServiceUpgrade;
import com.melnevex.base.utils.UtilsSharedPreferences;
import com.melnevex.basemodule.net.NetAppUpgrade;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.ApiUpgrade;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetAppUpgradeTest {
	private StubServer server;
	private Activity activity;
	/**
	 * Counts requests to the upgrade route, but check only reads whether it is above zero. It is
	 * volatile so the waiting condition sees increments made in the route handler.
	 */
	private volatile int hits;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.route(ApiUpgrade.PATH, r -> {
			hits++;
			return ApiUpgrade.getUpdateVersion(r);
		});
		// Marks external storage as mounted, so code that checks the storage state before
		// downloading finds it available.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		new ApplicationBaseLibrary(app, false, android.R.drawable.stat_sys_download);
		// Stores the stub route as the update-version URL, so the query NetAppUpgrade sends is the
		// one that hits counts.
		UtilsSharedPreferences.setSharedPreferences(app, ConstBaseModule.SHARED_PREFERENCES_UPDATE_VERSION_URL, server.url() + ApiUpgrade.PATH);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Dialog check(boolean expectDialog) throws Exception {
		new NetAppUpgrade(activity).getUpdateVersion("YOUR_UPGRADE_APP_KEY", "PRD", null);
		// Waits for the request and, only when a dialog is expected, for a dialog to show. With
		// expectDialog false it returns as soon as the server has been hit.
		Await.until(() -> hits > 0 && (!expectDialog || ShadowDialog.getLatestDialog() != null));
		// The pause lets a response that arrives after the hit post its dialog. A null result in
		// equalVersionShowsNothing then means no dialog came, not that none had come yet.
		Thread.sleep(200);
		Await.until(() -> true);
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionShowsNotesAndNowDownloadsTheApk() throws Exception {
		Dialog dialog = check(true);
		assertTrue(dialog.isShowing());
		assertEquals("New case records screen.", text(dialog, com.melnevex.base.R.id.base_dialog_confirm_message));
		assertTrue(text(dialog, com.melnevex.base.R.id.base_dialog_confirm_title).endsWith(":1.2"));
		assertEquals(View.VISIBLE, dialog.findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_left).getVisibility());

		// The right button accepts the update: it closes the dialog and starts ServiceUpgrade with
		// the APK's URL, a start Robolectric only records.
		dialog.findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_right).performClick();
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ServiceUpgrade.class.getName(), started.getComponent().getClassName());
		String url = started.getStringExtra(ServiceUpgrade.DOWNLOAD_URL);
		assertEquals(server.url() + "/files/patients-3.apk", url);

		// Runs the recorded start by hand, as the system would. The install request is awaited
		// before the file or the notification is read, because the test takes its start to mark a
		// finished download.
		Robolectric.buildService(ServiceUpgrade.class, started).create().startCommand(0, 1);
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "patients-3.apk");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		byte[] expected = Files.readAllBytes(new File(StubServer.DATA_DIR, "files/patients-3.apk").toPath());
		assertTrue(Arrays.equals(expected, Files.readAllBytes(apk.toPath())));
		// Notification 102 is the one the download posts; when the download is done it shows
		// progress 100 and the success title.
		Notification n = notifications.getNotification(102);
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(activity.getString(com.melnevex.base.R.string.download_success_title), n.extras.getString(Notification.EXTRA_TITLE));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void requiredVersionShowsOneButtonThatStays() throws Exception {
		// Marking the clientVersion 2 row as required makes the dialog hide its left button and
		// stay open after the right one is tapped.
		server.find("appVersions", "clientVersion", 2).put("required", "1");
		Dialog dialog = check(true);
		assertEquals(View.GONE, dialog.findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_left).getVisibility());
		dialog.findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_right).performClick();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void equalVersionShowsNothing() throws Exception {
		// Replaces every version row with a single row whose clientVersion is 1, for which no
		// dialog is expected.
		server.state.put("appVersions", new JSONArray("[{\"clientId\":\"YOUR_UPGRADE_APP_KEY\",\"status\":\"PRD\",\"clientVersion\":1,\"file\":\"patients-2.apk\"}]"));
		assertNull(check(false));
	}
}
