package com.melraro.base.fragment;

import java.util.Date;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.example.calendarview.CalendarController;
import com.example.calendarview.DayFragment;

/**
 * Base of the calendar tabs: the day view shown in containerViewId, the shown range
 * [startDate, endDate] and the selected time.
 */
public class FragmentCalendarBase extends Fragment implements CalendarController.EventHandler {

	protected Activity activity;
	protected int containerViewId;
	protected Fragment dayFrag;
	/** Days shown by the day view. */
	protected int type = 1;
	protected Date startDate;
	protected Date endDate;
	protected long timeMillis = System.currentTimeMillis();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	/** Shows the range [startDate, endDate] in the day view. */
	public void initEvent() {
		if (dayFrag instanceof DayFragment && startDate != null) {
			((DayFragment) dayFrag).setRange(startDate, endDate != null ? endDate : startDate);
		}
		if (activity != null) {
			CalendarController.getInstance(activity).eventsChanged();
		}
	}

	/** Moves the day views registered in the activity's controller to time. */
	protected void goTo(long time, int containerViewId) {
		this.containerViewId = containerViewId;
		if (activity != null) {
			CalendarController.getInstance(activity).goTo(time);
		}
	}

	@Override
	public void handleEvent(long time) {
	}

	@Override
	public void eventsChanged() {
	}
}
