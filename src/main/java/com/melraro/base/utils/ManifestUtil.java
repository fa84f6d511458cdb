/*
 * Reads values from the app's package data through the PackageManager. The application meta-data
 * bundle is fetched fresh on each call, and every lookup falls back to an empty or zero value
 * instead of throwing, so callers get "" or 0 when the package or key cannot be read.
 */
package com.melraro.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values from the manifest: application meta-data "CLIENT" ("1" doctor app, "0" patient app) and
 * "APP_TYPE" (int), activity meta-data by name, version code and launcher icon.
 */
public class ManifestUtil {

	/**
	 * Returns null when the lookup fails or the manifest has no application meta-data.
	 */
	private static Bundle appMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (Exception e) {
			return null;
		}
	}

	private static String value(Bundle bundle, String name) {
		Object v = bundle == null ? null : bundle.get(name);
		// String.valueOf turns meta-data stored as a number into text, so a "CLIENT" of 1 reads
		// back as "1".
		return v == null ? "" : String.valueOf(v);
	}

	public static String getClient(Context context) {
		return value(appMetaData(context), "CLIENT");
	}

	public static int getAppType(Context context) {
		Bundle bundle = appMetaData(context);
		// Bundle.getInt gives the default 0 both when the key is absent and when the value was
		// stored as a string.
		return bundle == null ? 0 : bundle.getInt("APP_TYPE", 0);
	}

	public static int getIcLauncher(Context context) {
		return context.getApplicationInfo().icon;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// 0 stands for an unreadable package.
			return 0;
		}
	}

	/** The activity's meta-data value of that name, "" when absent. */
	public static String getActivityMetaValue(Context context, ComponentName component, String name) {
		try {
			Bundle bundle = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA).metaData;
			return value(bundle, name);
		} catch (Exception e) {
			// Covers a component that is not in this package as well as one without meta-data.
			return "";
		}
	}
}
