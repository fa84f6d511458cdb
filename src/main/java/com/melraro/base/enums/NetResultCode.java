/*
 * Turns server reply codes into enum values and pulls the code and message strings out of a JSON
 * reply. For each, it checks a primary key and then an alternate key. Null input, a missing key or
 * a failed read gives an empty string, or RESULT_UNKNOWN when classifying a code.
 */
package com.melraro.base.enums;

import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;

import org.json.JSONObject;

public enum NetResultCode {
	RESULT_UNKNOWN(-1), RESULT_SUCCESS(1),RESULT_HR_UNAUTHORIZED(49010);
	private static final String[] RESULT_CODES = new String[] { "code",
			"err_code" };
	private static final String[] RESULT_MSG_CODES = new String[] { "msg",
			"err_msg" };
	private static final String[] RESULT_SUCCESS_VALUES = new String[] {
			"005-00-01-00000", "10000" };
	private int type;

	NetResultCode(int type) {
		this.type = type;
	}

	public int getValue() {
		return type;
	}

	/**
	 * A null or empty code gives RESULT_UNKNOWN. A code equal to either listed success string
	 * gives RESULT_SUCCESS, and "49010" gives RESULT_HR_UNAUTHORIZED. Any other string, including
	 * "1" or "-1", gives RESULT_UNKNOWN.
	 */
	public static NetResultCode getType(String code) {
		if (!TextUtils.isEmpty(code)) {
			for (int i = 0; i < RESULT_SUCCESS_VALUES.length; i++) {
				if (code.equals(RESULT_SUCCESS_VALUES[i]))
					return RESULT_SUCCESS;
			}
			if (code.equals("49010"))
				return RESULT_HR_UNAUTHORIZED;
		}
		return RESULT_UNKNOWN;
	}

	/**
	 * Checks "code" first and then "err_code". The first key that is present and not JSON null
	 * wins, even when its value is empty. Null input, no such key or an exception gives "".
	 */
	public static String getCode(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				for (int i = 0; i < RESULT_CODES.length; i++) {
					if (!jsonObject.isNull(RESULT_CODES[i])) {
						return UtilsMy
								.JSONGetString(jsonObject, RESULT_CODES[i], "");
					}
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Uses the same lookup as getCode, with "msg" first and then "err_msg".
	 */
	public static String getMsg(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				for (int i = 0; i < RESULT_MSG_CODES.length; i++) {
					if (!jsonObject.isNull(RESULT_MSG_CODES[i])) {
						return UtilsMy
								.JSONGetString(jsonObject, RESULT_MSG_CODES[i], "");
					}
				}
			} catch (Exception e) {
			}
		}
		return "";
	}
}
