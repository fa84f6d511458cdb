/*
 * Shows the logged-in user's card: name, a hospital or location line, nickname, an avatar loaded
 * in the background, and a QR code built from a profile URL that ends in the login user id. The
 * navigation save button adds an overlay menu over the card layout, and the clickable flag keeps
 * that menu from being added twice. Choosing the overlay's first item removes the overlay, writes
 * a screenshot to a timestamped PNG under the SD card path and asks the media scanner to index it.
 * Any other click routed to onClick closes the overlay.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.zxing.utils.UtilsBitmap;
import com.google.zxing.WriterException;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoDoctorInfoRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.ScreenShot;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeCardScreen extends BaseNavigateActivity {
	private RelativeLayout layout_2 = null;
	private ImageView imageView = null; // 头像
	private ImageView barcodeImageView = null;// 二维码
	private TextView nameTextView = null;// 名称
	private TextView hospitalTextView = null;// 医院
	private TextView nickTextView = null;// 昵称
	private View menuView = null;

	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private Bitmap bitmap = null;

	/**
	 * False while the overlay menu is attached; showShader is only called when this is true, so
	 * menuView is never added to layout_2 twice.
	 */
	private boolean clickable = true;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	private DaoUserInfo daoUserInfo;
	private GreenDaoDoctorInfoRepository greenDaoDoctorInfoRepository;
	private DaoDoctorInfo daoDoctorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_card);
		layout_2 = (RelativeLayout) findViewById(R.id.barcode_card_layout);
		imageView = (ImageView) findViewById(R.id.barcodecard_image);
		nameTextView = (TextView) findViewById(R.id.barcodecard_name);
		hospitalTextView = (TextView) findViewById(R.id.barcodecard_hospital);
		nickTextView = (TextView) findViewById(R.id.barcodecard_nick);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_barcode);

		// A long press on the QR code opens the options menu; returning false leaves the long
		// click unconsumed.
		barcodeImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				openOptionsMenu();
				return false;
			}
		});
		setSaveBarcodeVisibility(true);
		initData();
	}

	/**
	 * Both records are looked up by MyApplication.loginUserId and read without null checks, so a
	 * stored user record, and for doctors a doctor record, must already exist when the screen
	 * opens.
	 */
	private void initData() {
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
		daoUserInfo = greenDaoUserInfoRepository
				.getUserInfo(MyApplication.loginUserId);
		greenDaoDoctorInfoRepository = new GreenDaoDoctorInfoRepository(this);
		daoDoctorInfo = greenDaoDoctorInfoRepository
				.getDoctorInfo(MyApplication.loginUserId);
		nameTextView.setText(daoUserInfo.getUserName());
		// Doctors see their hospital title; other users see province and city joined by one space.
		if (MyApplication.isDoctor) {
			hospitalTextView.setText(daoDoctorInfo.getHospitalTitle());
		} else {
			hospitalTextView.setText(daoUserInfo.getProvinceTitle() + " "
					+ daoUserInfo.getCityTitle());
		}

		String barcodeId = MyApplication.loginUserId;

		nickTextView.setText(daoUserInfo.getUserNameNickname());

		// With an empty login id no code is generated and the QR view keeps its layout default.
		if (StringUtil.isNotEmpty(barcodeId)) {
			try {
				String url = ServiceConstants.BASEURL
						+ ServiceConstants.WAP_JUMP_MEMBER + barcodeId;
				// The member path is the default and the doctor path replaces it when isDoctor()
				// is true; in both cases the raw id is appended directly after the path.
				if (isDoctor()) {
					url = ServiceConstants.BASEURL
							+ ServiceConstants.WAP_DOCTOR + barcodeId;
				}
				bitmap = UtilsBitmap.create2DCode(url);
				Log.d("BarcodeCardScreen", ServiceConstants.BASEURL
						+ ServiceConstants.WAP_DOCTOR + barcodeId);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			barcodeImageView.setImageBitmap(bitmap);
		}

		CallbackImplements callbackImplements = new CallbackImplements(
				imageView);

		// The size suffix is appended to the stored avatar URL, and the callback puts the loaded
		// image into imageView once it arrives.
		syncImageLoader.loadDrawable(daoUserInfo.getUserHead()
				+ SyncImageLoader.CUSTOMER_SIZE_82, callbackImplements);

	}


	/**
	 * Inflates a new two-button menu each time, relabels its first button as the save action and
	 * adds it on top of the card layout.
	 */
	public void showShader() {
		LayoutInflater inflater = getLayoutInflater();
		menuView = inflater.inflate(R.layout.menu_two_button, null);
		Button button = (Button) menuView.findViewById(R.id.menu_item_one);
		button.setText(getText(R.string.menu_save));
		layout_2.addView(menuView);
		clickable = false;
	}

	public void hideShader() {
		layout_2.removeView(menuView);
		clickable = true;
	}

	/**
	 * navigate_save_barcode returns early so the overlay it opens is not removed at the end of
	 * this method; menu_item_one and every other id fall through to hideShader.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.menu_item_one) {
			// 保存图片

			if (UtilsSDCard.hasSDcard()) {

				String catalogue = UtilsSDCard.getSDPath() + "DOCTOR/CARD_IMAGES";
				UtilsSDCard.newCatalogue(catalogue);

				// A millisecond timestamp in the name keeps each save in its own file, as
				// CARD_<millis>.png.
				String fileName = "CARD_" + System.currentTimeMillis() + ".png";

				// The overlay is removed before the capture so the saved image shows the card
				// without the menu.
				hideShader();
				ScreenShot.shoot(this, catalogue + File.separator + fileName);

				// Broadcasting a scan request for the new file lets gallery apps list it without
				// waiting for a full media rescan.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File file = new File(catalogue + File.separator + fileName);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				BarcodeCardScreen.this.sendBroadcast(mediaScanIntent);

				showToast(getText(R.string.msg_barcode_save) + catalogue
						+ File.separator + fileName);
			} else {
				showToast(getText(R.string.no_sd));
			}
		} else if (id == R.id.navigate_save_barcode) {
			if (clickable) {
				showShader();
			}
			return;
		}
		hideShader();
	}

	public void saveBitmap() {

		String catalogue = "/sdcard/doctor/";
		new File(catalogue).mkdirs();
		String fileName = "myqrcard" + System.currentTimeMillis() + ".png";
		File f = new File(catalogue, fileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			showToast(getText(R.string.msg_barcode_save) + catalogue + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
