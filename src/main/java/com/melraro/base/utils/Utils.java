/*
 * Small helpers driven by an injected Context: the app download URL, a localized gender label and
 * an image-extension test.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melraro.base.R;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.ui.activity.MyApplication;

public class Utils {
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }
    /**
     * 返回最新版本地址
     */
    public String getDownloadUrl() {
        // A stored URL wins. Only when it is empty is one built from the upgrade base plus an APK
        // name chosen by the doctor flag, e.g. UPGRADE_APK_URL + "doctor.apk".
        String url = SharedPreferencesUtil.getSharedPreferences(context, "DOWNLOAD_APK_URL", "");
        if (TextUtils.isEmpty(url)) {
            String apkName;
            if (MyApplication.isDoctor) {
                apkName = "doctor.apk";
            } else {
                apkName = "patients.apk";
            }

            url = ServiceConstants.UPGRADE_APK_URL + apkName;
        }
        return url;
    }

    public String getGender(String gender) {
        String result = "";
        if (TextUtils.isEmpty(gender)) {
            return result;
        }
        // Both short and long codes are accepted: "1" or "100" gives the male string, "2" or "200"
        // the female string, and any other value gives "".
        if (gender.equals("1")  || gender.equals("100")) {
            result = context.getString(R.string.male);
        } else if (gender.equals("2")  || gender.equals("200")) {
            result = context.getString(R.string.female);
        } else {
            result = "";
        }
        return result;
    }

    public boolean isImage(String fileString){
        boolean result = false;
        if (TextUtils.isEmpty(fileString)) {
            return false;
        }
        // Matching is on fully lower-case or fully upper-case suffixes only, so "a.jpg" passes but
        // "a.Jpg" returns false.
        if(fileString.endsWith(".jpg") || fileString.endsWith(".JPG")  ||  fileString.endsWith(".JPEG") || fileString.endsWith(".jpeg")
                || fileString.endsWith(".png") || fileString.endsWith(".PNG")) {
            result = true;
        }
        return result;
    }
}
