/*
 * Tests the doctor list and its filters in two hosts: FragmentAppointment inside ActivityMain, and
 * BookScreen inside the patient's BottomMenuScreen. The helpers read the list names, answer the
 * hospital picker with a fixed hospital, pick an office from the two-wheel dialog, and type a name
 * into the edit dialog. Filters combine. Each one has its own clear icon, and a clear-all control
 * shows only while some filter is set. The expected names are checked in order after every change.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.application.Const;
import com.melraro.patients.activity.BookScreen;
import com.melraro.patients.activity.BottomMenuScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The doctor finder: FragmentAppointment in ActivityMain, BookScreen in the patient's BottomMenuScreen. */
public class DoctorFinderTest extends AppTest {

	/**
	 * Reads the book_listview rows between the header and footer positions, as the data rows only.
	 */
	private static List<String> names(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.book_listview);
		List<String> names = new ArrayList<>();
		ListAdapter ad = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < ad.getCount() - list.getFooterViewsCount(); i++)
			names.add(((TextView) ad.getView(i, null, list).findViewById(R.id.doctor_list_item_name)).getText().toString());
		return names;
	}

	private static void awaitNames(Activity a, String... expected) throws Exception {
		// Polls until the names match exactly and in order; with no expected names it waits for an
		// empty list.
		await(() -> names(a).equals(Arrays.asList(expected)));
	}

	/**
	 * Checks that the hospital button started the province selector with type "PROVINCE", then
	 * hands back hospitalCode "1" as that request's OK result.
	 */
	private static void hospital(Activity a, Intent request) {
		assertEquals(ActivitySelectProvince.class.getName(), request.getComponent().getClassName());
		assertEquals("PROVINCE", request.getStringExtra("type"));
		Intent result = new Intent().putExtra("hospitalCode", "1").putExtra("hospital", "Beijing Central Hospital");
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** office wheel of the hospital: first parent office, first child, then OK */
	private static void officeWheel(Activity a) throws Exception {
		click(a, R.id.doctor_all_rl_office);
		// The office dialog is built after a load, so the test waits until it exists, has its OK
		// button and is showing.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_yes) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel_two_a)).setCurrentItem(0);
		((WheelView) wheel.findViewById(R.id.wheel_two_b)).setCurrentItem(0);
		// Picks the first parent and first child office, then confirms; the dialog must close on
		// OK.
		wheel.findViewById(R.id.wheel_yes).performClick();
		assertFalse(wheel.isShowing());
	}

	private static void name(Activity a, String name) {
		// Opens the name dialog, types the name and presses OK to apply it as a filter.
		click(a, R.id.doctor_all_rl_name);
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.dialog_confirm_edit_et)).setText(name);
		edit.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
	}

	@Test
	public void pagedDoctorsAndFilters() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		click(main, R.id.main_rb_appointment);
		// The first page holds 10 doctors.
		await(() -> names(main).size() == 10);
		ListView list = (ListView) main.findViewById(R.id.book_listview);
		((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick(); // load more
		// The load-more control is the first child of the last adapter row; it brings the list to
		// 12.
		await(() -> names(main).size() == 12);
		View clearAll = main.findViewById(R.id.action_bar_right_tv);
		// The clear-all control stays hidden while no filter is set.
		assertEquals(View.GONE, clearAll.getVisibility());

		click(main, R.id.doctor_all_rl_hospital);
		hospital(main, shadowOf(main).getNextStartedActivity());
		awaitNames(main, "Dr. Wang", "Dr. Zhao", "Dr. Zhou");
		assertEquals(View.VISIBLE, clearAll.getVisibility());

		officeWheel(main);
		// The office shows as parent and child joined by a hyphen.
		assertEquals("Internal Medicine-Cardiology", ((TextView) main.findViewById(R.id.book_office)).getText().toString());
		awaitNames(main, "Dr. Zhao");

		click(main, R.id.doctor_all_iv_office);
		awaitNames(main, "Dr. Wang", "Dr. Zhao", "Dr. Zhou");
		// The lowercase part "zho" still matches Dr. Zhou.
		name(main, "zho");
		awaitNames(main, "Dr. Zhou");
		name(main, "Nobody");
		// An empty result shows the empty-list view instead of rows.
		await(() -> main.findViewById(R.id.doctor_all_rl_null).getVisibility() == View.VISIBLE);
		assertEquals(0, names(main).size());
		click(main, R.id.doctor_all_iv_name);
		awaitNames(main, "Dr. Wang", "Dr. Zhao", "Dr. Zhou");
		assertEquals(View.GONE, main.findViewById(R.id.doctor_all_rl_null).getVisibility());

		clearAll.performClick(); // every filter
		await(() -> names(main).size() == 10);
		// Clearing everything also empties the hospital text.
		assertEquals("", ((TextView) main.findViewById(R.id.book_hospital)).getText().toString());
		assertEquals(View.GONE, clearAll.getVisibility());
	}

	/** no hospital: the office comes from the faculty list, and doctors by faculty */
	@Test
	public void officeWithoutHospitalByFaculty() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		click(main, R.id.main_rb_appointment);
		await(() -> names(main).size() == 10);
		click(main, R.id.doctor_all_rl_office);
		// Without a hospital, the office button opens a plain list of faculties (4 entries)
		// instead of the wheels.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview) != null);
		ListView faculties = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		assertEquals(4, faculties.getAdapter().getCount());
		// Position 3, the last of the four, is Pediatrics; the office filter is then applied by
		// faculty.
		faculties.performItemClick(null, 3, 3); // Pediatrics
		awaitNames(main, "Dr. Wu");
		assertEquals("Pediatrics", ((TextView) main.findViewById(R.id.book_office)).getText().toString());
		name(main, "Zh");
		awaitNames(main); // by faculty and name: no Pediatrics doctor is called Zh...
		click(main, R.id.doctor_all_iv_office);
		// Dropping the office keeps the name filter, so the three doctors matching "Zh" remain.
		awaitNames(main, "Dr. Zhao", "Dr. Zhou", "Dr. Zheng");
	}

	/** Const.TYPE_MAIN_TAB_ACTIVITY 0: login opens the "main" meta-data screen, BottomMenuScreen hosting BookScreen */
	@Test
	public void bookScreenInBottomMenu() throws Exception {
		// The flag is static, so the finally block restores 1 and keeps the other tests on
		// ActivityMain.
		Const.TYPE_MAIN_TAB_ACTIVITY = 0;
		try {
			BottomMenuScreen menu = (BottomMenuScreen) login("13800000001", "123456");
			// the tab host's child, as the tab host builds it (Robolectric runs no child activities)
			ActivityController<BookScreen> c = Robolectric.buildActivity(BookScreen.class, new Intent(menu, BookScreen.class));
			// The parent is set before setup so BookScreen is created as the menu's child.
			shadowOf(c.get()).setParent(menu);
			BookScreen book = c.setup().get();
			await(() -> names(book).size() == 10);
			// The clear control belongs to the menu, not to BookScreen.
			View clear = menu.findViewById(com.melraro.patients.R.id.bottom_menu_tv_clear);
			assertEquals(View.GONE, clear.getVisibility());
			click(book, R.id.doctor_all_rl_hospital);
			hospital(book, shadowOf(book).getNextStartedActivity());
			awaitNames(book, "Dr. Wang", "Dr. Zhao", "Dr. Zhou");
			assertEquals(View.VISIBLE, clear.getVisibility());
			officeWheel(book);
			awaitNames(book, "Dr. Zhao");
			click(book, R.id.doctor_all_iv_hospital); // clears the office too
			await(() -> names(book).size() == 10);
			assertEquals("", ((TextView) book.findViewById(R.id.book_office)).getText().toString());
			name(book, "Nobody");
			await(() -> book.findViewById(R.id.doctor_all_rl_null).getVisibility() == View.VISIBLE);
			clear.performClick();
			await(() -> names(book).size() == 10);
			assertEquals(View.GONE, clear.getVisibility());
			// Back on BookScreen finishes it and the menu together.
			book.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			assertTrue(book.isFinishing() && menu.isFinishing()); // back leaves the app
		} finally {
			Const.TYPE_MAIN_TAB_ACTIVITY = 1;
		}
	}
}
