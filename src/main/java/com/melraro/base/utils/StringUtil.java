package com.melraro.base.utils;

import java.util.ArrayList;

import com.melnevex.base.utils.UtilsString;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return UtilsString.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !UtilsString.isEmpty(s);
	}

	/** true when the text is usable: not null, not empty, not "null". */
	public static boolean checkStr(String s) {
		return !UtilsString.isEmpty(s);
	}

	/** Trims leading and trailing blanks (also full-width spaces); null gives "". */
	public static String format(String s) {
		if (s == null) {
			return "";
		}
		return s.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
	}

	/** Removes every blank (also full-width spaces). */
	public static String formatBlankSpace(String s) {
		if (s == null) {
			return "";
		}
		return s.replaceAll("[\\s\u3000]+", "");
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/** Splits a comma-joined text as written by arrayListToString. */
	public static ArrayList<String> stringToArrayList(String s) {
		ArrayList<String> list = new ArrayList<String>();
		if (UtilsString.isEmpty(s)) {
			return list;
		}
		for (String item : s.split(",")) {
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	public static String arrayListToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
