/*
 * Tests the main activity that login opens, for the patient role and for the doctor role. Each
 * test logs in, clicks the tab radio buttons and checks which list is shown, then clicks the entry
 * views and reads the class of the activity each one starts. The patient test also presses back
 * and checks the "isInMain" preference flag across the activity's lifetime. The doctor test checks
 * which patient-only entries are hidden and that a row in the appointment tab opens a colleague's
 * page.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.patients.activity.MyCaseActivity;
import com.melraro.patients.activity.UserInfoUpdateScreen;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ActivityMain as login opens it: the three tabs, the entries of a main screen, the exit. */
public class MainScreenTest extends AppTest {

	/**
	 * A view counts as shown only if it exists and it and all its ancestors are visible, so an
	 * inactive tab's list reads false.
	 */
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/**
	 * Pops the next started intent from the activity's shadow, so each call consumes one start;
	 * calls must follow the clicks in order.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabsEntriesAndExit() throws Exception {
		Activity opened = login("13800000001", "123456");
		assertTrue(opened instanceof ActivityMain);
		ActivityMain main = (ActivityMain) opened;
		// The default passed is the opposite of the expected value, so the check passes only if
		// the main screen really wrote "0".
		assertEquals("0", SharedPreferencesUtil.getSharedPreferences(main, "isInMain", "1"));
		assertTrue(shown(main, R.id.message_listview));
		assertEquals(main.getString(R.string.messages), ((TextView) main.findViewById(R.id.navigate_bar_title)).getText().toString());
		// Each tab switch is checked both ways: the new tab's list appears and the previous one is
		// hidden.
		click(main, R.id.main_rb_contact);
		assertTrue(shown(main, R.id.addresslist_list));
		assertFalse(shown(main, R.id.message_listview));
		click(main, R.id.main_rb_appointment);
		assertTrue(shown(main, R.id.book_listview));
		assertFalse(shown(main, R.id.addresslist_list));
		click(main, R.id.main_rb_session);
		assertTrue(shown(main, R.id.message_listview));

		click(main, R.id.main_tv_consultation);
		assertEquals(ConsultationScreen.class.getName(), started(main));
		click(main, R.id.main_tv_case);
		assertEquals(MyCaseActivity.class.getName(), started(main));
		click(main, R.id.main_tv_profile);
		assertEquals(UserInfoUpdateScreen.class.getName(), started(main));

		// back leaves the app: every screen closes; out of the main screen for restartApp
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Finishing alone does not run onDestroy under Robolectric, so it is called explicitly;
		// the flag turns to "1" only then.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// Again the default is "0", so only a written "1" passes.
		assertEquals("1", SharedPreferencesUtil.getSharedPreferences(main, "isInMain", "0"));
	}

	/** doctor side: the same tabs, without the patient's case, profile and questionnaire entries */
	@Test
	public void doctorMain() throws Exception {
		asDoctor();
		ActivityMain main = (ActivityMain) login("13900000001", "123456");
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_case).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_profile).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_questionnaires).getVisibility());
		click(main, R.id.main_rb_contact);
		// The contact tab's doctor view is inflated later than the click, so the test waits for
		// the case-management row to exist before checking its visibility.
		await(() -> main.findViewById(R.id.fragment_contact_doctor_case_management_rl) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_contact_doctor_case_management_rl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.addresslist_rl_search).getVisibility());
		click(main, R.id.main_tv_consultation);
		assertEquals(ConsultationScreen.class.getName(), started(main));
		// the finder's rows open a colleague's page
		click(main, R.id.main_rb_appointment);
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.book_listview);
		// Waits for more than two rows so that position 1 is a real doctor row once the list has
		// loaded.
		await(() -> list.getAdapter().getCount() > 2);
		// Builds the row view from the adapter and clicks it directly, which runs the row's own
		// click listener rather than the list's item click.
		list.getAdapter().getView(1, null, list).performClick();
		android.content.Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDoctorInfo.class.getName(), page.getComponent().getClassName());
		// The started page must carry the colleague's user id as the "userId" extra.
		assertEquals("2001", page.getStringExtra("userId"));
	}
}
