package com.melraro.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatetimeUtil {

	public static final String YMD = "yyyy-MM-dd";
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	/** "yyyy-MM-dd" of a DatePicker date (month 0-based). */
	public static String format(int year, int monthOfYear, int dayOfMonth) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
	}

	/** Parses "yyyy-MM-dd"; today when the text is not a date. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat(YMD, Locale.US).parse(date);
		} catch (Exception e) {
			return new Date();
		}
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; now when the text is not a date. */
	public static Date parseDate2(String date) {
		try {
			return new SimpleDateFormat(YMDHMS, Locale.US).parse(date);
		} catch (Exception e) {
			return new Date();
		}
	}

	public static String now() {
		return new SimpleDateFormat(YMDHMS, Locale.US).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" of the date, "" for null. */
	public static String parseDateToString(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(YMDHMS, Locale.US).format(date);
	}

	/** Re-formats a date text from one pattern to another; the input itself when it does not parse. */
	public static String parseDateStr(String date, String fromPattern, String toPattern) {
		try {
			Date d = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
			return new SimpleDateFormat(toPattern, Locale.US).format(d);
		} catch (Exception e) {
			return date == null ? "" : date;
		}
	}

	/** Whole years from the birthday ("yyyy-MM-dd") to today; 0 when unknown. */
	public static int getAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat(YMD, Locale.US).parse(birthday));
			Calendar today = Calendar.getInstance();
			int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			int m = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
			if (m < 0 || (m == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 00:00:00.000 of the first day of the month that holds millis. */
	public static long getFirstDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 23:59:59.999 of the last day of the month that holds millis. */
	public static long getLastDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getFirstDay(millis));
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() - 1;
	}
}
