/*
 * Tests one editable field of a case record: its text, pictures picked from the gallery or taken
 * with the camera, and one voice note, each uploaded to the fake server and then saved into the
 * record's values as a JSON string. Setup before each test gives Robolectric a working microphone,
 * a media player that reports 3000 ms for any source, and mounted external storage. Helpers open
 * the field the way the record screen would, write real or broken photo files, render the picture
 * grid as uploaded or local cells, and hold the talk button while advancing both the looper clock
 * and the wall clock. The tests cover a full save, a failed upload that is retried or dropped, and
 * voice takes that must not be kept.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityImageSelector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap creation and JPEG compression produce real image bytes for the
 * uploads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** One field of a record (ActivityCaseEditRecordInfoField): text, pictures from the gallery or the camera, voice. */
public class RecordFieldTest extends CaseAppTest {
	@Before
	public void microphoneAndPlayer() {
		microphone(1);
		// Every source reports 3000 ms, which is why a 1200 ms take is shown and saved with a
		// duration of 3 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** a microphone whose reads give 20 ms of silence each, or the error code given */
	private static void microphone(int result) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
				// Short reads reuse the byte path, so both read kinds share the same delay and
				// result.
				return readInByteArray(null, offset, size, blocking);
			}

			public int readInByteArray(byte[] a, int offset, int size, boolean blocking) {
				try {
					// Each read blocks for 20 ms, as real capture would, so the recorder's loop
					// does not spin.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				// A negative result is returned as the read error; any other value makes each read
				// report the full requested size.
				return result < 0 ? result : size;
			}
		});
	}

	/** the field as ActivityCaseEditRecordInfo opens it */
	private ActivityCaseEditRecordInfoField open(String recordId, String key, String name, String kind) throws Exception {
		// The value is taken from the server's record, so the screen opens with what is stored
		// there.
		JSONObject values = row("caseRecords", "record_id", recordId).getJSONObject("values");
		Intent intent = new Intent(app, ActivityCaseEditRecordInfoField.class).putExtra("INTENT_EXTRA_RECORD_ID", recordId)
				.putExtra("INTENT_EXTRA_FIELD", key).putExtra("INTENT_EXTRA_FIELD_NAME", name)
				.putExtra("INTENT_EXTRA_ATTR_VAL", values.optString(key).replace("\"/files/", "\"" + server.url() + "/files/")).putExtra("INTENT_EXTRA_KIND", kind);
		return launch(ActivityCaseEditRecordInfoField.class, intent);
	}

	/** a photo file (a broken one when not whole) */
	private static File picture(File file, boolean whole) throws Exception {
		// Camera output paths may point into directories that do not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A broken picture is just an empty file, which the upload later rejects.
			if (whole) {
				// A 40 by 30 image compressed as JPEG at quality 90.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return file;
	}

	private static String pictures(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.img_grid);
		StringBuilder b = new StringBuilder();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			// Items that start with http count as uploaded; any other item is a local path, shown
			// with its cell's text, such as the upload-failure label.
			String url = (String) grid.getAdapter().getItem(i);
			b.append(url.startsWith("http") ? "[up]" : "[local " + shown(grid.getAdapter().getView(i, null, grid)) + "]");
		}
		return b.toString();
	}

	private static void press(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** ms pass on the looper's clock and on the wall clock (the recorder times a take by the latter) */
	private static void hold(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The looper idle moves only Robolectric's clock, so this waits until real time has caught
		// up as well.
		await(() -> System.currentTimeMillis() >= end);
	}

	/** holds the talk button for ms, sliding up by slide pixels before letting go */
	private static void talk(View button, long ms, float slide) throws Exception {
		press(button, MotionEvent.ACTION_DOWN, 400);
		hold(ms);
		// The finger lifts slide pixels above where it went down; a slide of 100 cancels the take.
		press(button, MotionEvent.ACTION_UP, 400 - slide);
	}

	private JSONObject saved(String recordId, String key) throws Exception {
		// The field's stored value is a JSON string, parsed here.
		return new JSONObject(row("caseRecords", "record_id", recordId).getJSONObject("values").getString(key));
	}

	@Test
	public void textPicturesAndVoiceSaved() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditRecordInfoField field = open("1", "complaint", "Chief complaint", "3");
		assertEquals("Blurred vision in the left eye for two months.|", shown(field.findViewById(R.id.content)));
		// The grid is hidden while the field has no pictures.
		assertEquals(View.GONE, field.findViewById(R.id.img_grid).getVisibility());
		type(field, R.id.content, "Blurred vision, left eye.");

		click(field, R.id.pic_upload);
		dialogClick(R.id.dialog_menu_bottom_bt_2);
		Intent gallery = shadowOf(field).getNextStartedActivity();
		assertEquals(ActivityImageSelector.class.getName(), gallery.getComponent().getClassName());
		// Six pictures may be picked when the field holds none; with one already present the limit
		// drops to 5.
		assertEquals(6, gallery.getIntExtra("maxSelect", 0));
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture(new File(app.getCacheDir(), "a.jpg"), true).getPath());
		shadowOf(field).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Images", chosen));
		await(() -> pictures(field).equals("[up]"));

		click(field, R.id.pic_upload);
		dialogClick(R.id.dialog_menu_bottom_bt_1);
		Intent camera = shadowOf(field).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the path the camera intent asked for, as a camera app would
		// before returning.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), true);
		shadowOf(field).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> pictures(field).equals("[up][up]"));

		View button = field.findViewById(R.id.audio_upload);
		talk(button, 1200, 0);
		await(() -> field.getString(R.string.upload_success).equals(toast()));
		TextView player = (TextView) field.findViewById(R.id.audio_time_text);
		assertEquals(View.VISIBLE, field.findViewById(R.id.audio_show).getVisibility());
		assertEquals("录音3''", player.getText().toString());
		// Only one voice note is allowed, so the talk button is disabled while one exists.
		assertFalse(button.isEnabled());
		player.performClick();
		// Playing swaps the player's left icon to the pause drawable.
		await(() -> shadowOf(player.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.pause);

		click(field, R.id.save_upload);
		await(field::isFinishing);
		JSONObject value = saved("1", "complaint");
		assertEquals("Blurred vision, left eye.", value.getString("text"));
		JSONArray urls = value.getJSONArray("pictures");
		assertEquals(2, urls.length());
		assertEquals("3", value.getJSONObject("audio").getString("duration"));
		// Three uploads reached the server: two pictures and the voice note.
		assertEquals(3, server.table("caseFiles").length());
		assertTrue(value.getJSONObject("audio").getString("url").startsWith("http"));
		assertEquals(field.getString(R.string.save_success), toast());
	}

	@Test
	public void failedPictureIsRetriedOrDroppedOnSave() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditRecordInfoField field = open("1", "diagnosis", "Diagnosis", "2");
		// This kind of field has no voice button.
		assertEquals(View.GONE, field.findViewById(R.id.audio_upload).getVisibility());
		assertEquals("[up]", pictures(field));
		ArrayList<String> chosen = new ArrayList<String>();
		File broken = picture(new File(app.getCacheDir(), "broken.jpg"), false);
		chosen.add(broken.getPath());
		click(field, R.id.pic_upload);
		dialogClick(R.id.dialog_menu_bottom_bt_2);
		assertEquals(5, shadowOf(field).peekNextStartedActivity().getIntExtra("maxSelect", 0));
		shadowOf(field).receiveResult(shadowOf(field).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("Images", chosen));
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok) != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(field.getString(R.string.case_edit_record_info_field_image_upload_error)));
		dialogClick(R.id.confirm_ok);
		// The failed picture stays in the grid as a local cell labelled with the upload-failure
		// text.
		assertEquals("[up][local " + field.getString(R.string.upload_failure) + "|]", pictures(field));

		click(field, R.id.save_upload);
		// The right button retries the failed upload, which fails again and shows the error
		// dialog; the stored value still holds only the one uploaded picture.
		dialogClick(R.id.base_dialog_confirm_bt_right);
		await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok) != null);
		dialogClick(R.id.confirm_ok);
		assertEquals("Non-proliferative diabetic retinopathy, moderate.", saved("1", "diagnosis").getString("text"));
		assertEquals(1, saved("1", "diagnosis").getJSONArray("pictures").length());

		click(field, R.id.save_upload);
		// The left button drops the failed picture and saves, which closes the screen.
		dialogClick(R.id.base_dialog_confirm_bt_left);
		await(field::isFinishing);
		assertEquals("[up]", pictures(field).substring(0, 4));
		assertEquals(1, saved("1", "diagnosis").getJSONArray("pictures").length());
		assertTrue(saved("1", "diagnosis").getJSONArray("pictures").getString(0).endsWith("/files/fundus-os.png"));
	}

	@Test
	public void noMicrophoneShortCancelledOrDeletedVoiceIsNotSaved() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditRecordInfoField field = open("1", "complaint", "Chief complaint", "3");
		View button = field.findViewById(R.id.audio_upload);
		// A read error of -3 makes recording fail and brings up the microphone-permission message.
		microphone(-3);
		talk(button, 100, 0);
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(field.getString(R.string.audio_permissions_no)));
		dialogClick(R.id.confirm_ok);
		microphone(1);
		// Time passes before the next take so the failed recording has fully stopped.
		hold(500);

		talk(button, 1200, 0);
		await(() -> field.getString(R.string.upload_success).equals(toast()));
		// Deleting the voice hides the player and enables the talk button again.
		click(field, R.id.del_audio);
		assertEquals(View.GONE, field.findViewById(R.id.audio_show).getVisibility());
		assertTrue(button.isEnabled());

		// A 500 ms take is too short; a hint shows and goes away about a second later.
		talk(button, 500, 0);
		assertEquals(View.VISIBLE, field.findViewById(R.id.audio_text_edit_iv_voice).getVisibility());
		hold(1100);
		assertEquals(View.GONE, field.findViewById(R.id.audio_text_edit_iv_voice).getVisibility());
		talk(button, 1200, 100);
		assertEquals(View.GONE, field.findViewById(R.id.audio_show).getVisibility());
		click(field, R.id.save_upload);
		await(field::isFinishing);
		// None of the three takes is saved: the short one and the cancelled one never upload, and
		// the deleted one leaves no URL.
		assertEquals("", saved("1", "complaint").getJSONObject("audio").optString("url"));
		// The single stored file is the upload of the take that was later deleted.
		assertEquals(1, server.table("caseFiles").length());
	}
}
