/*
 * Checks the preview screen, which shows a cropped picture, uploads it to the test server and
 * finishes with a result intent naming the screen to return to. The first test feeds the profile's
 * pick and crop requests through its start-for-result queue, then launches the preview from the
 * intent the profile queued. The second test launches the preview directly with a "return" extra
 * for the group chat setting.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.patients.activity.UserInfoUpdateScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The preview of a cropped picture: uploaded, then handed back to the screen named by "return". */
public class ImagePreviewTest extends AppTest {

	/**
	 * A 32 by 32 bitmap filled with one opaque colour, so any pixel read back can be compared with
	 * that colour.
	 */
	static Bitmap cropped() {
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		return b;
	}

	@Test
	public void newAvatarIsUploadedAndShownOnTheProfile() throws Exception {
		android.app.Activity main = login("13800000001", "123456");
		click(main, R.id.main_tv_profile);
		UserInfoUpdateScreen profile = next(main, UserInfoUpdateScreen.class);
		profile.onClickPhoto(null);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		// Each receiveResult answers the oldest outstanding request. First comes the gallery pick
		// with a content URI, then the crop, whose result carries the bitmap in the "data" extra.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped()));
		ShadowActivity.IntentForResult previewing = shadowOf(profile).getNextStartedActivityForResult();
		// The preview is launched from the intent the profile queued. Pixel (5,5) shows the
		// cropped bitmap came through unchanged.
		ImagePreviewScreen preview = launch(ImagePreviewScreen.class, previewing.intent);
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imagepreview_image)).getDrawable()).getBitmap();
		assertEquals(0xff3366cc, shown.getPixel(5, 5));
		ImageDisposeTest.tap(preview, R.string.upload);
		await(preview::isFinishing);
		// After the upload, the user's head is a URL containing "/files/" on the server and in the
		// local user record.
		String head = server.find("users", "user_id", "1001").getString("head");
		assertTrue(head, head.contains("/files/"));
		assertEquals(head, new GreenDaoUserInfoRepository(app).getUserInfo("1001").getUserHead());
		assertEquals("com.melraro.base.activity.UserInfoScreen", shadowOf(preview).getResultIntent().getComponent().getClassName());
		// Handing the result back to the profile keeps the same head and puts a drawable into its
		// image view.
		shadowOf(profile).receiveResult(previewing.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(head, new GreenDaoUserInfoRepository(app).getUserInfo("1001").getUserHead());
		assertNotNull(((ImageView) profile.findViewById(R.id.userinfoupdate_image)).getDrawable());
	}

	@Test
	public void groupPictureComesBackWithItsUrlAndId() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		// The "return" extra names the screen class. The result intent targets that class and
		// carries the url of the newest chatFiles row, an id and the bitmap.
		ImagePreviewScreen preview = launch(ImagePreviewScreen.class, new Intent(app, ImagePreviewScreen.class).putExtra("data", cropped())
				.putExtra("return", "com.melraro.base.activity.ActivityGroupChatSetting"));
		ImageDisposeTest.tap(preview, R.string.upload);
		await(preview::isFinishing);
		Intent back = shadowOf(preview).getResultIntent();
		assertEquals(ActivityGroupChatSetting.class.getName(), back.getComponent().getClassName());
		assertEquals(server.table("chatFiles").getJSONObject(server.table("chatFiles").length() - 1).getString("url"), back.getStringExtra("url"));
		assertNotNull(back.getStringExtra("id"));
		assertNotNull(back.getParcelableExtra("bitmap"));
	}
}
