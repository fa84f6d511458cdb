/*
 * Converts between date strings, Date, Calendar and epoch milliseconds. The SimpleDateFormat
 * patterns come from the caller or from the constants below. Most conversions fall back to the
 * current time instead of failing: an empty string, an unparseable string, a null Date or a null
 * Calendar yields "now". parseDateToDate formats and then reparses through parseStringToDate, so
 * every field the pattern leaves out is lost.
 */
package com.melnevex.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UtilsDate date data format Tools
 *
 */
public class UtilsDate {
	public final static String YMD = "yyyy-MM-dd";

	public final static String YMDHM = "yyyy-MM-dd HH:mm";

	public final static String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	public final static String HM = "HH:mm";

	private Context context;

	public UtilsDate(Context context) {
		this.context = context;
	}

	/**
	 * parse to Date type
	 */
	public Date parseStringToDate(String strDate, String format) {
		if (TextUtils.isEmpty(strDate)) {
			// Empty input gives the current time, not null, so callers cannot tell it apart from a
			// real parse.
			return new Date();
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure also yields the current time, after the stack trace is printed.
			date = new Date();
		}
		return date;
	}

	/**
	 * parse to String date type
	 */
	public String parseDateToString(Date date, String formart) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formart);
		String result = sdf.format(date);
		return result;
	}

	/**
	 * parse to Date date type
	 */
	public Date parseDateToDate(Date d, String format) {
		if (d == null) {
			return new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String strDate = sdf.format(d);
		// Reparsing with the same pattern truncates the value; with HM only hour and minute
		// survive, and the day falls back to the formatter's default epoch day.
		return parseStringToDate(strDate, format);
	}

	/**
	 * parse to long type
	 */
	public long parseStringToLong(String strDate) {
		SimpleDateFormat df = new SimpleDateFormat(YMDHMS);
		Date data = null;
		long longDate = 0;
		try {
			data = df.parse(strDate);
			longDate = data.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Here a parse failure returns 0, the epoch, rather than the current time that the other
		// methods use.
		return longDate;
	}

	/**
	 * parse to Calendar date type
	 */
	public Calendar parseDateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		return cal;
	}

	/**
	 * parse to Date type
	 */
	public Date parseCalendarToDate(Calendar cal) {
		Calendar cal0 = cal;
		if (cal == null) {
			// A null Calendar is replaced by a fresh one set to the current time.
			cal0 = Calendar.getInstance();
		}
		
		Date date = cal0.getTime();
		return date;
	}
	
	/**
	 * parse to Date type
	 */
	public Date parseLongToDate(Long long0) {

		// long0 must be non-null, because unboxing a null Long throws NullPointerException.
		return new Date(long0);
	}
}
