/*
 * Exercises the full-screen picture pager in its two modes, selected by EXTRA_IMAGE_RIGHT: with 0
 * its bottom button saves the current picture to external storage, and with 1 it removes the
 * picture and finishes with a result for the caller. Pages are changed with a synthesized finger
 * swipe across the pager, and the page indicator reads as position over count. The second test
 * opens the pager from a record field's picture grid, sends the intent through a parcel as a
 * separate process would, and feeds the pager's result back to the field, which then saves the
 * shorter picture list to the server.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.CaseAppTest;
import com.melraro.base.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pictures full screen (ActivityImagePager): swiped, saved from a case's course, deleted from a field being edited. */
public class ImagePagerTest extends CaseAppTest {
	/** a finger swiping across v by dx pixels */
	private static void swipe(View v, float dx) {
		// One timestamp anchors the whole gesture; the later events are offset from it, so the
		// velocity comes out as dx over 60 ms.
		long t = SystemClock.uptimeMillis();
		// A leftward swipe starts 10 px from the right edge and a rightward one 10 px from the
		// left, so the finger stays inside the view; with dx of -300 on a width W the finger runs
		// from W-10 to W-310.
		float x = dx < 0 ? v.getWidth() - 10 : 10, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five evenly spaced moves, 10 ms apart, each covering a fifth of dx.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Idling the main looper for a second lets the pager finish its settle animation before
		// the indicator is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void swipedAndSavedFromACourse() throws Exception {
		// Saving needs mounted external storage; without it there is nowhere to write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(server.url() + "/files/fundus-od.png");
		urls.add(server.url() + "/files/fundus-os.png");
		ActivityImagePager pager = launch(ActivityImagePager.class, new Intent(app, ActivityImagePager.class)
				.putStringArrayListExtra("image_urls", urls).putExtra("image_index", 0).putExtra("EXTRA_IMAGE_RIGHT", 0));
		assertEquals(pager.getString(R.string.msg_view_img) + "|", shown(pager.findViewById(R.id.bottom_menu_title)));
		assertEquals("1/2|", shown(pager.findViewById(R.id.indicator)));
		swipe(pager.findViewById(R.id.pager), -300);
		assertEquals("2/2|", shown(pager.findViewById(R.id.indicator)));

		click(pager, R.id.bottom_menu_add);
		// The button hides once the current picture has been saved.
		assertEquals(View.GONE, pager.findViewById(R.id.bottom_menu_add).getVisibility());
		// The file name is the MD5 of the second picture's URL plus .png, in DOCTOR/CHAT_IMAGES
		// under the SD card path.
		File saved = new File(UtilsSDCard.getSDPath() + "DOCTOR/CHAT_IMAGES", UtilsSDCard.MD5(urls.get(1)) + ".png");
		await(() -> toast() != null && toast().startsWith(pager.getString(R.string.save_image)));
		assertTrue(toast().contains(saved.getPath()));
		assertTrue(saved.length() > 0);
		swipe(pager.findViewById(R.id.pager), 300);
		assertEquals("1/2|", shown(pager.findViewById(R.id.indicator)));
		// Back on page 1, which was not saved, the button shows again.
		assertEquals(View.VISIBLE, pager.findViewById(R.id.bottom_menu_add).getVisibility());
	}

	@Test
	public void deletedFromAFieldBeingEdited() throws Exception {
		login("13800000001", "123456");
		String value = row("caseRecords", "record_id", "2").getJSONObject("values").getString("report")
				.replace("\"/files/", "\"" + server.url() + "/files/");
		ActivityCaseEditRecordInfoField field = launch(ActivityCaseEditRecordInfoField.class,
				new Intent(app, ActivityCaseEditRecordInfoField.class).putExtra("INTENT_EXTRA_RECORD_ID", "2")
						.putExtra("INTENT_EXTRA_FIELD", "report").putExtra("INTENT_EXTRA_FIELD_NAME", "Report")
						.putExtra("INTENT_EXTRA_ATTR_VAL", value).putExtra("INTENT_EXTRA_KIND", "2"));
		GridView grid = (GridView) field.findViewById(R.id.img_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking grid cell 1 opens the pager on that picture in removal mode.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent open = shadowOf(field).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("EXTRA_IMAGE_RIGHT", -1));
		// another process gets its own copy of the list, as a parcel
		Parcel parcel = Parcel.obtain();
		open.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The pager is launched from the unparcelled copy, so the URL list survives serialisation
		// as it would across processes.
		ActivityImagePager pager = launch(ActivityImagePager.class, Intent.CREATOR.createFromParcel(parcel));
		assertEquals("2/2|", shown(pager.findViewById(R.id.indicator)));
		click(pager, R.id.bottom_menu_add);
		// In removal mode the bottom button ends the pager instead of saving anything.
		assertTrue(pager.isFinishing());
		// Robolectric does not deliver the result on its own, so the pager's result code and data
		// are passed to the field directly.
		shadowOf(field).receiveResult(open, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
		assertEquals(1, grid.getAdapter().getCount());

		click(field, R.id.save_upload);
		await(field::isFinishing);
		// The stored field value is itself a JSON string whose pictures array is checked after the
		// save.
		JSONArray pictures = new JSONObject(row("caseRecords", "record_id", "2").getJSONObject("values").getString("report"))
				.getJSONArray("pictures");
		assertEquals(1, pictures.length());
		assertTrue(pictures.getString(0).endsWith("/files/fundus-od.png"));
	}
}
