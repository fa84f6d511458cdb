/*
 * Tests text-consult orders end to end through the activities, sharing the helpers of ConsultTest
 * and the stub server's tables. order() creates an order from a doctor's page and returns the
 * order detail screen. orders() opens the order list through the consultation menu. Each test then
 * clicks buttons on these screens and checks both what the screen shows and the row the server
 * stored: order status, money, linked cases and delete flags. Patient tests cover paying, topping
 * up and cancelling; the doctor test covers agreeing and opening the chat.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.widget.ListView;

import com.melraro.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Text-consult orders: ordered on the doctor's page, cases linked, then paid or topped up; the actions by status and role. */
public class OrderTest extends ConsultTest {

	/** DoctorInfoScreen's wheel orders a month, the new order (status 0) links a case and goes to payment */
	private OrderDetailScreen order(String doctorId) throws Exception {
		// The doctor page loads its data asynchronously, so the send button is only clicked once
		// the name has arrived.
		DoctorInfoScreen doctor = launch(DoctorInfoScreen.class, new Intent(app, DoctorInfoScreen.class).putExtra("doctorId", doctorId));
		await(() -> text(doctor, R.id.doctorinfo_name).startsWith("Dr."));
		click(doctor, R.id.doctorinfo_send);
		// The send click opens a confirm dialog and then a picker; confirm() accepts the first and
		// the OK text click accepts the second.
		confirm();
		clickText(app.getString(R.string.ok));
		await(() -> shadowOf(doctor).peekNextStartedActivity() != null);
		// Creating the order finishes the doctor page as it starts the detail screen.
		assertTrue(doctor.isFinishing());
		OrderDetailScreen detail = next(doctor, OrderDetailScreen.class);
		// Detail shows either pay or deposit depending on the balance, so the wait accepts both;
		// settle() then lets the remaining loads finish.
		await(() -> shown(detail, R.id.orderdetail_pay) || shown(detail, R.id.orderdetail_deposit));
		settle();
		return detail;
	}

	@Test
	public void orderLinkCaseAndPay() throws Exception {
		login("13800000001", "123456");
		OrderDetailScreen detail = order("2002");
		String id = detail.getIntent().getStringExtra("orderId");
		assertEquals("0", field("orders", id, "order_status"));
		// The doctor's monthly price becomes the order total of 80.00, and this patient's 200.00
		// balance covers it, so the deposit button stays hidden.
		assertEquals("80.00", field("orders", id, "total_money"));
		assertEquals(app.getString(R.string.msg_doctorinfo_order_amount, "80.00"), text(detail, R.id.orderdetail_amount));
		assertEquals(app.getString(R.string.msg_order_account, "200.00"), text(detail, R.id.orderdetail_account_label));
		assertFalse(shown(detail, R.id.orderdetail_deposit));

		click(detail, R.id.orderdetail_linkcase);
		// Picks the first case in the picker; the list then holds exactly that one linked case.
		pickCase(detail, 0);
		ListView cases = (ListView) detail.findViewById(R.id.orderdetail_caselist);
		assertEquals(1, rows(cases));
		String title = rowText(cases, 0, R.id.case_title);
		// Clicking a linked case's title opens its detail, passing the title as "casename".
		row(cases, 0).findViewById(R.id.case_title).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityCaseDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(title, open.getStringExtra("casename"));

		click(detail, R.id.orderdetail_pay);
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConsultationPaymentScreen.class.getName(), pay.getComponent().getClassName());
		// Type "1" marks an order payment, and the amount passed equals the order total.
		assertEquals("1", pay.getStringExtra("type"));
		assertEquals(id, pay.getStringExtra("orderId"));
		assertEquals("80.00", pay.getStringExtra("amount"));
		// The server's order row now lists the linked case, and that case's title matches the row
		// shown.
		String caseId = row("orders", "order_id", id).getJSONArray("case").getString(0);
		assertEquals(title, row("cases", "case_id", caseId).getString("title"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shortBalanceOffersDepositThatStaysUnpaid() throws Exception {
		// This patient holds 50.00, below the 80.00 order, so only the deposit button is offered.
		login("13800000002", "123456");
		OrderDetailScreen detail = order("2002");
		assertFalse(shown(detail, R.id.orderdetail_pay));
		click(detail, R.id.orderdetail_deposit);
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The deposit screen is built by hand with its controller so the test can later pause and
		// resume it.
		ActivityController<DepositScreen> c = Robolectric.buildActivity(DepositScreen.class, shadowOf(detail).getNextStartedActivity()).setup();
		DepositScreen deposit = c.get();
		assertEquals("50.00", deposit.getIntent().getStringExtra("balance"));
		// The suggested top-up is the shortfall: 80.00 − 50.00 = 30.00.
		assertEquals("30.00", text(deposit, R.id.deposit_amount));

		click(deposit, R.id.deposit_ok);
		await(() -> shadowOf(deposit).peekNextStartedActivity() != null);
		ActivityWeb web = next(deposit, ActivityWeb.class);
		// The deposit creates a payment flow on the server and opens its page in the web activity
		// with that flow's id.
		assertTrue(web.getIntent().getStringExtra(ActivityWeb.WEB_URL).endsWith("/payment/pay/flow?flow_id=1"));
		web.finish();
		// back from the billing page, which answers unpaid: the balance stays and the screen says so
		c.pause().resume();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.msg_deposit_unpaid), alertOk());
		// The flow stays at status "0" and the balance is still 50.00, so nothing was credited.
		assertEquals("0", row("depositFlows", "flow_id", "1").getString("status"));
		assertEquals("50.00", row("balances", "user_id", "1002").getString("balance"));
		assertFalse(deposit.isFinishing());
	}

	@Test
	public void patientCancelsThenDeletes() throws Exception {
		OrderListScreen list = orders("13800000001");
		ListView rows = (ListView) list.findViewById(R.id.order_listview);
		// This patient has four orders; row 3 is order 1, whose detail offers cancel.
		await(() -> rows(rows) == 4);
		clickRow(rows, 3);
		OrderDetailScreen cancel = next(list, OrderDetailScreen.class);
		await(() -> shown(cancel, R.id.orderdetail_cancel));
		click(cancel, R.id.orderdetail_cancel);
		confirm();
		await(() -> shown(cancel, R.id.orderdetail_delete));
		// Cancelling stores order status "4" on the server and swaps the cancel button for delete.
		assertEquals("4", field("orders", "1", "order_status"));
		assertEquals(app.getString(R.string.msg_order_user_cancel1), text(cancel, R.id.orderdetail_notice));
		// Returning to the list reloads it, so the same row now shows the cancelled state.
		back(list, cancel);
		await(() -> app.getString(R.string.msg_order_state_cancelled).equals(rowText(rows, 3, R.id.consultation_status)));

		clickRow(rows, 3);
		OrderDetailScreen detail = next(list, OrderDetailScreen.class);
		await(() -> shown(detail, R.id.orderdetail_delete));
		click(detail, R.id.orderdetail_delete);
		confirm();
		await(detail::isFinishing);
		// Deleting only sets the user's delete flag on the server, and the detail screen finishes
		// with RESULT_OK.
		assertEquals("1", field("orders", "1", "user_del"));
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void doctorAgreesThenChats() throws Exception {
		asDoctor();
		OrderListScreen list = orders("13900000001");
		ListView rows = (ListView) list.findViewById(R.id.order_listview);
		// The doctor sees three orders; row 1 is order 2, waiting for a decision.
		await(() -> rows(rows) == 3);
		assertEquals("Han Mei", rowText(rows, 1, R.id.consultation_name));
		assertEquals(app.getString(R.string.msg_order_state_to_be_processed), rowText(rows, 1, R.id.consultation_status));
		clickRow(rows, 1);
		OrderDetailScreen detail = next(list, OrderDetailScreen.class);
		await(() -> shown(detail, R.id.orderdetail_agree));
		assertTrue(shown(detail, R.id.orderdetail_reject));
		// A doctor gets agree and reject for a waiting order but no cancel, and sees the
		// doctor-side amount.
		assertFalse(shown(detail, R.id.orderdetail_cancel));
		assertEquals(app.getString(R.string.msg_doctorinfo_order_amount, "120.00"), text(detail, R.id.orderdetail_doctor_amount));

		click(detail, R.id.orderdetail_agree);
		confirm();
		await(() -> shown(detail, R.id.orderdetail_send));
		// Agreeing stores status "1" and shows the send button, which opens a group chat with the
		// patient's id and name.
		assertEquals("1", field("orders", "2", "order_status"));
		assertEquals(app.getString(R.string.msg_order_doctor_agree2), text(detail, R.id.orderdetail_notice));
		click(detail, R.id.orderdetail_send);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("userid"));
		assertEquals("Han Mei", chat.getStringExtra("username"));
		back(list, detail);
		// Back on the list the row changes to the consulting state after the reload.
		await(() -> app.getString(R.string.msg_order_state_consulting).equals(rowText(rows, 1, R.id.consultation_status)));
	}

	/**
	 * Logs in through menu(), then opens the order list from the consultation screen's order
	 * entry.
	 */
	private OrderListScreen orders(String mobile) throws Exception {
		ConsultationScreen menu = menu(mobile);
		click(menu, R.id.consultation_layout_order);
		return next(menu, OrderListScreen.class);
	}
}
