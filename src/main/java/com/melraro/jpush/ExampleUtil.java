/*
 * Reads device facts through Android system services and falls back instead of throwing: a device
 * id, the active network's type, whether this app's process is in front, and the version name.
 */
package com.melraro.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Device helpers used with the push service: device id, network type, foreground test, version.
 */
public class ExampleUtil {

	/**
	 * IMEI when readable, else the Android id, else the given default.
	 */
	public static String getImei(Context context, String imei) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a missing phone permission, leaves id null, so the
			// Android id is tried next.
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		return TextUtils.isEmpty(id) ? imei : id;
	}

	/**
	 * ConnectivityManager type of the active network, -1 when offline.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected also gives -1.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process named like the package counts; if no process has that name, the
			// result is false.
			if (p.processName != null && p.processName.equals(context.getPackageName())) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static String GetVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
