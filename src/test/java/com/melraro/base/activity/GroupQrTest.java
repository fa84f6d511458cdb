/*
 * Checks the group QR card against the test server from three sides: the code drawn on the card,
 * what saving and sharing do, and what scanning a card does for a member and for an outsider. The
 * first test reaches the card through the chat's person icon and the settings screen. It decodes
 * the code's pixels with ZXing, saves and shares the card, then scans the saved file through
 * FindDoctorTest.scan. The second test scans a generated code for group 2 as 13800000002 and
 * applies twice.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The group's QR card from its settings: the code holds the group link, the card is saved and shared; scanned, it opens the group. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrTest extends ChatAppTest {
	@Test
	public void qrCardOfTheGroupSavedAndShared() throws Exception {
		// Storage is mounted first because the card is saved under the SD card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		click(chat, R.id.navigate_bar_person);
		ActivityGroupChatSetting settings = launch(ActivityGroupChatSetting.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) settings.findViewById(R.id.group_chat_setting_gv_members);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		click(settings, R.id.group_chat_setting_rl_qr_code);
		ActivityGroupChatSettingQRcode qr = next(settings, ActivityGroupChatSettingQRcode.class);
		String link = server.url() + "/qrcode/group/1";
		assertEquals("Eye care group", text(qr, R.id.group_qr_code_tv_name));

		// the code on the card reads back as the group's link
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.group_qr_code_iv_qr_code)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels feed ZXing directly. PURE_BARCODE tells the reader that the
		// image holds only the code, with no background to search.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(link, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

		// save: the card as a PNG on the storage
		qr.onClick(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_bottom_bt_1).performClick();
		await(() -> toast() != null && toast().startsWith(qr.getString(R.string.msg_barcode_save)));
		// The toast is the save message followed by the file path, so the path is whatever follows
		// that prefix.
		File saved = new File(toast().substring(qr.getString(R.string.msg_barcode_save).length()));
		assertTrue(saved.getPath().startsWith(UtilsSDCard.getSDPath() + "DOCTOR/CARD_IMAGES"));
		assertTrue(saved.length() > 0);

		// share: the code's picture is kept for the share, the copy item copies the text with the link
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(qr, R.id.group_qr_code_iv_qr_share);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// The code's bitmap is stored under the link before sharing. Item 0 copies text that ends
		// with a newline and the link.
		assertTrue(UtilsSDCard.isBitmapExistInFiles(qr, link));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("\n" + link));
		assertEquals(qr.getString(R.string.copy_successful), toast());
		click(qr, R.id.group_qr_code_iv_qr_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(1);
		// Item 1 starts a chooser wrapping a send intent whose text ends with the link.
		Intent chooser = shadowOf(qr).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
		assertEquals(qr.getString(R.string.SHARE_SUCCESS), toast());

		// the saved card, scanned from the address book, opens the group's chat
		FindDoctorScreen find = FindDoctorTest.scan(main, Uri.fromFile(saved));
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent open = shadowOf(find).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("groupId"));
	}

	/** the card of a group the user is not in, scanned, opens the group's information to apply: a second request waits for the first */
	@Test
	public void nonMemberAsksToJoin() throws Exception {
		// 13800000002 is not in group 2, so the scan starts the group's information screen for a
		// result instead of the chat.
		FindDoctorScreen find = FindDoctorTest.scan(login("13800000002", "123456"), FindDoctorTest.qrPicture(server.url() + "/qrcode/group/2"));
		await(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(find).getNextStartedActivityForResult().intent;
		ActivityGroupChatSettingInformation card = launch(ActivityGroupChatSettingInformation.class, intent);
		assertEquals("Diabetes follow-up", text(card, R.id.group_information_tv_name));
		assertEquals("Dr. Wang", text(card, R.id.group_information_tv_owner));

		click(card, R.id.group_information_bt_apply);
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_confirm_edit_et)).setText("Please let me in");
		ask.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		// The first try ends with the waiting-for-review toast, and the screen stays open.
		await(() -> "Your application is waiting for review".equals(toast()));
		assertFalse(card.isFinishing());

		// Once application 1 has status "300", the same request finishes the screen with
		// RESULT_OK, and the server holds two applications.
		server.find("chatApplies", "apply_id", "1").put("status", "300");
		click(card, R.id.group_information_bt_apply);
		ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_confirm_edit_et)).setText("Please let me in");
		ask.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		await(() -> card.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertEquals(2, server.table("chatApplies").length());
		assertEquals("Please let me in", server.table("chatApplies").getJSONObject(1).getString("content"));
		// Handing the result back to the scanner screen makes it show its confirmation toast.
		shadowOf(find).receiveResult(intent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		assertEquals(find.getString(R.string.group_chat_setting_information_appay_ok), toast());
	}
}
