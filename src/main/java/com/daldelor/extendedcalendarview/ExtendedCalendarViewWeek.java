package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar as one week row, paged week by week.
 */
public class ExtendedCalendarViewWeek extends ExtendedCalendarView {

	public ExtendedCalendarViewWeek(Context context) {
		this(context, null);
	}

	public ExtendedCalendarViewWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarType(TYPE_WEEK);
	}
}
