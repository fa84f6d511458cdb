/*
 * Shows a today screen: an ExtendedCalendarView switched to week mode, plus a DayFragment in the
 * cal_frame_today child container that starts at the current time. onCreate gets the shared
 * CalendarController, and onCreateView sets up the calendar, points its callbacks here and calls
 * initData to add and register the child fragment. A picked date goes through change, which sets
 * the inherited range to that one moment and runs initEvent and goTo; changeWeek only records the
 * time in FragmentCalendar's static per-tab slot.
 */
package com.melraro.base.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.calendarview.CalendarController;
import com.example.calendarview.DayFragment;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;
import com.melraro.base.R;
import com.melraro.base.utils.LogUtil;

import java.util.Date;

/**
 * 今日
 *
 */
public class FragmentCalendarToday extends FragmentCalendarBase implements ExtendedCalendarView.CalendarHandler, ExtendedCalendarView.CalendarHandlerWeek {
    private static final String TAG = "FragmentCalendarToday";

    private CalendarController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate();");
        // Must be set before onCreateView, since initData registers on this controller.
        mController = CalendarController.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.e(TAG, "onCreateView();");
        // The inflater gets a null parent, so layout parameters on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_calendar_today, null);
        ExtendedCalendarView calendar = (ExtendedCalendarView) view.findViewById(R.id.calendar);
        // The view is put into week mode before the handlers are attached and before the view is
        // returned.
        calendar.setCalendarType(ExtendedCalendarView.TYPE_WEEK);
        calendar.setCalendarHandler(this);
        calendar.setCalendarHandlerWeek(this);
        // Runs last, after the calendar is configured, so the child fragment exists before the
        // view goes to the caller.
        initData();
        return view;
    }

    private void initData() {
        containerViewId = R.id.cal_frame_today;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Add our initial fragment
        dayFrag = new DayFragment(System.currentTimeMillis(),type);
        // replace removes any fragment already in the container; the transaction is added to the
        // child back stack and runs after commit schedules it.
        ft.replace(R.id.cal_frame_today, dayFrag).addToBackStack(null).commit();
        // The cast throws ClassCastException if DayFragment is not a
        // CalendarController.EventHandler; the handler is keyed by the container id.
        mController.registerEventHandler(R.id.cal_frame_today, (CalendarController.EventHandler) dayFrag);
        mController.registerFirstEventHandler(0, this);
        initEvent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.e(TAG, "onActivityCreated();");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.e(TAG, "onStart();");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume();");

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause();");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e(TAG, "onStop();");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy();");
    }

    @Override
    public void changeWeek(long time) {
        // Only tabs 0 to 3 have a slot; any other currentTab value changes nothing. With
        // currentTab 3, time t goes to timeMillis3.
        if (FragmentCalendar.currentTab == 0) {
            FragmentCalendar.timeMillis0 = time;
        } else if (FragmentCalendar.currentTab == 1) {
            FragmentCalendar.timeMillis1 = time;

        } else if (FragmentCalendar.currentTab == 2) {
            FragmentCalendar.timeMillis2 = time;
        } else if (FragmentCalendar.currentTab == 3) {
            FragmentCalendar.timeMillis3 = time;
        }
    }

    @Override
    public void change(long time) {
        containerViewId = R.id.cal_frame_today;

        startDate = new Date(time);
        // The range is one moment, with start and end the same Date object; both are set before
        // initEvent and goTo read the inherited fields.
        endDate = startDate;
        initEvent();
        goTo(time, containerViewId);
        // Saved after goTo has been called with the same time.
        this.timeMillis = time;
    }
}
