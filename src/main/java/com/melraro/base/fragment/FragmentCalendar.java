/*
 * Holds four calendar views (today, day, week and month) as child fragments in one container and
 * switches between them from a RadioGroup. Each child is created when it is first needed, added
 * under a tag, and then shown by a transaction that hides every other known child. A selected
 * child that already exists gets initEvent before it is shown. The static currentTab records which
 * view is active, and initEvent forwards to that child.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.melraro.base.R;
import com.melraro.base.utils.LogUtil;

public class FragmentCalendar extends Fragment {

	private static final String TAG = FragmentCalendar.class.getName();

	/**
	 * These tags let findFragmentByTag get back children that the child fragment manager restored
	 * after recreation.
	 */
	private static final String TAG_FRAGMENT_TODAY = "today";
	private static final String TAG_FRAGMENT_DAY = "day";
	private static final String TAG_FRAGMENT_WEEK = "week";
	private static final String TAG_FRAGMENT_MONTH = "month";
	private FragmentManager fragmentManager;
	private FragmentCalendarToday fragmentCalendarToday;
	private FragmentCalendarDay fragmentCalendarDay;
	private FragmentCalendarWeek fragmentCalendarWeek;
	private FragmentCalendarMonth fragmentCalendarMonth;

	public static long timeMillis0 = 0;
	public static long timeMillis1 = 0;
	public static long timeMillis2 = 0;
	public static long timeMillis3 = 0;
	/**
	 * 0 is today, 1 is day, 2 is week and 3 is month. The field is static, so every instance
	 * shares it, and initEvent switches on it.
	 */
	public static int currentTab = 0;

	private RadioGroup school_rg_option;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(TAG, "onCreate();");

		activity = FragmentCalendar.this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.e(TAG, "onCreateView();");
		View view = inflater.inflate(R.layout.fragment_phone, null);
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(View view) {
		school_rg_option = (RadioGroup) view.findViewById(R.id.school_rg_option);
	}

	private void initData() {

		// The child manager keeps the calendar fragments nested inside this fragment.
		fragmentManager = getChildFragmentManager();

		fragmentCalendarToday = (FragmentCalendarToday) fragmentManager
				.findFragmentByTag(TAG_FRAGMENT_TODAY);
		fragmentCalendarDay = (FragmentCalendarDay) fragmentManager
				.findFragmentByTag(TAG_FRAGMENT_DAY);
		fragmentCalendarWeek = (FragmentCalendarWeek) fragmentManager
				.findFragmentByTag(TAG_FRAGMENT_WEEK);
		fragmentCalendarMonth = (FragmentCalendarMonth) fragmentManager
				.findFragmentByTag(TAG_FRAGMENT_MONTH);

		// Only the today view is created at setup; the others wait until they are selected.
		// currentTab is reset to 0 only when today was not restored, so after a restore it keeps
		// its static value while today is shown.
		if (fragmentCalendarToday == null) {
			currentTab = 0;
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentCalendarToday = new FragmentCalendarToday();
			fragmentTransaction.add(R.id.school_rl_content,
					fragmentCalendarToday, TAG_FRAGMENT_TODAY);
			fragmentTransaction.commit();
		}

		replace(fragmentCalendarToday);
	}

	private void initListener() {
		school_rg_option
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Each branch sets currentTab, then looks up its child (today uses the
						// field), creates and adds the child if it is missing or else refreshes it
						// with initEvent, and finally calls replace. A newly added child does not
						// get initEvent.
						if (checkId == R.id.school_rb_today) {
							currentTab = 0;
							if (fragmentCalendarToday == null) {
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentCalendarToday = new FragmentCalendarToday();
								fragmentTransaction.add(R.id.school_rl_content,
										fragmentCalendarToday,
										TAG_FRAGMENT_TODAY);
								fragmentTransaction.commit();
							} else
								fragmentCalendarToday.initEvent();
							replace(fragmentCalendarToday);
						} else if (checkId == R.id.school_rb_day) {
							currentTab = 1;
							fragmentCalendarDay = (FragmentCalendarDay) fragmentManager
									.findFragmentByTag(TAG_FRAGMENT_DAY);

							if (fragmentCalendarDay == null) {
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentCalendarDay = new FragmentCalendarDay();
								fragmentTransaction.add(R.id.school_rl_content,
										fragmentCalendarDay, TAG_FRAGMENT_DAY);
								fragmentTransaction.commit();
							} else
								fragmentCalendarDay.initEvent();
							replace(fragmentCalendarDay);
						} else if (checkId == R.id.school_rb_week) {
							currentTab = 2;
							fragmentCalendarWeek = (FragmentCalendarWeek) fragmentManager
									.findFragmentByTag(TAG_FRAGMENT_WEEK);

							if (fragmentCalendarWeek == null) {
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentCalendarWeek = new FragmentCalendarWeek();
								fragmentTransaction.add(R.id.school_rl_content,
										fragmentCalendarWeek, TAG_FRAGMENT_WEEK);
								fragmentTransaction.commit();
							} else
								fragmentCalendarWeek.initEvent();
							replace(fragmentCalendarWeek);
						} else if (checkId == R.id.school_rb_month) {
							currentTab = 3;
							fragmentCalendarMonth = (FragmentCalendarMonth) fragmentManager
									.findFragmentByTag(TAG_FRAGMENT_MONTH);

							if (fragmentCalendarMonth == null) {
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentCalendarMonth = new FragmentCalendarMonth();
								fragmentTransaction.add(R.id.school_rl_content,
										fragmentCalendarMonth,TAG_FRAGMENT_MONTH);
								fragmentTransaction.commit();
							} else
								fragmentCalendarMonth.initEvent();

							replace(fragmentCalendarMonth);
						}
					}
				});
	}

	/**
	 * Uses one transaction to hide every child that is not null and then show the target. The
	 * target is hidden and then shown inside the same transaction, so it ends up visible. Example:
	 * choosing week when today and day exist hides today, day and week, and then shows week.
	 */
	private void replace(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (fragmentCalendarToday != null) {
			fragmentTransaction.hide(fragmentCalendarToday);
		}
		if (fragmentCalendarDay != null) {
			fragmentTransaction.hide(fragmentCalendarDay);
		}
		if (fragmentCalendarWeek != null) {
			fragmentTransaction.hide(fragmentCalendarWeek);
		}
		if (fragmentCalendarMonth != null) {
			fragmentTransaction.hide(fragmentCalendarMonth);
		}
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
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

	/**
	 * The child for currentTab must already exist, because the day, week and month fields are set
	 * only once that tab has been selected or found by its tag.
	 */
	public void initEvent() {
		switch (currentTab) {
		case 0:
			fragmentCalendarToday.initEvent();
			break;
		case 1:
			fragmentCalendarDay.initEvent();
			break;
		case 2:
			fragmentCalendarWeek.initEvent();
			break;
		case 3:
			fragmentCalendarMonth.initEvent();
			break;
		}
	}
}
