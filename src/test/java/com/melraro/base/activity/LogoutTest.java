/*
 * Tests what the login screen shows and how logout returns to it, driving real activities against
 * the stub server that AppTest holds in `server`. One test launches the login screen and reads the
 * upgrade dialog built from the server's version list. Another empties that list so no upgrade
 * dialog appears, logs in, calls doLogout and replays the started intent to see the message
 * arrive. The last revokes the token on the server so a later request forces a logout.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.application.ApplicationConstants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade check the login screen makes, and logout (MyApplication.doLogout) back to the login screen. */
public class LogoutTest extends AppTest {

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void loginScreenOffersTheNewerVersion() throws Exception {
		launch(LoginScreen.class, new Intent(app, LoginScreen.class));
		// The upgrade check answers asynchronously, so the test waits until a dialog with the
		// confirm title view exists before reading it.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(com.melnevex.base.R.id.base_dialog_confirm_title) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The title must end with the newest version the stub server offers; the message is that
		// version's release note.
		assertTrue(text(d, com.melnevex.base.R.id.base_dialog_confirm_title).endsWith("1.2"));
		assertEquals("New case records screen.", text(d, com.melnevex.base.R.id.base_dialog_confirm_message));
	}

	@Test
	public void logoutClearsTheSessionAndShowsLoginWithItsMessage() throws Exception {
		// With no versions on the server, no upgrade dialog opens, so the latest dialog after
		// relaunching the login screen is the logout one.
		server.state.put("appVersions", new JSONArray());
		login("13800000001", "123456");
		ApplicationConstants constants = ApplicationConstants.getInstant(app);
		// Login must have filled the stored login info first, otherwise the emptiness check after
		// logout would prove nothing.
		assertFalse(app.getSharedPreferences("user_login_info", 0).getAll().isEmpty());
		app.doLogout("Your account logged in on another device");
		// doLogout starts the login screen itself, so its intent is taken from the application's
		// shadow rather than from an activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginScreen.class.getName(), intent.getComponent().getClassName());
		assertTrue(TextUtils.isEmpty(constants.getToken()));
		assertTrue(TextUtils.isEmpty(constants.getUserInfo().getRealName()));
		assertTrue(app.getSharedPreferences("user_login_info", 0).getAll().isEmpty());

		// Relaunching with the same intent carries the logout message, which the login screen
		// shows in its own confirm dialog.
		launch(LoginScreen.class, intent);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.logout_dialog_title), text(d, R.id.confirm_title));
		assertEquals("Your account logged in on another device", text(d, R.id.confirm_message));
	}

	@Test
	public void anExpiredTokenLogsOut() throws Exception {
		login("13800000001", "123456");
		// After the server drops the token, the next authenticated request (the profile save) is
		// refused and triggers the logout.
		server.revokeToken(ApplicationConstants.getInstant(app).getToken());
		UserInfoScreen info = launch(UserInfoScreen.class, new Intent(app, UserInfoScreen.class));
		Intent next = RegistTest.completeProfile(info);
		assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("Please log in again", toast());
		assertTrue(TextUtils.isEmpty(ApplicationConstants.getInstant(app).getToken()));
		// The server still holds the old real name, so the refused profile update changed nothing.
		assertEquals("Li Lei", server.find("users", "user_id", "1001").getString("realname"));
	}
}
