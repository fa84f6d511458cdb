/*
 * Static helpers that read the current Resources' DisplayMetrics and Configuration. They report
 * screen size in pixels and inches, convert between dp and px, classify large screens and look up
 * the status bar height. Each call reads the values afresh, so results follow the current
 * configuration.
 */
package com.melnevex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversion.
 */
public class UtilsScreen {

	/** screen width in px */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** screen height in px */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest whole pixel for non-negative input:
		// 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** diagonal in inches */
	public static double getScreenPhysicalSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Each side in inches comes from the physical dots per inch on its axis, and the
		// hypotenuse gives the diagonal: 1080 px / 400 dpi = 2.7 in and 1920 / 400 = 4.8 in give
		// about 5.5 in.
		double x = dm.widthPixels / (double) dm.xdpi;
		double y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; the large and xlarge constants sort above small
		// and normal, so both count as tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looks up the platform dimen by name and returns 0 when no such resource exists.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
