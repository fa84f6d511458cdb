/*
 * Reads the other user's id, avatar, name and address from the intent, shows them, and handles two
 * actions. Tapping the card opens the friend detail for doctors and the doctor profile for others.
 * Clearing goes through the inherited confirm dialog, and its confirm callback deletes the local
 * private messages with that id.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.UtilsJsonSocket;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Settings of a private chat: the other user's card and clearing the local chat record.
 */
public class ChatSettingScreen extends BaseNavigateActivity {
	private String userId, userHead, userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userHead = intent.getStringExtra("userHead");
		userName = intent.getStringExtra("userName");
		// A missing or failed avatar shows user_logo. Images are cached in memory and on disk,
		// decoded as RGB_565 and drawn with a corner radius of 15.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
		ImageLoader.getInstance().displayImage(userHead, (ImageView) findViewById(R.id.chat_setting_iv_head), options);
		((TextView) findViewById(R.id.chat_setting_tv_name)).setText(userName);
		((TextView) findViewById(R.id.chat_setting_tv_address)).setText(intent.getStringExtra("address"));
	}

	public void onClickUser(View view) {
		Intent intent;
		// Doctors get FriendDetail with id, avatar and name; others get DoctorInfoScreen with the
		// id only, as doctorId.
		if (isDoctor()) {
			intent = new Intent(this, FriendDetail.class);
			intent.putExtra("userId", userId);
			intent.putExtra("userHead", userHead);
			intent.putExtra("userName", userName);
		} else {
			intent = new Intent(this, DoctorInfoScreen.class);
			intent.putExtra("doctorId", userId);
		}
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	public void onClickClearRecord(View view) {
		// Only shows the dialog; deleting happens in doConfirmAction when the user confirms.
		showConfirmCustom(getString(R.string.group_chat_setting_clear_chat_record), getString(R.string.message_clear_record));
	}

	@Override
	protected void doConfirmAction() {
		super.doConfirmAction();
		// Deletes from the logged-in user's local store only; no request is sent here.
		new UtilsJsonSocket(this, MyApplication.loginUserId).deleteMessagePrivate(userId);
		showToast(getString(R.string.chat_setting_clear_ok));
	}
}
