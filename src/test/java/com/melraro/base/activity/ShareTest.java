/*
 * Checks the share panel opened from a doctor's page, from a web page and from an empty doctor
 * search. Its first entry copies the text to the clipboard, its last entry starts Android's
 * chooser with the text and subject, and cancelling it shows the cancel toast. panel waits for a
 * dialog newer than the one passed in, and send clicks the last entry and unwraps the intent
 * inside the chooser. Each test compares the shared text with what the screen built.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melraro.base.AppTest;
import com.melraro.base.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing through the ShareSDK stand-in: its panel's "copy" entry and Android's share intent, and the result toasts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {

	/** the share panel that opened after the one before */
	private static AlertDialog panel(AlertDialog before) throws Exception {
		// Comparing with the earlier dialog keeps an old panel from ending the wait; null accepts
		// any panel.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String clipboard() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** chooses the panel's share entry: the intent Android's chooser gets */
	private static Intent send(Activity a, AlertDialog panel) {
		// The share entry is the list's last item, whatever the count.
		shadowOf(panel).clickOnItem(panel.getListView().getCount() - 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void doctorPageCopySendAndCancel() throws Exception {
		login("13800000002", "123456");
		DoctorInfoScreen info = DoctorInfoTest.open(app, "2002");
		// Expected for both copy and send: the recommendation string, a newline, then the doctor's
		// jump link on the server.
		String text = info.getString(R.string.patients_recommended_doctor) + "\n" + server.url() + "/jump/doctor/2002";
		click(info, R.id.doctorinfo_rl_share);
		AlertDialog first = panel(null);
		assertEquals("Dr. Zhao", shadowOf(first).getTitle().toString());
		// Item 0 is the copy entry.
		shadowOf(first).clickOnItem(0);
		assertEquals(text, clipboard());
		assertEquals(info.getString(R.string.copy_successful), toast());

		// the avatar is kept now: the panel opens at once
		click(info, R.id.doctorinfo_rl_share);
		// No wait here: the panel must already be open when the click returns, and it is a new
		// dialog object.
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		Intent sent = send(info, second);
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Dr. Zhao", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(info.getString(R.string.SHARE_SUCCESS), toast());

		click(info, R.id.doctorinfo_rl_share);
		// Cancelling the panel instead of choosing an entry reports SHARE_CANCEL.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		await(() -> info.getString(R.string.SHARE_CANCEL).equals(toast()));
	}

	@Test
	public void webPageSharesWhatThePageGave() throws Exception {
		String page = server.url() + "/help/";
		ActivityWeb web = WebTest.open(app, page);
		// The page's bridge supplies title, text, link and image, and only after that does the
		// save button appear.
		WebTest.fromPage(() -> WebTest.bridge(web).setShare("Help center", "How to find a doctor.", page + "?from=share",
				server.fileUrl("avatar-doctor.png")));
		await(() -> web.findViewById(R.id.navigate_bar_save).isShown());
		web.onClickSave(null);
		Intent sent = send(web, panel(null));
		// The shared text is the description, a newline, then the link.
		assertEquals("How to find a doctor.\n" + page + "?from=share", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Help center", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		await(() -> web.getString(R.string.SHARE_SUCCESS).equals(toast()));
	}

	@Test
	public void emptyDoctorListRecommendsTheApp() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityDoctorAllList all = launch(ActivityDoctorAllList.class, new Intent(app, ActivityDoctorAllList.class).putExtra("group_id", "2")
				.putStringArrayListExtra("groupMemberUserIds", new ArrayList<String>(Arrays.asList("2001", "1001"))));
		// Searching a name that matches no member shows the empty view, whose button shares the
		// app download link.
		click(all, R.id.doctor_all_rl_name);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.dialog_confirm_edit_et)).setText("nobody");
		name.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		await(() -> all.findViewById(R.id.doctor_all_rl_null).isShown());
		click(all, R.id.doctor_all_bt_null);
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(all.getString(R.string.share), shadowOf(panel).getTitle().toString());
		shadowOf(panel).clickOnItem(0);
		// The copied text is the recommendation string, a newline, then the download link.
		assertEquals(all.getString(R.string.recommended_doctor) + "\nhttp://app-download.example/download", clipboard());
		click(all, R.id.doctor_all_bt_null);
		send(all, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(all.getString(R.string.SHARE_SUCCESS), toast());
	}
}
