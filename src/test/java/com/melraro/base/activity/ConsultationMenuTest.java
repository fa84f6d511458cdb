/*
 * Checks that the consultation menu, launched straight after login rather than through the main
 * screen, starts the plus-sign list from two of its entries and the booking and order lists from
 * two others. It then reads row counts and row texts through the ConsultTest helpers, which skip
 * header views.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.widget.ListView;

import com.melraro.base.R;

import org.junit.Test;

import static org.junit.Assert.*;

/** ConsultationScreen's menu opens the plus-sign, booking and order lists, each showing the user's rows. */
public class ConsultationMenuTest extends ConsultTest {
	@Test
	public void menuOpensTheLists() throws Exception {
		login("13800000001", "123456");
		ConsultationScreen menu = launch(ConsultationScreen.class, new Intent(app, ConsultationScreen.class));

		click(menu, R.id.consultation_layout_plus_sign);
		// The plus-sign and referral entries both lead to the same list screen.
		next(menu, ActivityListPlusSign.class);
		click(menu, R.id.consultation_layout_referral);
		next(menu, ActivityListPlusSign.class);

		click(menu, R.id.consultation_layout_book);
		BookListScreen books = next(menu, BookListScreen.class);
		ListView bookList = (ListView) books.findViewById(R.id.order_listview);
		await(() -> rows(bookList) == 3);
		// newest first: bookings 5 (cancelled), 3 (booked), 1 (to pay), each with the doctor's name
		assertEquals("Dr. Wang", rowText(bookList, 0, R.id.consultation_name));
		assertEquals(app.getString(R.string.msg_order_state_cancelled), rowText(bookList, 0, R.id.consultation_status));
		// Index 2 is the last of the three rows, so with newest first this is booking 1.
		assertEquals("2027-01-11 09:00-09:30", rowText(bookList, 2, R.id.consultation_time));

		click(menu, R.id.consultation_layout_order);
		OrderListScreen orders = next(menu, OrderListScreen.class);
		ListView orderList = (ListView) orders.findViewById(R.id.order_listview);
		// Waits until exactly four order rows are listed; index 3 below is the last of them.
		await(() -> rows(orderList) == 4);
		assertEquals(app.getString(R.string.msg_order_state_to_be_paid), rowText(orderList, 3, R.id.consultation_status));
		assertEquals("Dr. Wang", rowText(orderList, 3, R.id.consultation_name));
	}
}
