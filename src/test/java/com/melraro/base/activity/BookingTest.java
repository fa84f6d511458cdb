/*
 * Drives the booking screens against the test server and checks both what each screen shows and
 * the rows the server tables hold afterwards. A patient reaches a doctor's calendar, picks a free
 * time and pays; the list of bookings loads page by page and refreshes; and the detail of a
 * booking offers different actions by status and by role: cancel, reject, agree, move, deposit and
 * call. The private helpers chain the screens. list logs in and returns the loaded booking list,
 * open taps a row and returns its detail once a given control shows, and pickTime taps a free
 * time, confirms it, and returns the detail the calendar started as it finishes.
 */
package com.melraro.base.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldelor.extendedcalendarview.ExtendedCalendarView;
import com.melraro.base.R;
import com.melraro.base.fragment.FragmentCalendar;
import com.melraro.base.fragment.FragmentCalendarMonth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bookings: a free time picked on the doctor's calendar, the paged list, the detail's actions by status and role. */
public class BookingTest extends ConsultTest {

	/** the calendar screen: its calendar tabs, and its free times; picking one books (or moves) it */
	private BookDetailScreen pickTime(DoctorCalendar calendar, int index, String time) throws Exception {
		ListView times = (ListView) calendar.findViewById(R.id.doctor_calendar_list);
		// The free times arrive asynchronously, so no row is read before the list has any.
		await(() -> rows(times) > 0);
		// Checking the label first ties the index to a known slot, so a shifted list fails here
		// instead of booking a different time.
		assertEquals(time, ((android.widget.TextView) row(times, index).findViewById(R.id.item_name)).getText().toString());
		clickRow(times, index);
		// Nothing is booked until the confirmation is accepted.
		confirm();
		await(() -> shadowOf(calendar).peekNextStartedActivity() != null);
		// The calendar must both start the detail and finish itself; the detail is then taken from
		// the intent it started.
		assertTrue(calendar.isFinishing());
		return next(calendar, BookDetailScreen.class);
	}

	/**
	 * Logs in with the given mobile, taps the booking entry of the consultation menu and returns
	 * the list only after its first page has rows, which later row counts rely on.
	 */
	private ListView list(String mobile) throws Exception {
		ConsultationScreen menu = menu(mobile);
		click(menu, R.id.consultation_layout_book);
		BookListScreen screen = next(menu, BookListScreen.class);
		ListView list = (ListView) screen.findViewById(R.id.order_listview);
		await(() -> rows(list) > 0);
		return list;
	}

	/**
	 * The list's context is the activity that starts the detail; shownId is a control that appears
	 * only once the detail's data has loaded, so the returned detail is ready to check.
	 */
	private BookDetailScreen open(ListView list, int index, int shownId) throws Exception {
		clickRow(list, index);
		BookDetailScreen detail = next((android.app.Activity) list.getContext(), BookDetailScreen.class);
		await(() -> shown(detail, shownId));
		settle();
		return detail;
	}

	@Test
	public void bookFreeTimeLinkCaseAndPay() throws Exception {
		login("13800000001", "123456");
		// Doctor 2002's page is launched directly with the doctorId extra, and its phone row is
		// what leads to the calendar.
		DoctorInfoScreen doctor = launch(DoctorInfoScreen.class, new Intent(app, DoctorInfoScreen.class).putExtra("doctorId", "2002"));
		await(() -> shown(doctor, R.id.doctorinfo_rl_phone));
		settle();
		click(doctor, R.id.doctorinfo_rl_phone);
		DoctorCalendar calendar = next(doctor, DoctorCalendar.class);
		assertTrue(text(calendar, R.id.doctor_calendar_name).startsWith("Dr. Zhao"));
		// The calendar content is a FragmentCalendar whose child fragment manager holds the tabs,
		// tagged today and month.
		Fragment tabs = calendar.getFragmentManager().findFragmentById(R.id.doctor_calendar_content);
		assertTrue(tabs instanceof FragmentCalendar);
		ExtendedCalendarView today = (ExtendedCalendarView) tabs.getView().findViewById(R.id.calendar);
		assertNotNull(today);
		click(calendar, R.id.school_rb_month);
		// The month fragment is added asynchronously after the radio button, and both tabs stay
		// added afterwards, with only month visible.
		await(() -> tabs.getChildFragmentManager().findFragmentByTag("month") instanceof FragmentCalendarMonth);
		Fragment monthTab = tabs.getChildFragmentManager().findFragmentByTag("month");
		assertTrue(monthTab.isVisible() && !tabs.getChildFragmentManager().findFragmentByTag("today").isVisible());
		// a tap on a day of the month grid shows that month's days below it
		View month = monthTab.getView().findViewById(R.id.calendar);
		// A zero width means the grid is not laid out yet, and a touch would hit nothing.
		await(() -> month.getWidth() > 0);
		// The y offset is written in dp and scaled by density into pixels, with x at the grid's
		// middle; a down and an up at the same point and time make one tap.
		float d = app.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, month.getWidth() / 2f, (44 + 28 + 60) * d, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, month.getWidth() / 2f, (44 + 28 + 60) * d, 0));
		// The month fragment's own child in cal_frame_month is itself the list of days, and at
		// least 28 rows means a whole month has loaded.
		ListView days = (ListView) monthTab.getChildFragmentManager().findFragmentById(R.id.cal_frame_month).getView();
		await(() -> days.getCount() >= 28);

		// After confirming slot 0, the server holds a new booking 6 linked to event 11, with
		// status 0.
		BookDetailScreen detail = pickTime(calendar, 0, "2027-01-11 09:30-10:00");
		JSONObject book = row("books", "book_id", "6");
		assertEquals("0", book.getString("book_status"));
		assertEquals("6", row("events", "event_id", "11").getString("book_id"));
		await(() -> shown(detail, R.id.bookdetail_pay));
		settle();
		// Amount and balance are compared through the same format strings the detail uses, so in
		// effect only the numbers 40.00 and 200.00 are checked.
		assertEquals(app.getString(R.string.msg_doctorinfo_order_amount, "40.00"), text(detail, R.id.bookdetail_amount));
		assertEquals(app.getString(R.string.msg_order_account, "200.00"), text(detail, R.id.bookdetail_account_label));

		click(detail, R.id.bookdetail_linkcase);
		// Picking the first offered case adds exactly one row to the detail's case list.
		pickCase(detail, 0);
		assertEquals(1, rows((ListView) detail.findViewById(R.id.bookdetail_caselist)));
		type(detail, R.id.bookdetail_content_edit, "Chest pain when climbing stairs");
		// Paying stores the typed content and the linked case on booking 6 before the payment
		// screen starts, as the checks after the intent show.
		click(detail, R.id.bookdetail_pay);
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConsultationPaymentScreen.class.getName(), pay.getComponent().getClassName());
		// The payment screen receives type 2, the booking id and the amount, all as strings.
		assertEquals("2", pay.getStringExtra("type"));
		assertEquals("6", pay.getStringExtra("bookId"));
		assertEquals("40.00", pay.getStringExtra("amount"));
		assertEquals("Chest pain when climbing stairs", book.getString("content"));
		assertEquals(1, book.getJSONArray("case").length());
	}

	@Test
	public void listPagesAndRefreshes() throws Exception {
		// Eleven copies of booking 5, ids 6 to 16 with status 7, are added while holding the
		// server's lock, so the table is not read while half filled.
		synchronized (server) {
			for (int i = 6; i <= 16; i++) {
				// Booking 5 is copied through its JSON text, so each copy is a separate object and
				// changing its id leaves booking 5 unchanged.
				server.table("books").put(new JSONObject(row("books", "book_id", "5").toString()).put("book_id", String.valueOf(i)).put("book_status", "7"));
			}
		}
		ListView list = list("13800000001");
		// The first page has 10 rows and starts with one of the added bookings.
		assertEquals(10, rows(list));
		assertEquals(app.getString(R.string.msg_order_state_expired), rowText(list, 0, R.id.consultation_status));
		// The last adapter item is the footer row, and its first child is the load-more view.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Loading more brings the remaining 4 rows, 14 in all, and with nothing left the footer
		// hides.
		await(() -> rows(list) == 14);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(app.getString(R.string.msg_order_state_booking_success), rowText(list, 12, R.id.consultation_status));
		assertEquals(app.getString(R.string.msg_order_state_to_be_paid), rowText(list, 13, R.id.consultation_status));

		// back to the top, pull down and let go: page 1 again
		list.scrollListBy(-2000);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, a move of 900 pixels and an up, 50 ms apart, make the pull; the reload
		// shows page 1 and the footer again.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
		await(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// more again, then a detail that changed its booking: the list reloads from page 1, without repeats
		footer.performClick();
		await(() -> rows(list) == 14);
		BookListScreen screen = (BookListScreen) list.getContext();
		// Row 13 opens booking 1, and the RESULT_OK coming back from its detail is what triggers
		// the reload.
		clickRow(list, 13);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("bookId"));
		shadowOf(screen).receiveResult(detail, android.app.Activity.RESULT_OK, null);
		await(() -> rows(list) == 10);
	}

	@Test
	public void patientCancelsPaidBookingThenDeletes() throws Exception {
		ListView list = list("13800000002");
		// For this patient, row 1 is booking 2, whose detail shows cancel but not agree.
		assertEquals(app.getString(R.string.msg_order_state_to_identify_doctor), rowText(list, 1, R.id.consultation_status));
		BookDetailScreen detail = open(list, 1, R.id.bookdetail_cancel);
		assertFalse(shown(detail, R.id.bookdetail_agree));
		// Cancelling sets booking 2's status to 6, brings the balance of user 1002 to 100.00 and
		// frees event 4 by emptying its book_id.
		click(detail, R.id.bookdetail_cancel);
		confirm();
		await(() -> shown(detail, R.id.bookdetail_delete));
		assertEquals("6", field("books", "2", "book_status"));
		assertEquals("100.00", row("balances", "user_id", "1002").getString("balance"));
		assertEquals("", row("events", "event_id", "4").getString("book_id"));
		assertEquals(app.getString(R.string.msg_order_user_cancel1), text(detail, R.id.bookdetail_notice));
		// Deleting keeps the server row but sets user_del to 1, and the detail finishes with
		// RESULT_OK for the list.
		click(detail, R.id.bookdetail_delete);
		confirm();
		await(detail::isFinishing);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("1", field("books", "2", "user_del"));
	}

	@Test
	public void patientRejectsMovedBooking() throws Exception {
		ListView list = list("13800000002");
		assertEquals(app.getString(R.string.msg_order_state_to_be_processed), rowText(list, 0, R.id.consultation_status));
		// Row 0 is booking 4, whose detail offers agree and reject next to the doctor-modify view.
		BookDetailScreen detail = open(list, 0, R.id.bookdetail_reject);
		assertTrue(shown(detail, R.id.bookdetail_agree));
		assertTrue(shown(detail, R.id.bookdetail_doctor_modify));
		// Rejecting sets status 5 and brings the balance of user 1002 to 90.00.
		click(detail, R.id.bookdetail_reject);
		confirm();
		await(() -> shown(detail, R.id.bookdetail_delete));
		assertEquals("5", field("books", "4", "book_status"));
		assertEquals("90.00", row("balances", "user_id", "1002").getString("balance"));
		assertEquals(app.getString(R.string.msg_order_doctor_rejust2), text(detail, R.id.bookdetail_notice));
		// Once back on the list, row 0 changes to denied only after the list reloads, hence the
		// wait.
		back((android.app.Activity) list.getContext(), detail);
		await(() -> app.getString(R.string.msg_order_state_denied).equals(rowText(list, 0, R.id.consultation_status)));
	}

	@Test
	public void bookedShowsCodePlaysRecordsAndCalls() throws Exception {
		synchronized (server) {
			// A second record is appended to booking 3 while holding the server lock, so the
			// detail has two records.
			row("books", "book_id", "3").getJSONArray("record").put(new JSONObject().put("id", "2").put("record_file", "/files/book-record.wav").put("time", "2"));
		}
		ListView list = list("13800000001");
		// Row 1 is booking 3; its verify code 3827 and booking number 3 are checked through the
		// app's format strings.
		BookDetailScreen detail = open(list, 1, R.id.book_bottom_verify);
		assertEquals(app.getString(R.string.msg_book_verify, "3827"), text(detail, R.id.book_bottom_verify));
		assertEquals(app.getString(R.string.msg_book_bookno, "3"), text(detail, R.id.book_bottom_bookno));
		assertFalse(shown(detail, R.id.bookdetail_doctor_modify));

		String url = server.url() + "/files/book-record.wav";
		// Robolectric's media player plays only sources registered beforehand, here the exact
		// record url as a 2000 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ViewGroup records = (ViewGroup) detail.findViewById(R.id.record_viewgroup);
		assertTrue(records.isShown());
		assertEquals(2, records.getChildCount());
		ImageView first = (ImageView) records.getChildAt(0).findViewById(R.id.play_img);
		records.getChildAt(0).findViewById(R.id.play_record).performClick();
		await(() -> shadowOf(first.getDrawable()).getCreatedFromResId() == R.drawable.pause);
		// a tap on the other record stops the one that plays, which shows play again
		records.getChildAt(1).findViewById(R.id.play_record).performClick();
		assertEquals(R.drawable.play, shadowOf(first.getDrawable()).getCreatedFromResId());

		// The consult button starts ACTION_CALL; after the comma the tel uri holds the digits
		// dialled once connected, ending with the verify code 3827 and #.
		click(detail, R.id.book_bottom_consult);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000-000-000,33827#"), call.getData());
	}

	@Test
	public void shortBalanceOpensDeposit() throws Exception {
		synchronized (server) {
			// Lowering the balance to 20.00 before login makes the booking at row 2 unpayable, so
			// its detail shows deposit instead of pay.
			row("balances", "user_id", "1001").put("balance", "20.00");
		}
		ListView list = list("13800000001");
		BookDetailScreen detail = open(list, 2, R.id.bookdetail_deposit);
		assertFalse(shown(detail, R.id.bookdetail_pay));
		assertEquals(app.getString(R.string.msg_order_account, "20.00"), text(detail, R.id.bookdetail_account_label));
		click(detail, R.id.bookdetail_deposit);
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent deposit = shadowOf(detail).getNextStartedActivity();
		assertEquals(DepositScreen.class.getName(), deposit.getComponent().getClassName());
		assertEquals("20.00", deposit.getStringExtra("balance"));
		// The amount extra is 30 with no decimals, unlike the balance.
		assertEquals("30", deposit.getStringExtra("amount"));
	}

	@Test
	public void doctorAgreesThenMovesBooking() throws Exception {
		// asDoctor comes before list logs in, so the doctor's list and detail are shown.
		asDoctor();
		ListView list = list("13900000001");
		assertEquals("Han Mei", rowText(list, 1, R.id.consultation_name));
		assertEquals(app.getString(R.string.msg_order_state_to_be_processed), rowText(list, 1, R.id.consultation_status));
		assertEquals(app.getString(R.string.msg_order_state_cancelled), rowText(list, 0, R.id.consultation_status));
		// For the doctor, booking 2 offers agree and reject but not cancel, and shows the doctor's
		// amount of 50.00.
		BookDetailScreen detail = open(list, 1, R.id.bookdetail_agree);
		assertTrue(shown(detail, R.id.bookdetail_reject));
		assertFalse(shown(detail, R.id.bookdetail_cancel));
		assertEquals(app.getString(R.string.msg_doctorinfo_order_amount, "50.00"), text(detail, R.id.bookdetail_doctor_amount));
		// Agreeing sets status 1 and shows the bottom notice and the modify button, but no verify
		// code.
		click(detail, R.id.bookdetail_agree);
		confirm();
		await(() -> shown(detail, R.id.book_bottom_notice));
		assertTrue(shown(detail, R.id.bookdetail_doctor_modify));
		assertEquals("1", field("books", "2", "book_status"));
		assertEquals(app.getString(R.string.msg_book_doctor_success), text(detail, R.id.book_bottom_notice));
		assertFalse(shown(detail, R.id.book_bottom_verify));

		click(detail, R.id.bookdetail_doctor_modify);
		DoctorCalendar calendar = next(detail, DoctorCalendar.class);
		// The calendar opened from modify carries modify 1, so the picked time moves booking 2:
		// its status becomes 3, event 4 is freed and event 3 takes it.
		assertEquals("1", calendar.getIntent().getStringExtra("modify"));
		BookDetailScreen moved = pickTime(calendar, 1, "2027-01-11 14:00-14:30");
		assertEquals("3", field("books", "2", "book_status"));
		assertEquals("", row("events", "event_id", "4").getString("book_id"));
		assertEquals("2", row("events", "event_id", "3").getString("book_id"));
		await(() -> shown(moved, R.id.bookdetail_patients_amount_label));
		assertEquals(app.getString(R.string.msg_book_wait), text(moved, R.id.bookdetail_patients_amount_label));
	}
}
