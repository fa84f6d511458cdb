/*
 * Tests the consultation payment screen, which is launched with an id extra, an amount and a type.
 * The type picks the title and the screen opened after paying: "1" leads to the order list, "2" to
 * the booking list, "3" to the plus-sign list. Tests seed or set a pay password, pay, and then
 * check the server's rows, the stored balance and the local user cache. Other tests check that a
 * wrong password or a short balance changes nothing, and that the password can be reset with an
 * SMS code.
 */
package com.melraro.base.activity;

import android.content.Intent;

import com.melraro.base.R;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ConsultationPaymentScreen: pay password set first, payment by type with the password, wrong password and short balance refused, password reset. */
public class PaymentTest extends ConsultTest {

	/**
	 * idExtra names the key the screen reads for the id, "orderId" or "bookId", so one helper
	 * serves every type.
	 */
	private ConsultationPaymentScreen pay(String idExtra, String id, String amount, String type) {
		Intent intent = new Intent(app, ConsultationPaymentScreen.class).putExtra(idExtra, id).putExtra("amount", amount).putExtra("type", type);
		return launch(ConsultationPaymentScreen.class, intent);
	}

	/**
	 * Reads the balance from the server row; optString gives an empty string if the field is
	 * absent instead of throwing.
	 */
	private String balance(String userId) {
		return row("balances", "user_id", userId).optString("balance");
	}

	@Test
	public void setPasswordThenPayOrder() throws Exception {
		login("13800000001", "123456");
		ConsultationPaymentScreen screen = pay("orderId", "1", "30.00", "1");
		assertEquals(app.getString(R.string.msg_consultation_setting_order), text(screen, R.id.navigate_bar_title));
		assertEquals(app.getString(R.string.msg_doctorinfo_order_amount, "30.00"), text(screen, R.id.consultationpay_amount));
		// With no pay password stored, the screen opens an alert first; accepting it leads to the
		// password screen.
		await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.msg_pay_unset), alertOk());

		PayPasswordScreen set = next(screen, PayPasswordScreen.class);
		type(set, R.id.paypassword_password, "111111");
		// A confirmation that differs from the password is refused with an alert, and the screen
		// stays open for another try.
		type(set, R.id.paypassword_password_confirm, "111112");
		click(set, R.id.paypassword_ok);
		assertEquals(app.getString(R.string.validate_pay_password_confirm), alertOk());
		type(set, R.id.paypassword_password_confirm, "111111");
		click(set, R.id.paypassword_ok);
		await(set::isFinishing);
		// The password reaches the server only after the matching confirmation.
		assertEquals("111111", row("paySecrets", "user_id", "1001").getString("password"));

		click(screen, R.id.consultationpay_pay);
		// Paying with an empty password field is refused before any request.
		assertEquals(app.getString(R.string.validate_pay_password), alertOk());
		type(screen, R.id.consultationpay_password, "111111");
		click(screen, R.id.consultationpay_pay);
		await(screen::isFinishing);
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderListScreen.class.getName(), list.getComponent().getClassName());
		// The flag is masked out of the intent's flags, so other flags set on the intent do not
		// affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("2", field("orders", "1", "order_status"));
		// 200.00 − 30.00 = 170.00, and the same value is written to the local user cache.
		assertEquals("170.00", balance("1001"));
		assertEquals("170.00", new GreenDaoUserInfoRepository(app).getUserInfo(MyApplication.loginUserId).getBalance_fund());
	}

	@Test
	public void payBookingAndPlusSign() throws Exception {
		login("13800000001", "123456");
		// The lock is held while the seeded row is put, so the change does not overlap other code
		// that synchronizes on the server.
		synchronized (server) {
			server.table("paySecrets").put(new JSONObject().put("user_id", "1001").put("password", "135790"));
		}
		ConsultationPaymentScreen book = pay("bookId", "1", "50.00", "2");
		assertEquals(app.getString(R.string.msg_consultation_setting_book), text(book, R.id.navigate_bar_title));
		type(book, R.id.consultationpay_password, "135790");
		click(book, R.id.consultationpay_pay);
		await(book::isFinishing);
		assertEquals(BookListScreen.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", field("books", "1", "book_status"));
		// The 50.00 booking payment takes the balance from 200.00 to 150.00; the 100 plus-sign
		// payment then leaves 50.00.
		assertEquals("150.00", balance("1001"));

		ConsultationPaymentScreen plus = pay("orderId", "2", "100", "3");
		type(plus, R.id.consultationpay_password, "135790");
		click(plus, R.id.consultationpay_pay);
		await(plus::isFinishing);
		assertEquals(ActivityListPlusSign.class.getName(), shadowOf(plus).getNextStartedActivity().getComponent().getClassName());
		assertEquals("50.00", balance("1001"));
		assertEquals("50.00", new GreenDaoUserInfoRepository(app).getUserInfo("1001").getBalance_fund());
	}

	@Test
	public void wrongPasswordAndShortBalanceFail() throws Exception {
		login("13800000002", "123456");
		synchronized (server) {
			// Copies order 1 as a new order 7 for user 1002 with an 80.00 total, parsing it from a
			// string so the original row is left unchanged.
			server.table("orders").put(new JSONObject(row("orders", "order_id", "1").toString()).put("order_id", "7").put("user_id", "1002")
					.put("total_money", "80.00"));
		}
		ConsultationPaymentScreen screen = pay("orderId", "7", "80.00", "1");
		settle();
		type(screen, R.id.consultationpay_password, "111111");
		// This user's stored password is "654321", so "111111" is refused first; the correct one
		// then fails on 50.00 < 80.00.
		click(screen, R.id.consultationpay_pay);
		await(() -> "Wrong pay password".equals(toast()));
		type(screen, R.id.consultationpay_password, "654321");
		click(screen, R.id.consultationpay_pay);
		await(() -> String.valueOf(toast()).startsWith("Your balance is not enough"));
		assertFalse(screen.isFinishing());
		// A failed payment neither finishes the screen nor starts another, and leaves the order
		// status and balance as they were.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("0", field("orders", "7", "order_status"));
		assertEquals("50.00", balance("1002"));
	}

	@Test
	public void forgotPasswordResetsWithSmsCode() throws Exception {
		login("13800000002", "123456");
		ConsultationPaymentScreen screen = pay("orderId", "2", "120.00", "1");
		click(screen, R.id.consultationpay_forget);
		PayResetScreen reset = next(screen, PayResetScreen.class);
		click(reset, R.id.payreset_get_code);
		await(() -> app.getString(R.string.msg_sms_code_sent).equals(toast()));
		String code = row("smsCodes", "telephone", "13800000002").getString("code");
		// Types a code that is sure to differ from the sent one: "000001" if the real code is
		// "000000", otherwise "000000".
		type(reset, R.id.payreset_code, code.equals("000000") ? "000001" : "000000");
		type(reset, R.id.payreset_password, "222222");
		type(reset, R.id.payreset_password_confirm, "222222");
		click(reset, R.id.payreset_ok);
		await(() -> "Wrong verification code".equals(toast()));
		// The refused code leaves the old pay password in place.
		assertEquals("654321", row("paySecrets", "user_id", "1002").getString("password"));
		type(reset, R.id.payreset_code, code);
		click(reset, R.id.payreset_ok);
		await(reset::isFinishing);
		assertEquals("222222", row("paySecrets", "user_id", "1002").getString("password"));
	}
}
