/*
 * Thin wrappers over android.util.Log, stack-trace printing and System.out that do nothing unless
 * ConstBaseLibrary.isShowLog is true, so one flag silences all output. The flag is read on every
 * call, so changing it at runtime takes effect at once.
 */
package com.melnevex.base.utils;

import android.util.Log;

import com.melnevex.base.ConstBaseLibrary;

public class UtilsLog {

	public static void i(String tag, String content) {
		if (ConstBaseLibrary.isShowLog) {
			Log.i(tag, content);
		}
	}

	public static void e(String tag, String content) {
		if (ConstBaseLibrary.isShowLog) {
			Log.e(tag, content);
		}
	}

	public static void e(String tag, String content, Throwable error) {
		if (ConstBaseLibrary.isShowLog) {
			Log.e(tag, content, error);
		}
	}

	public static void w(String tag, String content) {
		if (ConstBaseLibrary.isShowLog) {
			Log.w(tag, content);
		}
	}

	public static void w(String tag, String content, Throwable error) {
		if (ConstBaseLibrary.isShowLog) {
			Log.w(tag, content, error);
		}
	}

	public static void d(String tag, String content) {
		if (ConstBaseLibrary.isShowLog) {
			Log.d(tag, content);
		}
	}

	public static void v(String tag, String content) {
		if (ConstBaseLibrary.isShowLog) {
			Log.v(tag, content);
		}
	}
	
	public static void e(Throwable e) {
		if (ConstBaseLibrary.isShowLog) {
			// Prints through Throwable.printStackTrace rather than Log, so no tag or level
			// applies.
			e.printStackTrace();
		}
	}
	
	public static void p(Object e) {
		if (ConstBaseLibrary.isShowLog) {
			// e must be non-null when logging is on, since toString is called on it.
			System.out.println(e.toString());
		}
	}
}
