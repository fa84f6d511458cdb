package com.melnevex.base.utils;

import android.content.Context;

/**
 * Information about the installed app.
 */
public class UtilsAppInfo {

	/** versionCode of this package, 0 when it cannot be read */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
