/*
 * Tests the profile screen, UserInfoUpdateScreen, reached from the main screen after logging in as
 * user 1001. Each field is edited through the control a user would use: the name's keyboard
 * action, the gender wheel, the date picker and the province/city picker's result. Each change is
 * expected to reach the server's user row, and at the end the local GreenDao row is checked too.
 * Further tests cover two more cases: an empty name blocks the save, and the avatar menu starts
 * the camera or the gallery, with a picked picture going on to a crop.
 */
package com.melraro.patients.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.patients.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile (UserInfoUpdateScreen) from the main screen: its fields and the avatar's menu (QR card: BarcodeCardTest). */
public class ProfileTest extends AppTest {

	/**
	 * Logs in with user 1001's phone and follows the main screen's profile button.
	 */
	private UserInfoUpdateScreen profile() throws Exception {
		Activity main = login("13800000001", "123456");
		click(main, R.id.main_tv_profile);
		return next(main, UserInfoUpdateScreen.class);
	}

	/** the row that holds the view, as the user taps it */
	private static void row(Activity a, int id) {
		((android.view.View) a.findViewById(id).getParent()).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fieldsSavedToServerAndLocalRow() throws Exception {
		UserInfoUpdateScreen p = profile();
		JSONObject me = server.find("users", "user_id", "1001");
		assertEquals("Li Lei", text(p, R.id.patients_info_name));
		assertEquals("Lei", text(p, R.id.patients_info_nick));
		assertEquals("男", text(p, R.id.patients_info_gender_value));
		assertEquals("1990-05-12", text(p, R.id.patients_info_birthday));

		// name: typed, then the keyboard's done
		TextView name = (TextView) p.findViewById(R.id.patients_info_name);
		name.requestFocus();
		name.setText("Li Leilei");
		// The name is saved on the keyboard's done action, and the server's realname is then
		// expected to change.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> "Li Leilei".equals(me.optString("realname")));
		settle();

		// gender: the wheel, first item (female)
		row(p, R.id.patients_info_gender_value);
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel)).setCurrentItem(0);
		wheel.findViewById(R.id.wheel_yes).performClick();
		assertEquals("女", text(p, R.id.patients_info_gender_value));
		await(() -> "2".equals(me.optString("gender")));
		settle();

		// birthday: the date picker
		row(p, R.id.patients_info_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the picker gives "1991-01-31".
		date.updateDate(1991, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !date.isShowing());
		assertEquals("1991-01-31", text(p, R.id.patients_info_birthday));
		await(() -> "1991-01-31".equals(me.optString("birthday")));
		settle();

		// address: ActivitySelectProvince (type CITY) answers province and city
		row(p, R.id.patients_info_address);
		Intent select = shadowOf(p).getNextStartedActivity();
		assertEquals(ActivitySelectProvince.class.getName(), select.getComponent().getClassName());
		assertEquals("CITY", select.getStringExtra("type"));
		// Both codes are saved: cityCode as the server's city and provinceCode as its province.
		shadowOf(p).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("province", "上海市")
				.putExtra("provinceCode", "310000").putExtra("city", "上海市").putExtra("cityCode", "310100"));
		await(() -> "310100".equals(me.optString("city")));
		settle();
		assertEquals("310000", me.optString("province"));

		// Reads the local row for 1001 after all four edits, to check that each was also written
		// locally.
		DaoUserInfo row = new GreenDaoUserInfoRepository(p).getUserInfo("1001");
		assertEquals("Li Leilei", row.getUserName());
		assertEquals("2", row.getGender());
		assertEquals("1991-01-31", row.getBirthday());
		assertEquals("310100", row.getCityId());
		assertEquals("Li Leilei", server.find("users", "user_id", "1001").optString("realname"));
	}

	/** a field left empty is not sent (the first empty one is named) */
	@Test
	public void emptyNameNotSaved() throws Exception {
		UserInfoUpdateScreen p = profile();
		TextView name = (TextView) p.findViewById(R.id.patients_info_name);
		// The cleared name blocks the next save. Confirming the gender shows validate_name, and
		// both name and gender stay unchanged on the server.
		name.setText("");
		row(p, R.id.patients_info_gender_value);
		ShadowDialog.getLatestDialog().findViewById(R.id.wheel_yes).performClick();
		await(() -> true);
		assertEquals(p.getString(R.string.validate_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("Li Lei", server.find("users", "user_id", "1001").optString("realname"));
		assertEquals("1", server.find("users", "user_id", "1001").optString("gender"));
	}

	/** the avatar's menu: camera (to the SD card's picture path) or gallery; the rest of the way: ImagePreviewTest */
	@Test
	public void avatarMenuOffersCameraAndGallery() throws Exception {
		// Marks external storage as mounted before the screen opens, since the camera option
		// writes its picture to the card.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		UserInfoUpdateScreen p = profile();
		click(p, R.id.userinfoupdate_image);
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.dialog_menu_bottom_bt_1).performClick(); // camera
		assertFalse(menu.isShowing());
		Intent camera = shadowOf(p).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is set so the camera writes the photo to a file instead of returning a
		// thumbnail.
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		click(p, R.id.userinfoupdate_image);
		menu.findViewById(R.id.dialog_menu_bottom_bt_2).performClick(); // gallery
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A picked gallery picture is expected to go on to the camera app's crop action.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("com.android.camera.action.CROP", shadowOf(p).getNextStartedActivity().getAction());
	}
}
