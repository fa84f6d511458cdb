/*
 * Parses strings into int, long or double, returning -1 instead of throwing when the text is null,
 * empty or not a number.
 */
package com.melnevex.base.utils;

import android.text.TextUtils;

/**
 * 类型转换
 * 
 * 
 */
public class UtilsTypeConversion {

	/**
	 * int
	 * 
	 * @param value
	 * @return
	 */
	public static int parseInt(String value) {
		// -1 doubles as the error value, so a parsed "-1" cannot be told apart from a failure.
		int result = -1;

		if (!TextUtils.isEmpty(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * long
	 * 
	 * @param value
	 * @return
	 */
	public static long parseLong(String value) {
		long result = -1;

		if (!TextUtils.isEmpty(value)) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * double
	 * 
	 * @param value
	 * @return
	 */
	public static double parseDouble(String value) {
		double result = -1;

		if (!TextUtils.isEmpty(value)) {
			try {
				result = Double.parseDouble(value);
			} catch (Exception e) {
			}
		}

		return result;
	}

}
