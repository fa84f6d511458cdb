/*
 * Returns the device IMEI through UtilsPhoneInfo.getImei.
 */
package com.melraro.base.utils;

import android.content.Context;

import com.melnevex.base.utils.UtilsPhoneInfo;

public class IMEIUtil {

	public static String getImei(Context context) {
		return UtilsPhoneInfo.getImei(context);
	}
}
