/*
 * Drives registration from the login screen, through an SMS code, to the profile form and on to
 * the main screen, checking the stub server's users table and the app's stored login after each
 * step. smsCode polls the server's smsCodes table through codeRow, so it only finds a code after
 * the code button has been tapped. completeProfile fills every field the profile screen checks and
 * returns the activity that screen starts. The two refusal tests check that nothing is written or
 * started when a step is refused.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.ui.activity.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration by SMS code (RegistScreen), then the profile (UserInfoScreen) that leads on to the main screen. */
public class RegistTest extends AppTest {
	/**
	 * Number for the registration test; the refusal test asserts that no users row exists for it,
	 * unlike the number tried further down, which the server reports as already registered.
	 */
	static final String TEL = "13800000009";

	/** the code the stand-in server sent by "SMS" to tel for purpose, once it is issued */
	static String smsCode(StubServer t, String tel, String purpose) throws Exception {
		// The code is issued only when the server handles the app's request, which may not have
		// arrived yet, so the wait comes first; the second codeRow call then reads the same row.
		await(() -> codeRow(t, tel, purpose) != null);
		return codeRow(t, tel, purpose).getString("code");
	}

	/**
	 * Linear scan that returns the first smsCodes row matching both telephone and purpose, or null
	 * when none does, so a code issued to the same number for another purpose is not picked up.
	 */
	private static JSONObject codeRow(StubServer t, String tel, String purpose) {
		JSONArray codes = t.table("smsCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.optJSONObject(i);
			if (tel.equals(c.optString("telephone")) && purpose.equals(c.optString("purpose"))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Clicks the parent of the value view, the row that holds it; the parent must be a View or the
	 * cast fails.
	 */
	private static void tapRowOf(Activity a, int valueId) {
		((View) a.findViewById(valueId).getParent()).performClick();
	}

	/** fills in the profile as a user does (name, gender wheel, date picker, city picked) and completes it: the screen it opens */
	static Intent completeProfile(UserInfoScreen info) throws Exception {
		type(info, com.melraro.patients.R.id.patients_info_name, "Wu Fang");
		tapRowOf(info, com.melraro.patients.R.id.patients_info_gender_value);
		((WheelView) info.findViewById(com.melraro.patients.R.id.patientsinfo_wheel_gender)).setCurrentItem(2);
		// Confirms the wheel; the main test expects wheel item 2 to be stored on the server as
		// gender "1".
		click(info, com.melraro.patients.R.id.patientsinfo_wheel_yes);
		tapRowOf(info, com.melraro.patients.R.id.patients_info_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 4 appears as month 05 in the birthday
		// text awaited below.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView birthday = (TextView) info.findViewById(com.melraro.patients.R.id.patients_info_birthday);
		await(() -> "1990-05-12".equals(birthday.getText().toString()));
		tapRowOf(info, com.melraro.patients.R.id.patients_info_address);
		Intent select = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivitySelectProvince.class.getName(), select.getComponent().getClassName());
		// Answers the province picker with both names and codes; the server ends up with the city
		// code, not the name.
		shadowOf(info).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("province", "上海市")
				.putExtra("provinceCode", "310000").putExtra("city", "上海市").putExtra("cityCode", "310100"));
		info.onClickComplete(null);
		// The screen is started only once the save request has answered; peek leaves the intent in
		// place for the get below.
		await(() -> shadowOf(info).peekNextStartedActivity() != null);
		return shadowOf(info).getNextStartedActivity();
	}

	private RegistScreen registScreen(LoginScreen login) throws Exception {
		click(login, R.id.login_tv_regist);
		return next(login, RegistScreen.class);
	}

	@Test
	public void registerThenCompleteProfileLeadsToMain() throws Exception {
		LoginScreen login = launch(LoginScreen.class, new Intent(app, LoginScreen.class));
		RegistScreen regist = registScreen(login);
		type(regist, R.id.regist_edit_tel, TEL);
		click(regist, R.id.regist_bt_code);
		String code = smsCode(server, TEL, "register");
		// The code button is disabled once the request succeeds, so this wait also ensures the
		// sent toast is already showing.
		await(() -> !regist.findViewById(R.id.regist_bt_code).isEnabled());
		assertEquals(regist.getString(R.string.msg_code_sent), toast());
		type(regist, R.id.regist_edit_code, code);
		type(regist, R.id.regist_edit_password, "abc123");
		type(regist, R.id.regist_edit_password2, "abc123");
		click(regist, R.id.regist_bt_submit);
		// Submitting goes through the server; the registration screen then finishes with RESULT_OK
		// and starts the profile screen.
		await(() -> shadowOf(regist).peekNextStartedActivity() != null);
		assertTrue(regist.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		// Results are not passed between launched activities here, so the registration result is
		// handed to the login screen, which then finishes as well.
		shadowOf(login).receiveResult(new Intent(login, RegistScreen.class), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		JSONObject user = server.find("users", "mobile", TEL);
		assertEquals("abc123", user.getString("password"));
		assertEquals("2", user.getString("utype"));
		assertEquals(user.getString("user_id"), MyApplication.loginUserId);
		// The token the app stored must map to the very same users row, so the login state comes
		// from this registration.
		assertSame(user, server.userForToken(ApplicationConstants.getInstant(app).getToken()));

		UserInfoScreen info = next(regist, UserInfoScreen.class);
		Intent main = completeProfile(info);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isNewRegister", false));
		assertTrue(info.isFinishing());
		assertEquals("Wu Fang", user.getString("realname"));
		assertEquals("Wu Fang", user.getString("nickname"));
		assertEquals("1", user.getString("gender"));
		assertEquals("1990-05-12", user.getString("birthday"));
		assertEquals("310100", user.getString("city"));
		// The app's cached user info is updated too, not only the server row.
		assertEquals("Wu Fang", ApplicationConstants.getInstant(app).getUserInfo().getRealName());
		launch(ActivityMain.class, main);
	}

	@Test
	public void registRefusesMismatchTakenNumberAndWrongCode() throws Exception {
		RegistScreen regist = registScreen(launch(LoginScreen.class, new Intent(app, LoginScreen.class)));
		type(regist, R.id.regist_edit_tel, TEL);
		type(regist, R.id.regist_edit_code, "000000");
		type(regist, R.id.regist_edit_password, "abc123");
		type(regist, R.id.regist_edit_password2, "abc124");
		// The passwords differ, so validation stops before any request and the dialog shows the
		// confirm message.
		click(regist, R.id.regist_bt_submit);
		assertEquals(regist.getString(R.string.validate_password_confirm),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString());

		type(regist, R.id.regist_edit_password2, "abc123");
		click(regist, R.id.regist_bt_submit);
		// With matching passwords the code is now checked by the server and refused, and no user
		// row is created.
		await(() -> "Wrong or expired verification code".equals(toast()));
		assertNull(server.find("users", "mobile", TEL));

		type(regist, R.id.regist_edit_tel, "13800000001");
		click(regist, R.id.regist_bt_code);
		// A number that is already registered is refused at the code step, and the button stays
		// enabled.
		await(() -> "This phone number is already registered".equals(toast()));
		assertTrue(regist.findViewById(R.id.regist_bt_code).isEnabled());
		assertFalse(regist.isFinishing());
	}

	@Test
	public void profileAsksForEachMissingField() throws Exception {
		// An existing user logs in so the profile screen has a session; each onClickComplete call
		// stops at the first missing field, in the order name, gender, birthday.
		login("13800000001", "123456");
		UserInfoScreen info = launch(UserInfoScreen.class, new Intent(app, UserInfoScreen.class));
		info.onClickComplete(null);
		assertEquals(info.getString(com.melraro.patients.R.string.validate_name), toast());
		type(info, com.melraro.patients.R.id.patients_info_name, "Wu Fang");
		info.onClickComplete(null);
		assertEquals(info.getString(com.melraro.patients.R.string.validate_gender), toast());
		tapRowOf(info, com.melraro.patients.R.id.patients_info_gender_value);
		((WheelView) info.findViewById(com.melraro.patients.R.id.patientsinfo_wheel_gender)).setCurrentItem(1);
		click(info, com.melraro.patients.R.id.patientsinfo_wheel_yes);
		info.onClickComplete(null);
		assertEquals(info.getString(com.melraro.patients.R.string.birthday), toast());
		// Lets pending work run, then checks that no screen was started and that the user's name
		// on the server is unchanged.
		await(() -> true);
		assertNull(shadowOf(info).peekNextStartedActivity());
		assertEquals("Li Lei", server.find("users", "user_id", "1001").getString("realname"));
	}
}
