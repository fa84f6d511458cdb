/*
 * Tests the doctor search reached from the contact tab of the main screen: blank queries, paging,
 * clearing, the empty placeholder, opening a result, and how scanned codes are routed. qrPicture
 * draws a code image to a file, and scan runs the real scanner on that picture and hands its
 * result back to the search screen. Later cases feed results in directly through scanned. Native
 * graphics mode lets the drawn bitmap hold real pixels for the scanner to decode.
 */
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
import com.melnevex.zxing.utils.UtilsBitmap;
import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.widgets.CustomerListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.melraro.base.activity.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FindDoctorScreen: the name search from the address book, and the scanned codes it routes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDoctorTest extends AppTest {

	/**
	 * Types the query, then fires the keyboard's search action on the field, which starts the
	 * search.
	 */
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

		// A query of only spaces counts as empty and gives the prompt toast.
		search(find, "  ");
		assertEquals(find.getString(R.string.msg_finddoctor_search), toast());
		search(find, "Dr.");
		// "Dr." fills a first page of ten with the footer shown; one load-more adds the last two,
		// 12 in all, and hides the footer.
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
		// A query with an inner space still finds exactly one doctor, and the placeholder hides
		// again.
		search(find, "zh ao");
		await(() -> rows(list) == 1);
		assertEquals(View.GONE, find.findViewById(R.id.finddoctor_rl_null).getVisibility());
		clickRow(list, 1);
		Intent doctor = shadowOf(find).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2002", doctor.getStringExtra(DoctorInfoScreen.INTENT_TYPE));
	}

	/** a picture of the code that the app's cards draw for text, as the gallery would hand it to the scanner */
	static Uri qrPicture(String text) throws Exception {
		// The file name is fixed, so each call overwrites the last picture; PNG ignores the
		// quality of 100.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			UtilsBitmap.create2DCode(text).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * A result in the scanner's own format, used to hand codes back without running it.
	 */
	private static Intent scanned(String text) {
		return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
	}

	/** the address book's search with its scan button; the scanner stand-in decodes the picked picture and hands the text back */
	static FindDoctorScreen scan(Activity main, Uri picture) throws Exception {
		((RadioGroup) main.findViewById(R.id.main_rg_tab)).check(R.id.main_rb_contact);
		click(main, R.id.addresslist_search);
		FindDoctorScreen find = next(main, FindDoctorScreen.class);
		assertEquals(View.VISIBLE, find.findViewById(R.id.navigate_bar_scan).getVisibility());
		click(find, R.id.navigate_bar_scan);
		ShadowActivity.IntentForResult scan = shadowOf(find).getNextStartedActivityForResult();
		// The scanner is launched for real with the intent the screen started; it asks for content
		// to pick, gets the picture and finishes with the decoded text.
		ActivityScan scanner = launch(ActivityScan.class, scan.intent);
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(scanner.isFinishing());
		// Each condition call pops one started intent, and the second check runs only once the
		// first queue is empty, so the loop ends with both emptied.
		while (shadowOf(find).getNextStartedActivity() != null || shadowOf(find).getNextStartedActivityForResult() != null) {
		} // what was started so far: the results' starts are the newest then
		shadowOf(find).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return find;
	}

	/** the doctor's card opens the doctor's page (its id before any query); a member's card is refused; other codes open in a browser */
	@Test
	public void scanRoutesDoctorMemberAndOtherCodes() throws Exception {
		// A doctor's card starts the doctor page for its id, here 2003.
		FindDoctorScreen find = scan(login("13800000002", "123456"), qrPicture(server.url() + "/jump/doctor/2003"));
		Intent doctor = shadowOf(find).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2003", doctor.getStringExtra("doctorId"));
		Intent scan = new Intent(find, ActivityScan.class);
		// The query part after the id is dropped, so this card still gives 2002.
		shadowOf(find).receiveResult(scan, Activity.RESULT_OK, scanned(server.url() + "/jump/doctor/2002?from=card"));
		assertEquals("2002", shadowOf(find).getNextStartedActivity().getStringExtra("doctorId"));

		// A member's card is refused with a toast and starts nothing.
		shadowOf(find).receiveResult(scan, Activity.RESULT_OK, scanned(server.url() + "/jump/member/1001"));
		assertEquals(find.getString(R.string.group_chat_setting_no_right), toast());
		assertNull(shadowOf(find).getNextStartedActivity());

		// Any other code asks first; only the positive button opens it as a view intent on the
		// same text.
		shadowOf(find).receiveResult(scan, Activity.RESULT_OK, scanned("https://elsewhere.example/page"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent view = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://elsewhere.example/page", view.getDataString());
	}
}
