package com.melraro.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/** Shows resId's text, or text when resId is 0. */
	public static void showToast(Context context, int resId, String text, boolean isLong) {
		String msg = resId != 0 ? context.getString(resId) : text;
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
