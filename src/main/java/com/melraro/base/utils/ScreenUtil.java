/*
 * Reads the display size and converts dp to pixels from the current display metrics.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 rounds: 3dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dp * dm.density + 0.5f);
	}
}
