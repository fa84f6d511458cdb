/*
 * Starts the activity the manifest declares as launcher, follows it to the login screen and saves
 * a screenshot of that screen. It first checks that the application's static context and base URL
 * point at the test app and the stub server.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;

import com.melraro.base.AppTest;
import com.melraro.base.ui.activity.MyApplication;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

/** The start: the launcher of the manifest leads to the login screen (README: its screenshot). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	@Test
	public void launcherLeadsToLogin() throws Exception {
		assertSame(app, MyApplication.mContext);
		assertEquals(server.url(), MyApplication.baseURL);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		// The launcher class is read from the manifest rather than named, so the test follows
		// whichever activity is declared there.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = launch(launcher, launch);
		LoginScreen login = next(splash, LoginScreen.class);
		await(() -> true);
		// The start.screenshot system property can override the output path.
		screenshot(login, new File(System.getProperty("start.screenshot", "target/start.png")));
		assertNotNull(login.findViewById(com.melraro.base.R.id.login_edit_tel));
	}
}
