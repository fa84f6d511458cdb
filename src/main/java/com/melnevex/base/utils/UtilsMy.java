/*
 * Reads typed values from org.json objects with fallbacks, and interprets server status strings.
 * Each getter returns the given default, or null for objects and arrays, when the object is null,
 * the key is empty, or the key is missing or holds JSON null. All getters except the string ones
 * catch exceptions and return the fallback.
 */
package com.melnevex.base.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsMy {

	/**
	 * get the network's return result
	 **/
	public static boolean getBoolean(String state) {
		if (!TextUtils.isEmpty(state)
				&& (state.equals("200") || state.equals("1"))) {
			return true;
		} else {
			return false;
		}
	}

	public static int getJSONInt(JSONObject json, String key, int defaultInt) {
		int resultInt = defaultInt;
		try {
			if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
				// optInt coerces the value: the string "12" gives 12, the number 3.7 gives 3, and
				// "abc" gives defaultInt.
				resultInt = json.optInt(key, defaultInt);
			}
		} catch (Exception e) {
			resultInt = defaultInt;
		}
		return resultInt;
	}

	public static long getJSONLong(JSONObject json, String key, long defaultLong) {
		long resultLong = defaultLong;
		try {
			if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
				resultLong = json.optLong(key, defaultLong);
			}
		} catch (Exception e) {
			resultLong = defaultLong;
		}
		return resultLong;
	}

	public static boolean getJSONBoolean(JSONObject json, String key,
			boolean defaultBoolean) {
		boolean resultBoolean = defaultBoolean;
		try {
			if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
				// optBoolean also accepts the strings "true" and "false" in any case; any other
				// value yields the default.
				resultBoolean = json.optBoolean(key, defaultBoolean);
			}
		} catch (Exception e) {
			resultBoolean = defaultBoolean;
		}
		return resultBoolean;
	}

	public static String JSONGetString(JSONObject json, String key,
			String defaultStr) {
		return getJSONString(json, key, defaultStr);
	}

	public static String getJSONString(JSONObject json, String key,
			String defaultStr) {
		String resultStr = defaultStr;
		if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
			// optString turns non-string values into text, so the number 5 becomes "5".
			resultStr = json.optString(key, defaultStr);
		}
		return resultStr;
	}

	/**
	 * Returns the value as a JSONObject, also parsing it when stored as a string.
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject resultJSONObject = null;
		try {
			if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
				resultJSONObject = json.optJSONObject(key);
				if (null == resultJSONObject) {
					// Handles an object sent as an escaped string: if the value is not already a
					// JSONObject, its text is parsed, and a parse failure lands in the catch and
					// returns null.
					String str = json.optString(key);
					if (!UtilsString.isEmpty(str)) {
						resultJSONObject = new JSONObject(str);
					}
				}
			}
		} catch (Exception e) {
			resultJSONObject = null;
		}
		return resultJSONObject;
	}

	/**
	 * Returns the value as a JSONArray, also parsing it when stored as a string.
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray resultJSONArray = null;
		try {
			if (null != json && !TextUtils.isEmpty(key) && !json.isNull(key)) {
				resultJSONArray = json.optJSONArray(key);
				if (null == resultJSONArray) {
					String str = json.optString(key);
					if (!UtilsString.isEmpty(str)) {
						// Arrays work the same way: the string "[1,2]" becomes a two-element
						// JSONArray.
						resultJSONArray = new JSONArray(str);
					}
				}
			}
		} catch (Exception e) {
			resultJSONArray = null;
		}
		return resultJSONArray;
	}
}
