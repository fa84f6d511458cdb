/*
 * Tests the login screen under both modes chosen by the static Const.TYPE_LOGIN, plus the device
 * registration done at app start. Tests that switch to mode 1 restore 0 in finally, because the
 * field is static and would otherwise carry into later tests. deviceHasAnId runs before each test
 * so the device id setting is non-empty. One test blanks it to see a login refused, then calls the
 * method again. Checks run against the fake server's tables, stored preferences, the token and
 * local user records.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.database.GreenDaoDoctorInfoRepository;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.greenrobot.dao.DaoDoctorInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login (Const.TYPE_LOGIN 0 and 1), and the device registration the start and mode 1 rest on. */
public class LoginTest extends AppTest {

	@Before
	public void deviceHasAnId() {
		// A later test blanks this value, then calls this method directly to put it back.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/**
	 * Launches a fresh login screen and fills both fields, leaving the button click to the caller.
	 */
	private LoginScreen loginScreen(String tel, String password) {
		LoginScreen login = launch(LoginScreen.class, new Intent(app, LoginScreen.class));
		type(login, R.id.login_edit_tel, tel);
		type(login, R.id.login_edit_password, password);
		return login;
	}

	/**
	 * Reads the confirm_message view of the most recent dialog, where the validation alerts
	 * appear.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString();
	}

	@Test
	public void startRegistersTheDeviceThenAuthLoginSendsIt() throws Exception {
		// App start queues the registration task. The registration id is saved in preferences, and
		// after runTasks the server has a devices row for that token with app_id "2", whose
		// device_id is also saved locally.
		await(() -> ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_POST_JPUSH_REGISTRATION_ID));
		String rid = JPushInterface.getRegistrationID(app);
		assertEquals(rid, SharedPreferencesUtil.getSharedPreferences(app, JPushInterface.EXTRA_REGISTRATION_ID, ""));
		runTasks();
		JSONObject device = server.find("devices", "device_token", rid);
		assertNotNull(device);
		assertEquals("2", device.getString("app_id"));
		assertEquals(device.getString("device_id"), SharedPreferencesUtil.getSharedPreferences(app, "SHARED_PREFERENCES_DEVICE_ID", ""));

		// In mode 1, logging in with the second account opens ActivityMain and sets loginUserId to
		// "1002".
		Const.TYPE_LOGIN = 1;
		try {
			LoginScreen login = loginScreen("13800000002", "123456");
			click(login, R.id.login_bt_login);
			await(() -> shadowOf(login).peekNextStartedActivity() != null);
			assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			assertEquals("1002", MyApplication.loginUserId);
		} finally {
			Const.TYPE_LOGIN = 0;
		}
	}

	@Test
	public void authLoginWithoutDeviceIdFetchesItFirstAndRetries() throws Exception {
		// The id is blanked after the fields are filled, so the first attempt ends in the failure
		// toast and starts nothing. Once the id is back, the second attempt opens main, and the
		// saved device id exists on the server.
		Const.TYPE_LOGIN = 1;
		try {
			LoginScreen login = loginScreen("13800000001", "123456");
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ""); // the server refuses a device without an id
			click(login, R.id.login_bt_login);
			runTasks();
			await(() -> login.getString(R.string.login_failure).equals(toast()));
			assertNull(shadowOf(login).peekNextStartedActivity());
			deviceHasAnId();
			click(login, R.id.login_bt_login);
			runTasks();
			await(() -> shadowOf(login).peekNextStartedActivity() != null);
			assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			assertNotNull(server.find("devices", "device_id", SharedPreferencesUtil.getSharedPreferences(app, "SHARED_PREFERENCES_DEVICE_ID", "")));
		} finally {
			Const.TYPE_LOGIN = 0;
		}
	}

	@Test
	public void emptyFieldsShowTheirAlertsAndWrongPasswordTheServersMessage() throws Exception {
		LoginScreen login = loginScreen("", "123456");
		click(login, R.id.login_bt_login);
		assertEquals(login.getString(R.string.validate_login_tel), dialogMessage());
		type(login, R.id.login_edit_tel, "13800000001");
		// A password of a single space gets the same alert as an empty one.
		type(login, R.id.login_edit_password, " ");
		click(login, R.id.login_bt_login);
		assertEquals(login.getString(R.string.validate_login_password), dialogMessage());

		// A wrong password shows the server's message, starts no screen and leaves no token
		// stored.
		type(login, R.id.login_edit_password, "654321");
		click(login, R.id.login_bt_login);
		await(() -> "Wrong phone number or password".equals(toast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(ApplicationConstants.getInstant(app).getToken());
	}

	@Test
	public void rightAccountStoresTokenAndUserAndOpensMain() throws Exception {
		Activity main = login("13800000001", "123456");
		assertTrue(main instanceof ActivityMain);
		assertEquals("1001", MyApplication.loginUserId);
		ApplicationConstants constants = ApplicationConstants.getInstant(app);
		// The stored token resolves back to this user on the server, and the user id and real name
		// are kept in ApplicationConstants.
		assertEquals("13800000001", server.userForToken(constants.getToken()).getString("mobile"));
		assertEquals("1001", constants.getUserId());
		assertEquals("Li Lei", constants.getUserInfo().getRealName());
	}

	@Test
	public void routesByNicknameAndRealname() throws Exception {
		// An empty nickname routes login to UserInfoScreen. Completing the profile there saves a
		// nickname and goes to ActivityMain, and handing its result back finishes the login
		// screen.
		server.find("users", "user_id", "1001").put("nickname", "");
		LoginScreen login = loginScreen("13800000001", "123456");
		click(login, R.id.login_bt_login);
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent profile = shadowOf(login).getNextStartedActivity();
		UserInfoScreen info = launch(UserInfoScreen.class, profile);
		assertEquals(ActivityMain.class.getName(), RegistTest.completeProfile(info).getComponent().getClassName());
		assertEquals("Wu Fang", server.find("users", "user_id", "1001").getString("nickname"));
		shadowOf(login).receiveResult(profile, shadowOf(info).getResultCode(), null);
		assertTrue(login.isFinishing());

		// An empty realname also leads to UserInfoScreen, yet loginUserId is already set.
		server.find("users", "user_id", "1002").put("realname", "");
		LoginScreen again = loginScreen("13800000002", "123456");
		click(again, R.id.login_bt_login);
		await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(UserInfoScreen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1002", MyApplication.loginUserId);
	}

	@Test
	public void theDoctorAppTakesOnlyDoctorsAndKeepsTheirDoctorInfo() throws Exception {
		// In the doctor app, a non-doctor account only gets a toast. The doctor account opens
		// main, and its hospital and office ids are kept in the local doctor record.
		asDoctor();
		LoginScreen login = loginScreen("13800000001", "123456");
		click(login, R.id.login_bt_login);
		await(() -> "This is not a doctor account".equals(toast()));
		type(login, R.id.login_edit_tel, "13900000001");
		click(login, R.id.login_bt_login);
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2001", MyApplication.loginUserId);
		assertEquals("Dr. Wang", ApplicationConstants.getInstant(app).getUserInfo().getRealName());
		DaoDoctorInfo doctor = new GreenDaoDoctorInfoRepository(app).getDoctorInfo("2001");
		assertEquals("1", doctor.getHospitalId());
		assertEquals("131", doctor.getOfficeId());
	}
}
