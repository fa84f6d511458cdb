/*
 * Sends a badge-count broadcast that names this package and the given launcher activity class.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Number badge on the launcher icon, through the launchers' badge broadcast.
 */
public class AppShortCutUtil {

	public static void addNumShortCut(Context context, Class<?> launchClass, boolean isShowNum, String num,
			boolean isStroke) {
		int count = 0;
		try {
			// A hidden count, or a num that does not parse as an int, sends a count of 0.
			count = isShowNum ? Integer.parseInt(num) : 0;
		} catch (Exception e) {
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launchClass.getName());
		context.sendBroadcast(intent);
	}
}
