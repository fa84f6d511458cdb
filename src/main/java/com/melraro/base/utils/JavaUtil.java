package com.melraro.base.utils;

public class JavaUtil {

	/** true when s holds something other than blanks. */
	public static boolean notNullOrBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
