/*
 * Tests the picture picker against a fake media store. Media is registered under the MediaStore
 * authority and answers every query with the paths in its static PATHS list, and pictures writes
 * small PNG files to external storage and fills that list. The picker groups these paths into
 * folders, limits picks to the maxSelect extra, opens ActivityImagePager for a preview and returns
 * the chosen paths under "Images". The other tests cover an indexed file whose folder is gone from
 * disk and storage that is not mounted.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.ui.activity.ActivityImagePager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The picker of phone pictures: folders from the media store, picks up to the maximum, preview, the paths returned. */
public class ImageSelectorTest extends AppTest {

	/** the phone's media store: the pictures the test put on external storage */
	public static class Media extends ContentProvider {
		/**
		 * Static, so pictures can fill it before Robolectric creates the provider instance that
		 * reads it. Each call of pictures clears it first.
		 */
		static final ArrayList<String> PATHS = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection, selection and sort are ignored. Every query returns one DATA
			// column with one row per path, in insertion order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : PATHS) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		/**
		 * Writes are not supported: these calls return null or zero.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** pictures on the phone: files under external storage, listed by the media store */
	public static String[] pictures(String... names) throws Exception {
		// Marks external storage mounted, the opposite of the state in the last test, where the
		// picker offers nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Media.PATHS.clear();
		for (String name : names) {
			File f = new File(Environment.getExternalStorageDirectory(), name);
			// Creates the folder each name implies, such as DCIM/Camera, so the folder grouping
			// works on real directories.
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Media.PATHS.add(f.getAbsolutePath());
		}
		// The provider is set up only after PATHS is filled. The returned array holds absolute
		// paths in the order the names were given.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return Media.PATHS.toArray(new String[0]);
	}

	@Test
	public void picksUpToTheMaximumFromFoldersAndReturnsThePaths() throws Exception {
		Activity main = login("13800000001", "123456");
		String[] p = pictures("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.png");
		ActivityImageSelector s = launch(ActivityImageSelector.class, new Intent(app, ActivityImageSelector.class).putExtra("maxSelect", 2));
		GridView grid = (GridView) s.findViewById(R.id.activity_image_selector_gv);
		await(() -> grid.getAdapter() != null);
		// All three pictures show under the all-pictures entry, and the total line formats the
		// count 3.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(s.getString(R.string.all_phone), ((TextView) s.findViewById(R.id.activity_image_selector_tv_choose_dir)).getText().toString());
		assertEquals(String.format(s.getString(R.string.phone_number), 3),
				((TextView) s.findViewById(R.id.activity_image_selector_tv_total_count)).getText().toString());
		TextView counter = (TextView) s.findViewById(R.id.navigate_bar_title_2);
		// All three are selected with a maximum of two. The counter stops at (2/2), and the extra
		// tap raises a dialog with a confirm message.
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_select).performClick();
		}
		assertEquals("(2/2)", counter.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message) != null);

		// Tapping the picture at position 1 opens the pager with index 1 and all three paths as
		// its url list.
		grid.getAdapter().getView(1, null, grid).findViewById(1).performClick(); // the picture carries its position as id
		Intent preview = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivityImagePager.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("image_index", -1));
		assertEquals(3, preview.getStringArrayListExtra("image_urls").size());

		// The folder dialog lists three rows. Of rows 1 and 2, only the Camera row shows its
		// selected marker.
		click(s, R.id.activity_image_selector_rl);
		Dialog dirs = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dirs.findViewById(R.id.id_list_dir);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 1; i < 3; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.adapter_image_selector_dir_name)).getText().toString();
			assertEquals(name, name.equals("Camera"), row.findViewById(R.id.adapter_image_selector_dir_selected).getVisibility() == android.view.View.VISIBLE);
		}
		// Folder order is not assumed: if row 1 is not Pictures, then Pictures is row 2.
		int pictures = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.adapter_image_selector_dir_name)).getText()
				.toString().equals("Pictures") ? 1 : 2;
		// Choosing Pictures closes the dialog, sets the folder title and narrows the grid to its
		// one picture.
		list.performItemClick(null, pictures, 0);
		assertFalse(dirs.isShowing());
		assertEquals("Pictures", ((TextView) s.findViewById(R.id.activity_image_selector_tv_choose_dir)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());

		// The right action-bar icon finishes with RESULT_OK. The returned list holds the two picks
		// in any order, even though the grid now shows only Pictures.
		s.findViewById(R.id.action_bar_right_iv).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		ArrayList<String> got = shadowOf(s).getResultIntent().getStringArrayListExtra("Images");
		assertEquals(2, got.size());
		assertTrue(got.containsAll(Arrays.asList(p[0], p[1])));
	}
	@Test
	public void aFolderGoneFromDiskStillShowsTheOtherPictures() throws Exception {
		String[] p = pictures("DCIM/Camera/a.jpg", "Pictures/c.png");
		// The media store still lists the deleted path, yet the grid holds only the other picture
		// and the total reads 1.
		assertTrue(new File(p[0]).delete() && new File(p[0]).getParentFile().delete()); // still indexed, no longer on disk
		ActivityImageSelector s = launch(ActivityImageSelector.class, new Intent(app, ActivityImageSelector.class));
		GridView grid = (GridView) s.findViewById(R.id.activity_image_selector_gv);
		await(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(p[1], grid.getAdapter().getItem(0));
		assertEquals(String.format(s.getString(R.string.phone_number), 1),
				((TextView) s.findViewById(R.id.activity_image_selector_tv_total_count)).getText().toString());
	}
	@Test
	public void withoutStorageThereIsNothingToPick() throws Exception {
		// With storage removed, the picker shows a toast and never sets a grid adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityImageSelector s = launch(ActivityImageSelector.class, new Intent(app, ActivityImageSelector.class));
		assertEquals(s.getString(R.string.no_sd_selector_phone), toast());
		assertNull(((GridView) s.findViewById(R.id.activity_image_selector_gv)).getAdapter());
	}
}
