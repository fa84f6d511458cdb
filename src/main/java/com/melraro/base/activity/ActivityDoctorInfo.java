/*
 * Shows a doctor's profile and lets the user share it. On each resume, when a user id and a
 * network are available, it requests the profile for the id taken from the launching intent, and
 * doSuccess fills the views from the JSON reply. doSuccess also stores the name and avatar address
 * that sharing reads later. The navigation bar's save button is relabelled as share. Tapping it
 * first makes sure the avatar is cached on local storage, behind a progress dialog, and then opens
 * a ShareSDK one-key share panel whose results come back as toasts.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.melnevex.base.utils.UtilsSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.base.utils.UtilsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDoctorInfo extends BaseNavigateActivity implements
		PlatformActionListener {
	
	/**
	 * Built lazily on the first share tap that needs the avatar fetched, then reused on later
	 * taps; onPostExecute dismisses it.
	 */
	Dialog dialog;

	/**
	 * 用户名字
	 */
	private TextView doctorinfo_name;

	/**
	 * 头像
	 */
	private ImageView doctorinfo_img;

	/**
	 * 等级
	 */
	private TextView doctorinfo_rank;

	/**
	 * 认证
	 */
	private ImageView doctorinfo_certification;

	/**
	 * 所属医院
	 */
	private TextView doctorinfo_hospital;

	/**
	 * 科室
	 */
	private TextView doctorinfo_office;

	/**
	 * 擅长
	 */
	private TextView doctorinfo_goodat_tv;
	
	/**
	 * 擅长
	 */
	private TextView doctorinfo_goodat_tv_content;

	/**
	 * The same placeholder drawable is shown while loading, for an empty address and on failure;
	 * images are cached in memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * 用于获取信息
	 */
	private String userId = "";
	
	/**
	 * 用户名
	 */
	private String userName;
	
	/**
	 * 头像地址
	 */
	private String head;

	/**
	 * 是否是第一次打开
	 */
	private boolean isFirstOpen = true; // 是否为第一次启动

	/**
	 * Used only by the three share callbacks at the end to show result toasts.
	 */
	private UtilsDialog utilsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info);
		// initData must run before onResume, which the lifecycle calls after onCreate, so that
		// userId is already read from the intent when the first request is built.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen reloads the profile;
		// TextUtils.isEmpty is true for both an empty and a null userId.
		if (!TextUtils.isEmpty(userId) && NetworkUtil.isNetworkAvailable(this)) {
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
					this, isFirstOpen);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTORINFO_SHOW + "?user_id="
					+ userId, null, "正在加载...", "GET");
			// Only the first request gets true; every later resume passes false to the task.
			isFirstOpen = false;
		}
	}

	private void initView() {
		doctorinfo_img = ((ImageView) findViewById(R.id.doctorinfo_img));

		doctorinfo_certification = ((ImageView) findViewById(R.id.doctorinfo_certification));

		doctorinfo_name = ((TextView) findViewById(R.id.doctorinfo_name));

		doctorinfo_hospital = ((TextView) findViewById(R.id.doctorinfo_hospital));

		doctorinfo_office = ((TextView) findViewById(R.id.doctorinfo_office));

		doctorinfo_rank = ((TextView) findViewById(R.id.doctorinfo_rank));

		doctorinfo_goodat_tv = ((TextView) findViewById(R.id.doctorinfo_goodat_tv));
		
		doctorinfo_goodat_tv_content = ((TextView) findViewById(R.id.doctorinfo_goodat_tv_content));
		
		// The save slot is repurposed as a share button, and its clicks arrive in onClickSave.
		setSaveVisibility(true);
		setSaveTextView(R.string.share);
	}

	private void initData() {
		utilsDialog = new UtilsDialog(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_logo)
				.showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Null when the intent carries no "userId" extra, in which case onResume never issues a
		// request.
		userId = getIntent().getStringExtra("userId");
	}

	private void initListener() {
	}
	
	/**
	 * 检查图片是否已经加载
	 */
	@Override
	public void onClickSave(View view) {
		if(UtilsSDCard.isBitmapExistInFiles(getApplicationContext(), head)){
			showShare();
		}else{
			// One dialog is kept for the activity's lifetime and is only shown again on later
			// taps.
			if(dialog==null){
				LayoutInflater inflater = getLayoutInflater();
				View customerView = inflater.inflate(R.layout.progress_hud , null);
				TextView message = (TextView) customerView.findViewById(R.id.message);
				message.setText(getString(R.string.loading_waiting));
				dialog = new Dialog(this,R.style.DialogLoading);
				dialog.setContentView(customerView);
			}
			dialog.show();
			// A fresh task is created per tap because an AsyncTask instance can be executed only
			// once.
			new ImageAsyncTask().execute();
		}
	}
	
	/**
	 * 异步加载图片
	 */
	class ImageAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Runs off the main thread; when writing the bitmap to the cache fails, the cache
			// entry for head is deleted.
			Bitmap bitmap = UtilsSDCard.GetLocalOrNetBitmap(head);
			
			if(!UtilsSDCard.bitmapCacheWrite(getApplicationContext(),head,
			   bitmap)){

				UtilsSDCard.deleteCacheBitmap(
						getApplicationContext(),head);
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (dialog!=null) {
				dialog.dismiss();
			}
			// Opens the share panel even when no bitmap was obtained; showShare then falls back to
			// a bundled image if the cached file is absent.
			showShare();
		}

	}

	@Override
	protected void doSuccess(Object obj) {
		// Each field is read only when its key is present and non-null, so absent keys leave the
		// view's previous content unchanged. A JSONException stops the remaining fields, while
		// those already set stay on screen.
		if (obj != null && !TextUtils.isEmpty(obj.toString())) {

			LogUtil.v("ActivityDoctorInfo",
					"##-->>获取医生信息：" + obj.toString());
			JSONObject jsonObject = (JSONObject) obj;
			try {
				if (!jsonObject.isNull("realname")) {
					userName = jsonObject.getString("realname");
					doctorinfo_name.setText(userName);
				}
				if (!jsonObject.isNull("head")) {
					head = jsonObject.getString("head");
					// The displayed address is head plus the default size suffix, but the bare
					// head is kept for the cache checks and the share path.
					ImageLoader.getInstance().displayImage(
							head+ SyncImageLoader.DEFAULT_SIZE,
							doctorinfo_img, options);
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"hospital")) {
					doctorinfo_hospital.setText(jsonObject
							.getJSONObject("doctorinfo")
							.getJSONObject("hospital").getString("title"));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"poffice")) {
					// The text is the poffice title, a space, then the office title, for example
					// "Surgery Orthopedics". When "office" is missing, only the poffice title is
					// shown.
					doctorinfo_office.setText(jsonObject
							.getJSONObject("doctorinfo")
							.getJSONObject("poffice").getString("title")
							+ (jsonObject.getJSONObject("doctorinfo").isNull("office") ? ""
							: " "
							+ jsonObject.getJSONObject("doctorinfo")
									.getJSONObject("office").getString("title")));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"rank")) {
					doctorinfo_rank.setText(jsonObject
							.getJSONObject("doctorinfo").getJSONObject("rank")
							.getString("title"));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"is_verified")) {
					String is_verified = jsonObject.getJSONObject("doctorinfo")
							.getString("is_verified");
					// The badge is shown only for "1" and hidden for any other value that passes
					// checkStr; a value that fails checkStr leaves visibility as it was.
					if (StringUtil.checkStr(is_verified)) {
						if (is_verified.equals("1")) {
							doctorinfo_certification.setVisibility(View.VISIBLE);
						} else {
							doctorinfo_certification.setVisibility(View.GONE);
						}
					}
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"description")) {
					String is_verified = jsonObject.getJSONObject("doctorinfo")
							.getString("description");
					if (StringUtil.checkStr(is_verified)) {
						// The "good at" label is filled only together with a usable description,
						// so an empty description leaves both views untouched.
						doctorinfo_goodat_tv.
						setText(getText(R.string.doctorinfo_goodat_tv));
						doctorinfo_goodat_tv_content.
						setText(is_verified);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Description: 分享
	 */
	private void showShare() {
		final String textFinal;
		// Expected location of the cached avatar, named by the MD5 of head inside the app's
		// documents directory.
		final String pathString = UtilsSDCard.getExternalFilesDirDocuments(this) + 
				UtilsSDCard.MD5(head);
		
		final String url = ServiceConstants.BASEURL+ ServiceConstants.WAP_JUMP_MEMBER +userId;

		// For example, the recommendation string, a newline, then BASEURL + WAP_JUMP_MEMBER +
		// userId.
		textFinal = getString(R.string.patients_recommended_doctor)+"\n"+url;
		int ico = -1;

		String imagePath = pathString;
		// The role decides both the notification icon and the fallback image (doctor.png or
		// patients.png) used when the cached avatar file does not exist.
		if(isDoctor()){
			ico = R.drawable.icon_doctor;
			if(!UtilsSDCard.isFileExist(imagePath)){
				imagePath = UtilsSDCard.getExternalFilesDirDocuments(this) + "doctor.png";
			}
		}else{
			ico = R.drawable.icon_patient;
			if(!UtilsSDCard.isFileExist(imagePath)){
				imagePath = UtilsSDCard.getExternalFilesDirDocuments(this) + "patients.png";
			}
		}
		
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(ico, getString(R.string.app_name));
		// title标题
		oks.setTitle(userName);

		// titleUrl跳转链接
		oks.setTitleUrl(url);

		// text是分享文本
		oks.setText(textFinal);
		// 分享链接
		oks.setUrl(url);
		// imagePath是图片的本地路径
		oks.setImagePath(imagePath);

		// Adds an extra "copy" entry to the share panel that places textFinal, the text plus link,
		// on the clipboard.
		Bitmap	enableLogo2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_copy);
		String label = getResources().getString(R.string.copy);

		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("copy" ,textFinal);
			    clip.setPrimaryClip(clipData);
			    showToast(getString(R.string.copy_successful));
			}
		};

		oks.setCustomerLogo(enableLogo2, enableLogo2, label, listener2);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// WeChat Moments gets the whole text as its title, and SMS shares drop the image
				// so only text is sent.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle(textFinal);
				} else if ("ShortMessage".equals(platform.getName())) {
					paramsToShare.setImagePath(null);
				}
			}
		});

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		oks.setSilent(false);
		// This activity receives the share outcome through the PlatformActionListener methods
		// below.
		oks.setCallback(this);

		// 启动分享
		oks.show(this);
	}

	/**
	 * Each outcome only shows a toast; the platform, action code and result data are ignored.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		utilsDialog.showToast(getString(R.string.SHARE_CANCEL));
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		
		utilsDialog.showToast(getString(R.string.SHARE_SUCCESS));
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		utilsDialog.showToast(getString(R.string.SHARE_ERROR));
	}

}
