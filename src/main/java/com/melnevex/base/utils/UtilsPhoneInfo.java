/*
 * Reads network, telephony, hardware and memory details from system services, Build and Linux
 * files. The telephony and Wi-Fi getters catch any exception and turn it, like a null value, into
 * an empty string. getCpuInfo keeps whatever it read before a failure.
 */
package com.melnevex.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device information. Values the platform refuses come back as "".
 */
public class UtilsPhoneInfo {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** ConnectivityManager type of the active network, -1 when offline */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is present but not connected also gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getTypeName() : "";
	}

	/** IMEI, or the Android id where the IMEI may not be read */
	public static String getImei(Context context) {
		String imei = "";
		try {
			imei = tm(context).getDeviceId();
		} catch (Exception e) {
		}
		// When reading the IMEI throws or yields nothing, the Android id is used instead.
		if (UtilsString.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	public static String getICCID(Context context) {
		try {
			String s = tm(context).getSimSerialNumber();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String s = tm(context).getSubscriberId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getTel(Context context) {
		try {
			String s = tm(context).getLine1Number();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String s = wifi.getConnectionInfo().getMacAddress();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	/** [cpu model, max frequency in kHz] from /proc and /sys */
	public static String[] getCpuInfo() {
		String[] cpu = { "", "" };
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each matching line overwrites the previous one, so the last of these keys in the
				// file is kept.
				if (line.startsWith("Hardware") || line.startsWith("model name") || line.startsWith("Processor")) {
					// Keeps the text after the colon; a line without a colon is kept whole,
					// because indexOf gives -1.
					cpu[0] = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			br.close();
			br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			// An empty or missing file ends in the catch, which keeps the model already read and
			// leaves the frequency empty.
			cpu[1] = br.readLine().trim();
			br.close();
		} catch (Exception e) {
		}
		return cpu;
	}

	/** [total memory, available memory], formatted */
	public static String[] getTotalMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// Byte counts are turned into readable sizes by Formatter.
		return new String[] { Formatter.formatFileSize(context, mi.totalMem), Formatter.formatFileSize(context, mi.availMem) };
	}
}
