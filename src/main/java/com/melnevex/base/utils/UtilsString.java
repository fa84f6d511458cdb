/*
 * String checks and transforms that treat null and empty input as blank; countString keeps its
 * running total in a static field that each call resets before the recursive count.
 */
package com.melnevex.base.utils;

import android.text.TextUtils;

public class UtilsString {
	private static int counter = 0;

	/**
	 * 检查String是否有效（包含null）,似乎API自带了这个方法
	 * 
	 * @param string
	 * @return true表示空，或者null；false表示有效字符串
	 */
	public static boolean isEmpty(String string) {
		// The literal text "null" counts as empty too.
		if (TextUtils.isEmpty(string) || string.equals("null"))
			return true;
		return false;
	}

	public static boolean equals(String string, String what) {
		// Two empty or null strings compare as not equal, because an empty side short-circuits to
		// false.
		return TextUtils.isEmpty(string) || TextUtils.isEmpty(what) ? false : string.equals(what);
	}

	/**
	 * 去除String中的空格
	 * 
	 * @param string
	 * @return
	 */
	public static String replaceSpace(String string) {
		if (!TextUtils.isEmpty(string)) {
			return string.replace(" ", "");
		}
		return "";
	}

	/**
	 * 计算字符串的出现次数
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static int countString(String str1, String str2) {
		counter = 0;
		UtilsString.countStr(str1, str2);
		return counter;
	}

	private static int countStr(String str1, String str2) {
		if (str2.length() == 0) {
			return 0;
		}
		if ((str1.indexOf(str2)) != -1) {
			if ((str1.indexOf(str2)) != -1) {
				counter++;

				// The search resumes just past each match, so occurrences never overlap:
				// countString("aaaa", "aa") gives 2, and "a\nb\nc" with "\n" also gives 2.
				countStr(str1.substring(str1.indexOf(str2) + str2.length()), str2);
				return counter;
			}
		}
		return 0;
	}

}
