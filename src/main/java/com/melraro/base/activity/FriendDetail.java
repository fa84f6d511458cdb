/*
 * Shows a patient's details in three steps. The intent extras fill the name and avatar at once,
 * the locally stored Contact supplies the remark, and a GET for the user's info then overwrites
 * these fields with the server's values. An edited remark is posted to the server. Only after that
 * succeeds is it shown, written to every stored Contact of this user and set as the activity
 * result. flag tells doSuccess which of the two requests answered.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.greenrobot.dao.Contact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A patient's page for the doctor: name, avatar, region, the doctor's remark for the patient and
 * the survey templates to send.
 * Returns RESULT_OK with userNote and userId after the remark is changed.
 */
public class FriendDetail extends BaseNavigateActivity {
	/**
	 * remark is the value shown and offered for editing; remarkCache holds an edited remark until
	 * the server accepts it.
	 */
	private String userId, remark, remarkCache, flag = "";
	private ImageView friend_detail_iv_head;
	private TextView friend_detail_tv_name, friend_detail_tv_address, friend_detail_tv_remark;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		friend_detail_iv_head = (ImageView) findViewById(R.id.friend_detail_iv_head);
		friend_detail_tv_name = (TextView) findViewById(R.id.friend_detail_tv_name);
		friend_detail_tv_address = (TextView) findViewById(R.id.friend_detail_tv_address);
		friend_detail_tv_remark = (TextView) findViewById(R.id.friend_detail_tv_remark);
		// A missing or failing avatar falls back to user_logo; images are cached in memory and on
		// disk and drawn with corners rounded to radius 15.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		friend_detail_tv_name.setText(intent.getStringExtra("userName"));
		ImageLoader.getInstance().displayImage(intent.getStringExtra("userHead"), friend_detail_iv_head, options);
		List<Contact> contacts = new GreenDaoContactRepository(this).getUserIdContact(userId);
		// With no stored contact for this user, the remark stays empty until the server answers.
		if (contacts != null && contacts.size() != 0) {
			remark = contacts.get(0).getRemark();
			friend_detail_tv_remark.setText(remark);
		}
		flag = "getUserInfo";
		new TimeConsumingTask(this, false).execute(ServiceConstants.BASEURL + ServiceConstants.GET_USER_INFO
				+ "?user_id=" + userId, null, getString(R.string.msg_loading), "GET");
	}

	public void onClickRemark(View view) {
		// Passes the current remark along with the title and hint resources.
		showConfirmEdit2(R.string.friend_detail_remark, R.string.friend_detail_remark_hint, remark);
	}

	/** the survey templates, to send to this patient */
	public void onClickQuestionnaires(View view) {
		startActivity(new Intent(this, ActivitySrtList.class).putExtra("userId", userId)
				.putExtra("userName", friend_detail_tv_name.getText().toString()));
		Const.overridePendingTransition(this);
	}

	@Override
	protected void doConfirmEditAction(String text) {
		super.doConfirmEditAction(text);
		// The new text is not shown yet; it waits in remarkCache, so a failed save leaves the old
		// remark on screen.
		remarkCache = text;
		flag = "remark";
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("remark", text);
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.POST_FANS_REMARK, params,
				getString(R.string.msg_save), "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		if (flag.equals("getUserInfo")) {
			try {
				JSONObject jo = (JSONObject) obj;
				// The server's realname replaces the name only when present; otherwise the name
				// from the intent stays.
				friend_detail_tv_name.setText(UtilsMy.JSONGetString(jo, "realname", friend_detail_tv_name.getText().toString()));
				String head = UtilsMy.JSONGetString(jo, "head", "");
				// An empty head keeps the avatar that was loaded from the intent extra.
				if (!TextUtils.isEmpty(head)) {
					ImageLoader.getInstance().displayImage(head, friend_detail_iv_head, options);
				}
				// A JSON null remark leaves the locally stored remark in place.
				if (!jo.isNull("remark")) {
					remark = jo.getString("remark");
					friend_detail_tv_remark.setText(remark);
				}
				JSONObject location = jo.optJSONObject("location");
				if (location != null) {
					String province = location.optJSONObject("province") != null ? location.getJSONObject("province").optString("title") : "";
					String city = location.optJSONObject("city") != null ? location.getJSONObject("city").optString("title") : "";
					// Province and city titles are joined by a space and trimmed, so a missing
					// city gives just the province, e.g. "Zhejiang " becomes "Zhejiang".
					friend_detail_tv_address.setText((province + " " + city).trim());
				}
			} catch (Exception e) {
			}
		} else if (flag.equals("remark")) {
			remark = remarkCache;
			friend_detail_tv_remark.setText(remark);
			GreenDaoContactRepository repository = new GreenDaoContactRepository(this);
			List<Contact> contacts = repository.getUserIdContact(userId);
			if (contacts != null && contacts.size() != 0) {
				// Every stored Contact row for this user gets the new remark, and all are saved in
				// one transaction.
				for (Contact contact : contacts) {
					contact.setRemark(remark);
				}
				repository.insertOrReplaceInTx(contacts);
			}
			Intent intent = new Intent();
			intent.putExtra("userNote", remark);
			intent.putExtra("userId", userId);
			// The result is only set here; the screen stays open and the caller receives it once
			// the screen is closed.
			setResult(RESULT_OK, intent);
		}
	}
}
