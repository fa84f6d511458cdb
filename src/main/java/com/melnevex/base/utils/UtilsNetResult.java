/*
 * Parses a server response string into a NetResult. code, description and result are each copied
 * only when present and not JSON null. Empty or malformed input is logged, not thrown, and yields
 * a NetResult holding its constructor defaults.
 */
package com.melnevex.base.utils;

import android.content.Context;

import com.melnevex.base.model.NetResult;

import org.json.JSONObject;

public class UtilsNetResult {
	private static final String TAG = "UtilsNetResult";

	public static NetResult getNetResult(String jsonStr, Context context) {
		NetResult mNetResult = new NetResult();
		try {
			if (!UtilsString.isEmpty(jsonStr)) {
				JSONObject json = new JSONObject(jsonStr);

				if (!json.isNull("code")) {
					// A code that exists but is not numeric becomes -1.
					mNetResult.setCode(json.optInt("code", -1));
				}
				
				if (!json.isNull("description")) {
					mNetResult.setDescription(json.optString("description"));
				}
				
				if (!json.isNull("result")) {
					// opt keeps the raw value, which may be a JSONObject, JSONArray, string or
					// number, for the caller to convert.
					mNetResult.setResult(json.opt("result"));
				}
			}
		} catch (Exception e) {
			if (!UtilsString.isEmpty(e.toString())) {
				UtilsLog.e(TAG, "##-->>Exception:" + e.toString());
			}
		}

		return mNetResult;
	}
}
