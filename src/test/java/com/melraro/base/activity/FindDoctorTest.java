package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.baozi.Zxing.ActivityScan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.widgets.CustomerListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.melraro.base.activity.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FindDoctorScreen: the name search from the address book, and the scanned codes it routes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDoctorTest extends AppTest {

	private static void search(Activity a, String text) {
		type(a, R.id.include_search_et, text);
		((EditText) a.findViewById(R.id.include_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchPagesClearsAndOpensDoctor() throws Exception {
		Activity main = login("13800000001", "123456");
		((RadioGroup) main.findViewById(R.id.main_rg_tab)).check(R.id.main_rb_contact);
		click(main, R.id.addresslist_search);
		FindDoctorScreen find = next(main, FindDoctorScreen.class);
		CustomerListView list = (CustomerListView) find.findViewById(R.id.finddoctor_listview);

		search(find, "  ");
		assertEquals(find.getString(R.string.msg_finddoctor_search), toast());
		search(find, "Dr.");
		await(() -> rows(list) == 10);
		assertTrue(footerShown(list));
		loadMore(list);
		await(() -> rows(list) == 12);
		assertFalse(footerShown(list));

		click(find, R.id.include_search_iv_cancel);
		assertEquals("", ((EditText) find.findViewById(R.id.include_search_et)).getText().toString());
		assertEquals(0, rows(list));

		search(find, "nobody");
		await(() -> find.findViewById(R.id.finddoctor_rl_null).getVisibility() == View.VISIBLE);
		search(find, "zh ao");
		await(() -> rows(list) == 1);
		assertEquals(View.GONE, find.findViewById(R.id.finddoctor_rl_null).getVisibility());
		clickRow(list, 1);
		Intent doctor = shadowOf(find).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2002", doctor.getStringExtra(DoctorInfoScreen.INTENT_TYPE));
	}

	/** a picture of a QR code holding text, as the gallery would hand it to the scanner */
	private Uri qrPicture(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/1");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static Intent scanned(String text) {
		return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
	}

	@Test
	public void scanRoutesDoctorMemberGroupAndOtherCodes() throws Exception {
		login("13800000002", "123456");
		FindDoctorScreen find = launch(FindDoctorScreen.class, new Intent(app, FindDoctorScreen.class));

		// the scanner stand-in decodes the picked picture and hands the text back
		find.onClickScan(null);
		ShadowActivity.IntentForResult scan = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(ActivityScan.class.getName(), scan.intent.getComponent().getClassName());
		ActivityScan scanner = launch(ActivityScan.class, scan.intent);
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture("http://app-host.example/jump/doctor/2003?from=card")));
		assertTrue(scanner.isFinishing());
		shadowOf(find).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Intent doctor = shadowOf(find).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2003", doctor.getStringExtra("doctorId"));

		drain(find); // the scanner's own picture request
		shadowOf(find).receiveResult(scan.intent, Activity.RESULT_OK, scanned("http://app-host.example/jump/member/1001"));
		assertEquals(find.getString(R.string.group_chat_setting_no_right), toast());
		assertNull(shadowOf(find).getNextStartedActivity());

		// a group the user is in opens its chat
		shadowOf(find).receiveResult(scan.intent, Activity.RESULT_OK, scanned("http://app-host.example/qrcode/group/1?v=2"));
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent chat = shadowOf(find).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("groupId"));

		// another group: its information, to apply; a sent application is confirmed
		shadowOf(find).receiveResult(scan.intent, Activity.RESULT_OK, scanned("http://app-host.example/qrcode/group/2"));
		// both start lists keep what was started: wait for the newest to be the information screen
		await(() -> shadowOf(find).peekNextStartedActivityForResult() != null && ActivityGroupChatSettingInformation.class.getName()
				.equals(shadowOf(find).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		ShadowActivity.IntentForResult info = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(ActivityGroupChatSettingInformation.class.getName(), info.intent.getComponent().getClassName());
		assertEquals("2", info.intent.getStringExtra("group_id"));
		assertTrue(info.intent.getStringExtra("group_info").contains("Diabetes follow-up"));
		shadowOf(find).receiveResult(info.intent, Activity.RESULT_OK, new Intent());
		assertEquals(find.getString(R.string.group_chat_setting_information_appay_ok), toast());

		// anything else is opened in a browser once the user agrees
		drain(find);
		shadowOf(find).receiveResult(scan.intent, Activity.RESULT_OK, scanned("https://elsewhere.example/page"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent view = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://elsewhere.example/page", view.getDataString());
	}
}
