package com.melraro.base.application;

import android.app.Activity;

import com.melnevex.base.ConstBaseLibrary;
import com.melraro.base.R;

/**
 * App-wide switches, broadcast actions and small UI helpers.
 */
public class Const {

	/** 0: login by /member/login; 1: login by /auth/login with the device id. */
	public static int TYPE_LOGIN = 0;
	/** 0: open the activity named in the "main" meta-data; otherwise ActivityMain. */
	public static int TYPE_MAIN_TAB_ACTIVITY = 1;
	/** 0: a city leads on to the city list or the hospital list; 1: always the city list. */
	public static int TYPE_SELECT_CITY = 0;

	/** Pictures per row in the case image grids. */
	public static int caseImageRowNum = 3;
	/** Most pictures one case field holds. */
	public static int caseImageTotal = 6;

	public static final String ACTION_CACHE_SIZE = "com.melraro.action.CACHE_SIZE";
	/** Broadcast action, and the extra key carrying the removed user id. */
	public static final String ACTION_GROUP_MEMBERS_DELETE = "com.melraro.action.GROUP_MEMBERS_DELETE";

	/** Countdown pictures of the last 10 recording seconds, index = seconds left. */
	public static final int[] DRAWABLE_RECORD_TICK = { R.drawable.record_tick_0, R.drawable.record_tick_1,
			R.drawable.record_tick_2, R.drawable.record_tick_3, R.drawable.record_tick_4, R.drawable.record_tick_5,
			R.drawable.record_tick_6, R.drawable.record_tick_7, R.drawable.record_tick_8, R.drawable.record_tick_9,
			R.drawable.record_tick_10 };

	/** Reasons offered when reporting a group. */
	public static final int[] GROUP_REPORT_STRINGS = { R.string.group_report_reason_spam,
			R.string.group_report_reason_fraud, R.string.group_report_reason_porn,
			R.string.group_report_reason_illegal, R.string.group_report_reason_other };

	public static void overridePendingTransition(Activity activity) {
		ConstBaseLibrary.overridePendingTransition(activity);
	}

	public static void overridePendingTransitionFinish(Activity activity) {
		ConstBaseLibrary.overridePendingTransitionFinish(activity);
	}
}
