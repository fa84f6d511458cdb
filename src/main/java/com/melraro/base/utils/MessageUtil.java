package com.melraro.base.utils;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.enums.NetResultCode;
import com.melraro.base.model.UserInfo;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server envelope {"code","stat","err","msg","data"} into a Message:
 * what 1 and obj = data (JSONObject, JSONArray or text) on success ("10000"), 3 and obj = msg
 * when the login has expired ("49010"), 150204 and obj = msg for that code, -1 and obj = msg for
 * other failures, 2 for an empty or unreadable reply.
 */
public class MessageUtil {

	public static final int WHAT_ERROR = 2;
	public static final int WHAT_LOGOUT = 3;
	public static final int WHAT_FAILED = -1;

	public static Message genMessage(String json, Context context) {
		Message message = new Message();
		message.what = WHAT_ERROR;
		if (TextUtils.isEmpty(json)) {
			return message;
		}
		try {
			JSONObject root = new JSONObject(json);
			String code = NetResultCode.getCode(root);
			NetResultCode type = NetResultCode.getType(code);
			if (type == NetResultCode.RESULT_SUCCESS) {
				message.what = NetResultCode.RESULT_SUCCESS.getValue();
				Object data = root.isNull("data") ? "" : root.get("data");
				message.obj = data instanceof JSONObject || data instanceof JSONArray ? data : data.toString();
			} else if (type == NetResultCode.RESULT_HR_UNAUTHORIZED) {
				message.what = WHAT_LOGOUT;
				message.obj = NetResultCode.getMsg(root);
			} else if ("150204".equals(code)) {
				message.what = 150204;
				message.obj = NetResultCode.getMsg(root);
			} else if (!TextUtils.isEmpty(code)) {
				message.what = WHAT_FAILED;
				message.obj = NetResultCode.getMsg(root);
			}
		} catch (JSONException e) {
			LogUtil.e("MessageUtil", "##-->>genMessage: " + e.toString());
		}
		return message;
	}

	/** The UserInfo bean written by UtilsJsonMapper.toLogJson, or null. */
	public static UserInfo jsonToUserInfo(JSONObject object, Context context) {
		if (object == null) {
			return null;
		}
		return JSONUtil.format(object.toString(), UserInfo.class);
	}

	/**
	 * Stores the logged-in user ({"userinfo":{..},"doctorinfo":{..}} or the user object itself,
	 * which may hold "doctorinfo") and makes it the current user.
	 */
	public static void parseUserInfo(JSONObject userInfo, Context context) throws JSONException {
		JSONObject user = userInfo.isNull("userinfo") ? userInfo : userInfo.getJSONObject("userinfo");
		JSONObject doctor = null;
		if (!userInfo.isNull("doctorinfo")) {
			doctor = userInfo.getJSONObject("doctorinfo");
		} else if (!user.isNull("doctorinfo")) {
			doctor = user.getJSONObject("doctorinfo");
		}
		MyApplication.loginUserId = user.getString("user_id");
		UtilsJsonUserInfo utilsJsonUserInfo = new UtilsJsonUserInfo(context);
		DaoUserInfo daoUserInfo = utilsJsonUserInfo.JSONToDaoUserInfo(user);
		DaoDoctorInfo daoDoctorInfo = doctor == null ? null : utilsJsonUserInfo.JSONToDaoDoctorInfo(doctor);
		UserInfo info = new JSONUtil(context).DaoUserInfoToUserInfo(daoUserInfo, daoDoctorInfo);
		ApplicationConstants.getInstant(context).setUserInfo(info);
	}
}
