package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar as a month grid, paged month by month.
 */
public class ExtendedCalendarViewMonth extends ExtendedCalendarView {

	public ExtendedCalendarViewMonth(Context context) {
		this(context, null);
	}

	public ExtendedCalendarViewMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarType(TYPE_MONTH);
	}
}
