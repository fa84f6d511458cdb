/*
 * Drives the QR card screen through the app's own navigation, once as a patient from the profile
 * and once as a doctor from a group chat's member grid. Each time it checks the name, the hospital
 * and the link decoded from the QR image. Saving goes through the navigation bar's save button and
 * a one-item menu. With storage mounted it writes one picture, shows its path and asks the media
 * scanner to scan it; without storage it shows the no-SD toast.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melraro.base.R;
import com.melraro.patients.activity.UserInfoUpdateScreen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user's QR card: name, place and a code that leads to the user's page; saved as a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeCardTest extends ChatAppTest {

	static String qr(BarcodeCardScreen card) throws Exception {
		// The code is read from the bitmap held by the card's ImageView, so that view's drawable
		// must be a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode_barcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// PURE_BARCODE tells ZXing that the image holds only the code, so it does not search for a
		// code inside a larger picture.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
	}

	@Test
	public void patientCardFromTheProfileIsSavedAsAPicture() throws Exception {
		// Storage is mounted before login so that the save below can write to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.app.Activity main = login("13800000001", "123456");
		click(main, R.id.main_tv_profile);
		UserInfoUpdateScreen profile = next(main, UserInfoUpdateScreen.class);
		ImageDisposeTest.tap(profile, R.string.my_barcode);
		BarcodeCardScreen card = next(profile, BarcodeCardScreen.class);
		assertEquals("Li Lei", text(card, R.id.barcodecard_name));
		assertEquals("Lei", text(card, R.id.barcodecard_nick));
		assertEquals("北京市 北京市", text(card, R.id.barcodecard_hospital));
		assertEquals(server.url() + "/jump/member/1001", qr(card));

		click(card, R.id.navigate_save_barcode);
		Button save = (Button) card.findViewById(R.id.menu_item_one);
		assertEquals(card.getString(R.string.menu_save), save.getText().toString());
		save.performClick();
		// The menu closes once save is tapped, so its item is no longer on the screen.
		assertNull(card.findViewById(R.id.menu_item_one));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DOCTOR/CARD_IMAGES").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertTrue(toast().endsWith(saved[0].getPath()));
		// The last broadcast sent asks the media scanner to scan the saved file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void doctorCardShowsTheHospitalAndTheDoctorsPageButCantSaveWithoutStorage() throws Exception {
		// Switches the app to the doctor's client before the group is opened.
		asDoctor();
		ActivityGroupChat chat = openGroup("13900000001", 0);
		click(chat, R.id.navigate_bar_person);
		ActivityGroupChatSetting settings = launch(ActivityGroupChatSetting.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) settings.findViewById(R.id.group_chat_setting_gv_members);
		// The grid fills asynchronously, so the test waits for all six members before tapping the
		// first.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		shadowOf(grid).performItemClick(0); // the doctor himself
		BarcodeCardScreen card = next(settings, BarcodeCardScreen.class);
		assertEquals("Dr. Wang", text(card, R.id.barcodecard_name));
		assertEquals(server.url() + "/jump/doctor/2001", qr(card));
		assertEquals("Beijing Central Hospital", text(card, R.id.barcodecard_hospital));
		// Waits for the card's picture before storage is removed, so that only the save meets the
		// missing storage.
		await(() -> ((ImageView) card.findViewById(R.id.barcodecard_image)).getDrawable() != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(card, R.id.navigate_save_barcode);
		click(card, R.id.menu_item_one);
		assertEquals(card.getString(R.string.no_sd), toast());
	}
}
