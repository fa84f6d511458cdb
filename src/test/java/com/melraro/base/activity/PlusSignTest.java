/*
 * Tests plus-sign orders from both sides against the stub server's "plusOrders" table. The helpers
 * click the app's confirm dialog or an alert's positive button and open the detail screen for an
 * order. Patient tests apply from a doctor's page, pay, get sent to top up, cancel and delete.
 * Doctor tests accept with a time and place, or reject. Each test checks the state label and
 * buttons on screen against the status stored on the server. One more test fills the table to
 * check that the list loads twenty rows per page.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiPayment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Plus sign: a patient applies to a doctor, pays or is sent to top up, cancels and deletes; the doctor accepts or rejects. */
public class PlusSignTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps OK on the confirm dialog that is showing */
	static void confirm() {
		// Clicks the right-hand button of the app's own confirm dialog, the one that confirms the
		// action.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_confirm_bt_right).performClick();
	}

	static void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click posted before the test reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	JSONObject order(String id) {
		return server.find("plusOrders", "order_id", id);
	}

	ActivityDetailPlusSign detail(String orderId) throws Exception {
		ActivityDetailPlusSign d = launch(ActivityDetailPlusSign.class, new Intent(app, ActivityDetailPlusSign.class).putExtra("order_id", orderId));
		// The detail loads asynchronously; the order number shown equal to the requested id marks
		// the load as complete.
		await(() -> text(d, R.id.plus_sign_detail_order_number).equals(orderId));
		return d;
	}

	@Test
	public void patientAppliesAtTheDoctorsPageAndPays() throws Exception {
		// A pay password is seeded so the payment screen goes straight to password entry.
		server.table("paySecrets").put(new JSONObject().put("user_id", "1001").put("password", "112233"));
		login("13800000001", "123456");
		DoctorInfoScreen info = launch(DoctorInfoScreen.class, new Intent(app, DoctorInfoScreen.class).putExtra("doctorId", "2001"));
		await(() -> text(info, R.id.doctorinfo_name).startsWith("Dr. Wang"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.doctorinfo_rl_plus_sign).getVisibility());
		click(info, R.id.doctorinfo_rl_plus_sign);
		ActivityToApplyForPlusSign apply = next(info, ActivityToApplyForPlusSign.class);
		assertTrue(text(apply, R.id.apply_plus_sign_tv_doctor).startsWith("Dr. Wang"));
		click(apply, R.id.apply_plus_sign_bt_submit);
		// Submitting without a time is refused with a toast.
		assertEquals(apply.getString(R.string.time_plus_sign_null), toast());
		click(apply, R.id.apply_plus_sign_tv_time);
		positive();
		// The second call accepts the dialog the first one left showing, which completes the time
		// choice.
		positive();
		String time = text(apply, R.id.apply_plus_sign_tv_time);
		type(apply, R.id.apply_plus_sign_et_note, "Blurred vision");
		click(apply, R.id.apply_plus_sign_bt_submit);
		await(() -> shadowOf(apply).peekNextStartedActivity() != null);
		JSONObject o = server.find("plusOrders", "remark", "Blurred vision");
		// The screen shows the time without seconds, and the stored visit time is that text plus
		// ":00"; a new application gets status "100".
		assertEquals(time + ":00", o.getString("visit_time"));
		assertEquals("100", o.getString("status"));

		ActivityDetailPlusSign detail = next(apply, ActivityDetailPlusSign.class);
		await(() -> text(detail, R.id.plus_sign_detail_ok).equals(detail.getString(R.string.pay_immediately)));
		assertEquals("待支付", text(detail, R.id.plus_sign_detail_state));
		assertEquals("Dr. Wang", text(detail, R.id.plus_sign_detail_name));
		assertEquals("100元", text(detail, R.id.plus_sign_detail_order_price));
		click(detail, R.id.plus_sign_detail_ok);
		ConsultationPaymentScreen pay = next(detail, ConsultationPaymentScreen.class);
		await(() -> true);
		type(pay, R.id.consultationpay_password, "112233");
		click(pay, R.id.consultationpay_pay);
		await(() -> pay.isFinishing());
		// After paying, the same order row reads "300" and the 100 price is taken from the 200
		// balance, leaving 100.0.
		assertEquals("300", o.getString("status"));
		assertEquals(100.0, ApiPayment.balance(server, "1001"), 0.001);
		ActivityListPlusSign list = next(pay, ActivityListPlusSign.class);
		ListView lv = (ListView) list.findViewById(R.id.order_listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 4);
		// Position 1 is the first item after the header, the newly paid order.
		lv.performItemClick(null, 1, 0);
		assertEquals(o.getString("order_id"), shadowOf(list).getNextStartedActivity().getStringExtra("order_id"));
	}

	@Test
	public void patientShortOfMoneyIsSentToTopUp() throws Exception {
		// Taking 170 leaves 30 of the 200 balance, less than the 100 price.
		ApiPayment.add(server, "1001", -170);
		login("13800000001", "123456");
		ActivityDetailPlusSign d = detail("2");
		await(() -> text(d, R.id.plus_sign_detail_ok).equals(d.getString(R.string.btn_order_deposit)));
		click(d, R.id.plus_sign_detail_ok);
		Intent top = shadowOf(d).getNextStartedActivity();
		assertEquals(DepositScreen.class.getName(), top.getComponent().getClassName());
		// The top-up asked for is the shortfall, 100 − 30 = 70.00, and the current 30.00 balance
		// is passed along.
		assertEquals("70.00", top.getStringExtra("amount"));
		assertEquals("30.00", top.getStringExtra("balance"));
	}

	@Test
	public void patientCancelsThenDeletes() throws Exception {
		login("13800000001", "123456");
		ActivityDetailPlusSign d = detail("2");
		await(() -> d.findViewById(R.id.plus_sign_detail_refuse).getVisibility() == View.VISIBLE);
		click(d, R.id.plus_sign_detail_refuse);
		confirm();
		await(() -> "患者已取消".equals(text(d, R.id.plus_sign_detail_state)));
		// The patient's cancellation is stored as status "200", and the same button then offers
		// delete.
		assertEquals("200", order("2").getString("status"));
		click(d, R.id.plus_sign_detail_ok);
		confirm();
		await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Deleting adds the user's id to the order's "hidden" list instead of removing the row.
		assertTrue(order("2").getJSONArray("hidden").toString().contains("1001"));
		ActivityListPlusSign list = launch(ActivityListPlusSign.class, new Intent(app, ActivityListPlusSign.class));
		ListView lv = (ListView) list.findViewById(R.id.order_listview);
		await(() -> lv.getAdapter() != null);
		// Only one of the patient's two orders remains, after the header and any footers.
		assertEquals(1 + 1 + lv.getFooterViewsCount(), lv.getAdapter().getCount());
	}

	@Test
	public void doctorSeesPaidOrdersAndAcceptsWithTimeAndPlace() throws Exception {
		asDoctor();
		Activity main = login("13900000001", "123456");
		click(main, R.id.main_tv_consultation);
		ConsultationScreen consultation = next(main, ConsultationScreen.class);
		click(consultation, R.id.consultation_layout_plus_sign);
		ActivityListPlusSign list = next(consultation, ActivityListPlusSign.class);
		ListView lv = (ListView) list.findViewById(R.id.order_listview);
		await(() -> lv.getAdapter() != null);
		// Header and footer views are subtracted so only the doctor's two orders are counted.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		lv.performItemClick(null, 2, 0);
		ActivityDetailPlusSign d = next(list, ActivityDetailPlusSign.class);
		await(() -> "待处理".equals(text(d, R.id.plus_sign_detail_state)));
		assertEquals("Li Lei", text(d, R.id.plus_sign_detail_name));
		click(d, R.id.plus_sign_detail_ok);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.dialog_plus_sign_detail_ok).performClick();
		// Confirming without a time is refused with a toast, and the sheet stays open.
		assertEquals(d.getString(R.string.time_plus_sign_null), toast());
		sheet.findViewById(R.id.dialog_plus_sign_detail_time_rl).performClick();
		positive();
		((TextView) sheet.findViewById(R.id.dialog_plus_sign_detail_content_edit)).setText("Building 2, room 305");
		sheet.findViewById(R.id.dialog_plus_sign_detail_ok).performClick();
		await(() -> "已接受".equals(text(d, R.id.plus_sign_detail_state)));
		// Accepting stores status "400", copies the place and time onto the detail screen and
		// closes the sheet.
		assertEquals("400", order("1").getString("status"));
		assertEquals("Building 2, room 305", text(d, R.id.plus_sign_detail_place));
		assertEquals(text(d, R.id.plus_sign_detail_time), order("1").getString("visit_time"));
		assertFalse(sheet.isShowing());
	}

	@Test
	public void doctorRejects() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityDetailPlusSign d = detail("1");
		await(() -> d.findViewById(R.id.plus_sign_detail_refuse).getVisibility() == View.VISIBLE);
		click(d, R.id.plus_sign_detail_refuse);
		confirm();
		await(() -> "已拒绝".equals(text(d, R.id.plus_sign_detail_state)));
		// Rejecting stores status "500", and the main button becomes delete.
		assertEquals("500", order("1").getString("status"));
		assertEquals(d.getString(R.string.order_delete), text(d, R.id.plus_sign_detail_ok));
	}
	@Test
	public void listLoadsTwentyAtATime() throws Exception {
		// Adds 23 copies of order 2 (ids 10 to 32), giving this patient 25 orders in all.
		for (int i = 10; i < 33; i++) {
			server.table("plusOrders").put(new JSONObject(order("2").toString()).put("order_id", String.valueOf(i)));
		}
		login("13800000001", "123456");
		ActivityListPlusSign list = launch(ActivityListPlusSign.class, new Intent(app, ActivityListPlusSign.class));
		ListView lv = (ListView) list.findViewById(R.id.order_listview);
		// onCreate and onStart both ask for the first page: wait for both (the tasks run one after the other)
		java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
		// The marker task runs only after the tasks already queued on the serial executor, so once
		// it has run both first-page loads have finished.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		// One header, twenty rows and one footer: the first page is capped at twenty.
		await(() -> answered.get() && lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 20 + 1);
		// Position 21 is the footer; its first child is the load-more button.
		View more = ((android.view.ViewGroup) lv.getAdapter().getView(21, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page brings the remaining five, and the button hides because no more are
		// left.
		await(() -> lv.getAdapter().getCount() == 1 + 25 + 1);
		assertEquals(View.GONE, more.getVisibility());
		// Position 25 is the last row, which is order "1".
		lv.performItemClick(null, 25, 0);
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("order_id"));
	}
	@Test
	public void patientCancelsAPaidOrder() throws Exception {
		login("13800000001", "123456");
		ActivityDetailPlusSign d = detail("1");
		await(() -> "待处理".equals(text(d, R.id.plus_sign_detail_state)));
		// Once paid, the patient gets no refuse button, and the main button offers cancel instead.
		assertEquals(View.GONE, d.findViewById(R.id.plus_sign_detail_refuse).getVisibility());
		assertEquals(d.getString(R.string.btn_order_cancel), text(d, R.id.plus_sign_detail_ok));
		click(d, R.id.plus_sign_detail_ok);
		confirm();
		await(() -> "患者已取消".equals(text(d, R.id.plus_sign_detail_state)));
	}
}
