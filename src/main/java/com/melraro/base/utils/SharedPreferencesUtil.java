package com.melraro.base.utils;

import android.content.Context;

import com.melnevex.base.utils.UtilsSharedPreferences;

/**
 * App preferences, kept in the same file ("doctorHome") as UtilsSharedPreferences.
 */
public class SharedPreferencesUtil extends UtilsSharedPreferences {

	/** Keys that belong to the logged-in user; dropped on logout. */
	private static final String[] LOGOUT_KEYS = { "userinfo", "userinfo_userId", "userinfo_nickName",
			"userinfo_head", "userinfo_province_title", "userinfo_city_title",
			"SHARED_PREFERENCES_GROUP_APPLY_NEW", "SHARED_PREFERENCES_GET_SURVEY_EXIST" };

	public static void removeLogout(Context context) {
		for (String key : LOGOUT_KEYS) {
			remove(context, key);
		}
	}
}
