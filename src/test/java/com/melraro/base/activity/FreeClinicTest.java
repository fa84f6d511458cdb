/*
 * Walks a free-clinic order through both sides against the test server, checking each step on
 * screen and in the server's orders rows. As patient 13800000001, the test applies from doctor
 * 2001's page, confirms the dialog and lands on the order list. It then cancels and deletes the
 * new order. As a doctor, it rejects and deletes order 5.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** Free clinic: applied for from the doctor's page, then cancelled and deleted by the patient, answered by the doctor. */
public class FreeClinicTest extends ConsultTest {

	@Test
	public void applyThenCancelAndDelete() throws Exception {
		login("13800000001", "123456");
		DoctorInfoScreen doctor = launch(DoctorInfoScreen.class, new Intent(app, DoctorInfoScreen.class).putExtra("doctorId", "2001"));
		await(() -> shown(doctor, R.id.doctorinfo_rl_free_clinic));
		settle();
		click(doctor, R.id.doctorinfo_rl_free_clinic);
		OrderDetailScreen apply = next(doctor, OrderDetailScreen.class);
		assertEquals(app.getString(R.string.free_clinic), text(apply, R.id.navigate_bar_title));
		assertEquals(app.getString(R.string.to_apply_for), text(apply, R.id.orderdetail_pay));
		// For a free clinic, the form shows no money block and the button reads to_apply_for.
		assertFalse(shown(apply, R.id.orderdetail_money_layout));
		type(apply, R.id.orderdetail_content_edit, "Itchy eyes at night");

		click(apply, R.id.orderdetail_pay);
		// Submitting counts as done once the confirm dialog with its OK button shows; the order
		// row is read only after that.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok) != null);
		settle();
		// Order 7 is the row this application creates: it is flagged is_volunteer "1" and starts
		// at status "2".
		JSONObject order = row("orders", "order_id", "7");
		assertEquals("1", order.getString("is_volunteer"));
		assertEquals("2", order.getString("order_status"));
		assertEquals("Itchyeyesatnight", order.getString("content"));
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_free_clinic_apply_yes), ((TextView) ok.findViewById(R.id.confirm_message)).getText().toString());
		ok.findViewById(R.id.confirm_ok).performClick();
		assertTrue(apply.isFinishing());

		OrderListScreen list = next(apply, OrderListScreen.class);
		ListView rows = (ListView) list.findViewById(R.id.order_listview);
		await(() -> rows(rows) == 5);
		assertEquals(app.getString(R.string.msg_order_state_to_identify_doctor), rowText(rows, 0, R.id.consultation_status));
		clickRow(rows, 0);
		OrderDetailScreen detail = next(list, OrderDetailScreen.class);
		await(() -> shown(detail, R.id.orderdetail_cancel));
		assertEquals(app.getString(R.string.cancellation_request), text(detail, R.id.orderdetail_cancel));
		assertEquals("Itchyeyesatnight", text(detail, R.id.orderdetail_content));
		click(detail, R.id.orderdetail_cancel);
		confirm();
		await(() -> shown(detail, R.id.orderdetail_delete));
		// Cancelling moves the order to status "4"; only after that does the delete button show.
		assertEquals("4", order.getString("order_status"));
		click(detail, R.id.orderdetail_delete);
		confirm();
		await(detail::isFinishing);
		// Deleting as the patient sets user_del to "1", and the detail screen finishes.
		assertEquals("1", order.getString("user_del"));
	}

	@Test
	public void doctorRefusesThenDeletes() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		Intent intent = new Intent(app, OrderDetailScreen.class).putExtra("orderId", "5").putExtra("isFreeClinic", true);
		OrderDetailScreen detail = launch(OrderDetailScreen.class, intent);
		await(() -> shown(detail, R.id.orderdetail_reject));
		assertEquals("Li Lei", text(detail, R.id.orderdetail_name));
		assertFalse(shown(detail, R.id.orderdetail_doctor_amount));
		click(detail, R.id.orderdetail_reject);
		confirm();
		await(() -> shown(detail, R.id.orderdetail_delete));
		// Rejecting moves order 5 to status "3" and shows the rejection notice.
		assertEquals("3", field("orders", "5", "order_status"));
		assertEquals(app.getString(R.string.msg_order_doctor_rejust2), text(detail, R.id.orderdetail_notice));
		click(detail, R.id.orderdetail_delete);
		confirm();
		await(detail::isFinishing);
		assertEquals("1", field("orders", "5", "doctor_del"));
		// The doctor's delete sets only doctor_del; user_del stays empty.
		assertEquals("", field("orders", "5", "user_del"));
	}
}
