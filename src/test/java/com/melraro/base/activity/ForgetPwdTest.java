/*
 * Runs the forgot-password flow from the login screen against the test server, then shows that the
 * old password fails and the new one works. The reset helper carries the number typed on the login
 * screen over to the reset screen. It fetches the SMS code the server issued for "reset" and
 * submits that code with the password typed twice. The code is kept in a field, so a later call
 * with reuse true types the same code without asking for another.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.widget.EditText;

import com.melraro.base.AppTest;
import com.melraro.base.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password (ForgetPwdScreen from the login screen), then login with the new password. */
public class ForgetPwdTest extends AppTest {
	private static final String TEL = "13800000002";
	/**
	 * Last SMS code fetched by reset; it stays null until a call with reuse false has run.
	 */
	private String code;

	/** from the login screen to a reset with the new password; asks for a new SMS code unless reuse */
	private ForgetPwdScreen reset(boolean reuse, String password) throws Exception {
		LoginScreen login = launch(LoginScreen.class, new Intent(app, LoginScreen.class));
		type(login, R.id.login_edit_tel, TEL);
		click(login, R.id.login_tv_forget);
		ForgetPwdScreen forget = next(login, ForgetPwdScreen.class);
		// The reset screen must open with the number already typed on the login screen.
		assertEquals(TEL, ((EditText) forget.findViewById(R.id.forget_edit_tel)).getText().toString());
		if (!reuse) {
			click(forget, R.id.forget_bt_code);
			code = RegistTest.smsCode(server, TEL, "reset");
		}
		type(forget, R.id.forget_edit_code, code);
		type(forget, R.id.forget_edit_password, password);
		type(forget, R.id.forget_edit_password2, password);
		click(forget, R.id.forget_bt_submit);
		return forget;
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		ForgetPwdScreen forget = reset(false, "new456");
		await(forget::isFinishing);
		assertEquals(forget.getString(R.string.msg_reset_password_success), toast());
		assertEquals("new456", server.find("users", "mobile", TEL).getString("password"));

		LoginScreen login = launch(LoginScreen.class, new Intent(app, LoginScreen.class));
		type(login, R.id.login_edit_tel, TEL);
		type(login, R.id.login_edit_password, "123456");
		click(login, R.id.login_bt_login);
		await(() -> "Wrong phone number or password".equals(toast()));
		// The old password is refused: the error toast shows and no next screen is started.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(login("13800000002", "new456") instanceof ActivityMain);
	}
}
