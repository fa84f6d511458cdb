/*
 * Builds a new map of request headers on each call from the session token, app and OS versions,
 * device and network info, package name and logged-in user id.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.os.Build;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.jpush.ExampleUtil;

import java.util.HashMap;
import java.util.Map;

public class UtilsHttpHeaders {
    public static Map<String,String> getHeaders(Context mContext) {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("token",ApplicationConstants.getInstant(mContext).getToken());
        // Appending "" converts non-string values to their text form for the map.
        headers.put("version",MyApplication.version + "");
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("source", "10");
        headers.put("client", MyApplication.APP_TYPE + "");//APP_TYPE
        headers.put("imei", ExampleUtil.getImei(mContext, ""));
        headers.put("network", ExampleUtil.getNetworkType(mContext) + "");
        headers.put("channelid", MyApplication.packageName); // packageName
        headers.put("uid", MyApplication.loginUserId);

        return headers;
    }
}
