/*
 * Shows the card of a group passed in as JSON text in the "group_info" extra, and sends a request
 * to join it with a message the user types. The apply button opens an edit dialog, and
 * doConfirmEditAction posts the confirmed text with group_id. The one success path sets RESULT_OK
 * and closes the screen.
 */
package com.melraro.base.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A group the user is not in (opened from its QR code): its card and a request to join.
 * Returns RESULT_OK once the request is sent.
 */
public class ActivityGroupChatSettingInformation extends BaseNavigateActivity {
	private String group_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_setting_information);
		group_id = getIntent().getStringExtra("group_id");
		// Starts as an empty object so that a missing or invalid extra makes the constructor
		// throw, the exception is caught, and every field below falls back to its default.
		JSONObject info = new JSONObject();
		try {
			info = new JSONObject(getIntent().getStringExtra("group_info"));
		} catch (Exception e) {
		}
		// The logo is drawn with corners rounded at radius 15, decoded as RGB_565 at 2 bytes per
		// pixel, and cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.group_chat_logo_default).showImageOnFail(R.drawable.group_chat_logo_default)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
		// A missing or empty logo URL shows the default group logo through showImageForEmptyUri;
		// the member count falls back to "0".
		ImageLoader.getInstance().displayImage(UtilsMy.JSONGetString(info, "logo", ""),
				(ImageView) findViewById(R.id.group_information_iv_logo), options);
		((TextView) findViewById(R.id.group_information_tv_name)).setText(UtilsMy.JSONGetString(info, "title", ""));
		((TextView) findViewById(R.id.group_information_tv_member_count)).setText(
				getString(R.string.group_chat_setting_information_member_count, UtilsMy.JSONGetString(info, "member_count", "0")));
		((TextView) findViewById(R.id.group_information_tv_owner)).setText(UtilsMy.JSONGetString(info, "realname", ""));
		((TextView) findViewById(R.id.group_information_tv_intro)).setText(UtilsMy.JSONGetString(info, "intro", ""));
		((Button) findViewById(R.id.group_information_bt_apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the edit dialog with an empty starting text.
				showConfirmEdit2(R.string.group_chat_setting_information_apply,
						R.string.group_chat_setting_information_apply_hint, "");
			}
		});
	}

	@Override
	protected void doConfirmEditAction(String text) {
		// The text is sent as content exactly as entered, and an empty message is sent as it is.
		super.doConfirmEditAction(text);
		Map<String, String> params = new HashMap<>();
		params.put("group_id", group_id);
		params.put("content", text);
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.POST_GROUP_APPLY_JOIN,
				params, getString(R.string.msg_wait), "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		// This screen starts only one kind of request, so any success means the join request went
		// through.
		setResult(RESULT_OK);
		onClickTopBack(null);
	}
}
