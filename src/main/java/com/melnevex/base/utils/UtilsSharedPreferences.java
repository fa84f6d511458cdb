/*
 * Stores string settings in one private SharedPreferences file that all five static helpers open
 * by the same name, so keys written by setSharedPreferences are the ones read, checked, removed or
 * cleared by the others.
 */
package com.melnevex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsSharedPreferences {

	/**
	 * 获取值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 */
	public static String getSharedPreferences(Context context, String key, String defValue) {
		// Mode 0 is Context.MODE_PRIVATE; every method must open the same file name or values
		// would land in separate files.
		SharedPreferences settings = context.getSharedPreferences("doctorHome", 0);
		String value = settings.getString(key, defValue);

		return value;
	}

	/**
	 * 设置值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static boolean setSharedPreferences(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("doctorHome", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);

		// commit() writes synchronously, and its boolean tells the caller whether the write
		// reached storage.
		return editor.commit();
	}

	/**
	 * 是否含有key
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("doctorHome", 0);
		return settings.contains(key);
	}

	/**
	 * 删除指定的数据
	 * 
	 * @param context
	 * @param key
	 */
	public static void remove(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("doctorHome", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		// The result of commit() is dropped here and in clear(), so the caller learns nothing
		// about the outcome of the write.
		editor.commit();
	}

	/**
	 * 清除所有数据
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences settings = context.getSharedPreferences("doctorHome", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
}
