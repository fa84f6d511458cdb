/*
 * Picks the first screen to show and then finishes, so Back does not come back here. The main
 * screen needs auto login plus a stored token, user id, nickname and real name; any missing piece
 * leads to LoginScreen.
 */
package com.melraro.base.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.model.UserInfo;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.ManifestUtil;

/**
 * Launcher: a stored session with auto login goes straight to the main screen, anything else to
 * LoginScreen.
 */
public class SplashScreen extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Intent intent = null;
		// The flag is stored only while "auto login" is checked; LoginScreen clears it otherwise.
		boolean auto = getSharedPreferences(SHARE_USER_LOGIN_INFO, MODE_PRIVATE).getBoolean(SHARE_USER_LOGIN_AUTO, false);
		ApplicationConstants constants = ApplicationConstants.getInstant(this);
		UserInfo userInfo = constants.getUserInfo();
		if (auto && !TextUtils.isEmpty(constants.getToken()) && !TextUtils.isEmpty(MyApplication.loginUserId)
				&& !TextUtils.isEmpty(userInfo.getNickName()) && !TextUtils.isEmpty(userInfo.getRealName())) {
			try {
				// A non-zero TYPE_MAIN_TAB_ACTIVITY selects ActivityMain. Zero uses the class
				// named by the "main" meta-data entry declared on LoginScreen in the manifest.
				if (Const.TYPE_MAIN_TAB_ACTIVITY != 0) {
					intent = new Intent(this, ActivityMain.class);
				} else {
					intent = new Intent(this, Class.forName(ManifestUtil.getActivityMetaValue(this,
							new ComponentName(this, LoginScreen.class), "main")));
				}
				intent.putExtra("isUpdateVersion", true);
			} catch (ClassNotFoundException e) {
				intent = null;
			}
		}
		if (intent == null) {
			intent = new Intent(this, LoginScreen.class);
		}
		startActivity(intent);
		finish();
	}
}
