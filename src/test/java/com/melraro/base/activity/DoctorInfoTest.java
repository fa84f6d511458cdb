/*
 * Tests the doctor's page as a patient sees it and as another doctor sees it. open launches the
 * patient page for a doctor user id and returns once the name has loaded; text and byText read
 * views. Patient cases check profile fields and their local database copies, follow and unfollow
 * against the stub server, and the buy flow that creates an order and opens its detail. They also
 * check the intents a user with bought service gets, the login redirect without a token, and the
 * notice for a doctor without consultation. The doctor-side case checks the card and its share
 * text.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.database.GreenDaoDoctorInfoRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.greenrobot.dao.DaoDoctorInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiDoctors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** DoctorInfoScreen, the doctor's page as a patient sees it. */
public class DoctorInfoTest extends AppTest {

	/**
	 * Returns only after the name view has text, so callers read a loaded profile.
	 */
	static DoctorInfoScreen open(android.content.Context c, String doctorUserId) throws Exception {
		DoctorInfoScreen info = launch(DoctorInfoScreen.class, new Intent(c, DoctorInfoScreen.class).putExtra("doctorId", doctorUserId));
		await(() -> text(info, R.id.doctorinfo_name).length() > 0);
		return info;
	}

	/**
	 * Casts without checks: id must name a TextView present on a.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search in child order for the first TextView whose whole text equals text
	 * exactly; v itself is checked first, and null means no match.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void profileFollowUnfollowAndOrder() throws Exception {
		// This patient is user 1002 on the server, as the follow and order checks below show.
		login("13800000002", "123456");
		DoctorInfoScreen info = open(app, "2002");
		assertEquals("Dr. Zhao", text(info, R.id.doctorinfo_name));
		assertEquals("Beijing Central Hospital", text(info, R.id.doctorinfo_hospital));
		assertEquals("Internal Medicine Cardiology", text(info, R.id.doctorinfo_office));
		assertEquals("Associate Chief Physician", text(info, R.id.doctorinfo_rank));
		assertEquals("Hypertension, heart failure and arrhythmia.", text(info, R.id.doctorinfo_goodat_tv_content));
		assertEquals("20元/7天", text(info, R.id.doctorinfo_tv_graphic_price));
		assertEquals(View.GONE, info.findViewById(R.id.doctorinfo_rl_free_clinic).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.doctorinfo_rl_plus_sign).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.doctorinfo_rl_phone).getVisibility());
		// The loaded profile is also stored in the local doctor and user repositories.
		DaoDoctorInfo row = new GreenDaoDoctorInfoRepository(app).getDoctorInfo("2002");
		assertEquals("Beijing Central Hospital", row.getHospitalTitle());
		assertEquals("Dr. Zhao", new GreenDaoUserInfoRepository(app).getUserInfo("2002").getUserName());

		// Following needs no confirmation; unfollowing below needs the confirm dialog, and the
		// server's follow record goes from present to absent.
		click(info, R.id.doctorinfo_rl_focus);
		await(() -> info.getString(R.string.msg_doctorinfo_unattention).equals(text(info, R.id.doctorinfo_tv_focus)));
		assertNotNull(ApiDoctors.follow(server, "1002", "2002"));
		click(info, R.id.doctorinfo_rl_focus);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.msg_fav_cancel), ((TextView) confirm.findViewById(R.id.base_dialog_confirm_message)).getText().toString());
		confirm.findViewById(R.id.base_dialog_confirm_bt_right).performClick();
		await(() -> info.getString(R.string.add_focus).equals(text(info, R.id.doctorinfo_tv_focus)));
		assertNull(ApiDoctors.follow(server, "1002", "2002"));

		// not bought: confirm, the period wheel (a month first), the order, its detail screen
		click(info, R.id.doctorinfo_send);
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_confirm_bt_right).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		assertTrue(wheel.isShowing());
		// The wheel's OK button is found by its text; confirming the preset, first period gives
		// the value checked in the num extra.
		byText(wheel.getWindow().getDecorView(), info.getString(R.string.ok)).performClick();
		await(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent order = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderDetailScreen.class.getName(), order.getComponent().getClassName());
		JSONArray orders = server.table("orders");
		// The order just made is taken as the last row of the server's orders table.
		JSONObject made = orders.getJSONObject(orders.length() - 1);
		assertEquals("1002", made.optString("user_id"));
		assertEquals("2002", made.optString("doctor_id"));
		assertEquals(made.getString("order_id"), order.getStringExtra("orderId"));
		assertEquals("一个月", order.getStringExtra("num"));
		// The amount extra is the order's total_money with the currency sign in front.
		assertEquals("￥" + made.getString("total_money"), order.getStringExtra("amount"));
		assertEquals("Dr. Zhao Beijing Central Hospital", order.getStringExtra("name"));
		assertFalse(wheel.isShowing());
		// Once the order detail is started, the wheel is closed and the page is finishing.
		assertTrue(info.isFinishing());
	}

	@Test
	public void boughtChatBookingPlusSignAndFreeClinic() throws Exception {
		// This user has bought service from doctor 2001, so send opens the chat with that doctor
		// instead of an order.
		login("13800000001", "123456");
		DoctorInfoScreen info = open(app, "2001");
		assertEquals(View.VISIBLE, info.findViewById(R.id.doctorinfo_certification).getVisibility());
		click(info, R.id.doctorinfo_send);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("2001", chat.getStringExtra("userid"));
		assertEquals("Dr. Wang", chat.getStringExtra("username"));

		click(info, R.id.doctorinfo_rl_phone);
		Intent book = shadowOf(info).getNextStartedActivity();
		assertEquals(DoctorCalendar.class.getName(), book.getComponent().getClassName());
		assertEquals("2001", book.getStringExtra("doctorId"));
		assertEquals("Dr. Wang", book.getStringExtra("name"));
		assertEquals("09:00", book.getStringExtra("startTime"));
		assertEquals("17:00", book.getStringExtra("endTime"));

		click(info, R.id.doctorinfo_rl_plus_sign);
		Intent plus = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityToApplyForPlusSign.class.getName(), plus.getComponent().getClassName());
		assertEquals("Dr. Wang（Beijing Central Hospital）", plus.getStringExtra("userName"));
		assertTrue(plus.getStringExtra("plus_price").contains("100元/次"));

		// The free clinic opens the order detail directly: flagged as free, with a zero amount and
		// one day, and the page finishes.
		click(info, R.id.doctorinfo_rl_free_clinic);
		Intent free = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderDetailScreen.class.getName(), free.getComponent().getClassName());
		assertTrue(free.getBooleanExtra("isFreeClinic", false));
		assertEquals("￥0", free.getStringExtra("amount"));
		assertEquals("1天", free.getStringExtra("num"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void withoutTokenLoginAndClosedConsultationNotice() throws Exception {
		// Launched before any login and without a doctor id, the page starts the login screen and
		// finishes.
		DoctorInfoScreen guest = launch(DoctorInfoScreen.class, new Intent(app, DoctorInfoScreen.class));
		assertEquals(LoginScreen.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());

		login("13800000002", "123456");
		DoctorInfoScreen info = open(app, "2004");
		assertEquals(View.GONE, info.findViewById(R.id.doctorinfo_ll_service).getVisibility());
		// The order count is taken first so the notice can be shown to create no order.
		int before = server.table("orders").length();
		click(info, R.id.doctorinfo_send);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.msg_doctorinfo_order_no), ((TextView) notice.findViewById(R.id.confirm_message)).getText().toString());
		notice.findViewById(R.id.confirm_ok).performClick();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(before, server.table("orders").length());
	}
	/** ActivityDoctorInfo: a doctor views another doctor's card (from a group) and shares it */
	@Test
	public void doctorSideProfileAndShare() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityDoctorInfo card = launch(ActivityDoctorInfo.class, new Intent(app, ActivityDoctorInfo.class).putExtra("userId", "2002"));
		await(() -> "Dr. Zhao".equals(text(card, R.id.doctorinfo_name)));
		assertEquals("Beijing Central Hospital", text(card, R.id.doctorinfo_hospital));
		assertEquals("Internal Medicine Cardiology", text(card, R.id.doctorinfo_office));
		assertEquals("Associate Chief Physician", text(card, R.id.doctorinfo_rank));
		assertEquals("Hypertension, heart failure and arrhythmia.", text(card, R.id.doctorinfo_goodat_tv_content));
		assertEquals(View.VISIBLE, card.findViewById(R.id.doctorinfo_certification).getVisibility());
		// onClickSave opens the share panel; its item 1 starts a wrapping intent whose
		// EXTRA_INTENT holds the send intent.
		card.onClickSave(null);
		await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog panel = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(panel).clickOnItem(1);
		Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the recommendation string, a newline and the server's member path for
		// 2002; the subject is the doctor's name.
		assertEquals(card.getString(R.string.patients_recommended_doctor) + "\n" + server.url() + "/jump/member/2002", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Dr. Zhao", send.getStringExtra(Intent.EXTRA_SUBJECT));
		await(() -> card.getString(R.string.SHARE_SUCCESS).equals(toast()));
	}
}
