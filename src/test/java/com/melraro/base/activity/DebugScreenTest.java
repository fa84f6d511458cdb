/*
 * Drives the debug list screen, which must be declared exported, through its three entries.
 * Position 0 shows a dialog of screen facts and position 1 one of phone facts. Position 2 starts
 * the image selector, whose grid must show first the picture seeded just before.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.test.ActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The debug list: screen and phone facts in a dialog, and the image selector. */
public class DebugScreenTest extends AppTest {

	/**
	 * Reads the text of a view in a dialog; the cast assumes id names a TextView, and a missing
	 * view throws NullPointerException.
	 */
	static String shown(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsScreenAndPhoneInfoAndOpensTheImageSelector() throws Exception {
		// started from outside the app, as `adb shell am start -n` starts it
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, ActivityTest.class), 0).exported);
		ActivityTest debug = launch(ActivityTest.class, new Intent(app, ActivityTest.class));
		ListView list = (ListView) debug.findViewById(R.id.activity_test_lv);
		assertEquals(3, list.getCount());
		// Only the position selects the entry here; a null view and item id 0 are passed.
		list.performItemClick(null, 0, 0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("ScreenInfo", shown(info, R.id.confirm_title));
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// The message itself is the failure text, so a mismatch shows what was displayed.
		assertTrue(shown(info, R.id.confirm_message), shown(info, R.id.confirm_message).startsWith("ScreenWidth:" + width + "\n"));
		info.findViewById(R.id.confirm_ok).performClick();
		assertFalse(info.isShowing());
		list.performItemClick(null, 1, 0);
		info = ShadowDialog.getLatestDialog();
		assertEquals("PhoneInfo", shown(info, R.id.confirm_title));
		assertTrue(shown(info, R.id.confirm_message).contains("\nPhoneModel:" + android.os.Build.MODEL + "\n"));

		// Seeded before the tap, so the selector's first grid item must equal the first picture
		// returned here.
		String[] pictures = ImageSelectorTest.pictures("DCIM/a.jpg");
		list.performItemClick(null, 2, 0);
		ActivityImageSelector selector = next(debug, ActivityImageSelector.class);
		GridView grid = (GridView) selector.findViewById(R.id.activity_image_selector_gv);
		await(() -> grid.getAdapter() != null);
		assertEquals(pictures[0], grid.getAdapter().getItem(0));
		assertEquals("(0/9)", ((TextView) selector.findViewById(R.id.navigate_bar_title_2)).getText().toString());
	}
}
