package com.melraro.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.melnevex.base.Await;
import com.melnevex.base.utils.UtilsSharedPreferences;
import com.melraro.base.ui.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubserver.ApiChat;
import stubserver.ApiUpgrade;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts: MyApplication (created by Robolectric from the manifest) with its settings
 * pointing at the stand-in server, which runs in-process on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		com.melraro.base.service.ServiceTask.taskSet.clear(); // a static queue: a new process starts empty
		app = (MyApplication) RuntimeEnvironment.getApplication();
		for (String key : new String[] { "BASE_URL", "BASE_URL_2", "CMS_URL" }) {
			UtilsSharedPreferences.setSharedPreferences(app, key, server.url());
		}
		UtilsSharedPreferences.setSharedPreferences(app, "SOCKET_URL", ApiChat.socketUrl(server));
		UtilsSharedPreferences.setSharedPreferences(app, "QR_HOST", server.url().substring("http://".length()));
		UtilsSharedPreferences.setSharedPreferences(app, "UPDATE_VERSION_URL", server.url() + ApiUpgrade.PATH);
		MyApplication.initURL();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		Await.until(condition);
	}

	/** waits until no request is running or waiting for the main thread */
	protected static void settle() throws InterruptedException {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// the serial executor's task in hand is set until the last one has posted its result: a task it
		// hands to a pool thread that has not started yet shows in neither count
		Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
		await(() -> org.robolectric.util.ReflectionHelpers.getField(serial, "mActive") == null && pool.getActiveCount() == 0
				&& pool.getQueue().isEmpty() && shadowOf(android.os.Looper.getMainLooper()).isIdle());
	}

	/** starts an activity the way the system would, with its whole life cycle up to resumed */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** the activity that a started one asked for, launched (asserts that one was asked for) */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	/** the text of the latest toast (the app's toasts carry their own view with R.id.toast_message or base_toast_message) */
	protected static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_message);
		v = v == null && t != null && t.getView() != null ? t.getView().findViewById(R.id.base_toast_message) : v;
		return v != null ? ((android.widget.TextView) v).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** makes this run the doctor's app: the manifest's client value "1", which MyApplication read at its start */
	protected void asDoctor() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CLIENT", "1");
		MyApplication.isDoctor = true;
	}

	private com.melraro.base.service.ServiceTask serviceTask;

	/** runs the ServiceTask starts the app asked for, as the system would (Robolectric only records them), until its queue is done */
	protected void runTasks() throws Exception {
		await(() -> serviceTask == null || !(Boolean) org.robolectric.util.ReflectionHelpers.getField(serviceTask, "isCycle"));
		serviceTask = null; // the last one has stopped: a start makes a new one
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (!com.melraro.base.service.ServiceTask.class.getName().equals(i.getComponent().getClassName())) continue;
			if (serviceTask == null)
				serviceTask = Robolectric.buildService(com.melraro.base.service.ServiceTask.class, i).create().get();
			serviceTask.onStartCommand(i, 0, 1);
		}
		await(() -> com.melraro.base.service.ServiceTask.taskSet.isEmpty());
	}

	/** the start and the login screen as a user goes through them: returns the screen that login opens */
	protected Activity login(String mobile, String password) throws Exception {
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start);
		com.melraro.base.activity.LoginScreen login = next(splash, com.melraro.base.activity.LoginScreen.class);
		type(login, R.id.login_edit_tel, mobile);
		type(login, R.id.login_edit_password, password);
		click(login, R.id.login_bt_login);
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** writes what the activity's window shows to a PNG file */
	protected static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 480), h = Math.max(root.getHeight(), 800);
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
