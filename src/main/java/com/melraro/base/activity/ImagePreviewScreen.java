/*
 * Previews a bitmap passed in the data extra and, on save, uploads it and returns the result to
 * the screen named in the return extra. onClickSave writes the bitmap bytes to a file and posts it
 * to either the group-chat picture endpoint or the user-info endpoint, chosen by that class name.
 * doSuccess then either reads the uploaded picture's url and id or stores the new head in the
 * local user record, and finishes with RESULT_OK.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnevex.base.utils.UtilsBitmap;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.FileUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreviewScreen extends BaseNavigateActivity {

	private ImageView imageView = null;

	private Uri imageUri = null;
	
	private String className;
	
	private Bitmap compressBitmap;
	
	private DaoUserInfo daoUserInfo;
	
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview);
		
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
		// The logged-in user's local record is loaded up front so doSuccess can update its head
		// after an upload.
		daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
		
		initView();

		initData();
		
		initListener();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.imagepreview_image);
	}

	private void initData() {
		Intent intent = getIntent();
		compressBitmap = intent.getParcelableExtra("data");
		imageView.setImageBitmap(compressBitmap);
		// The return class name must be present: both the upload URL choice and the result intent
		// depend on it.
		className = intent.getStringExtra("return");
	}

	private void initListener() {

	}
	
	protected void onDestroy() {
		// Frees the preview bitmap's pixel memory as the screen goes away.
		compressBitmap.recycle();//回收图片占用的内存
    	super.onDestroy();
	};

	/**
	 * 上传图片
	 */
	public void onClickSave(View v) {

		File file = FileUtil.createFile(this, UtilsBitmap.bitmap2Bytes(compressBitmap));

		// Without a file or a network connection the tap does nothing.
		if (file != null && NetworkUtil.isNetworkAvailable(this)) {
			Map<String, Object> params = new HashMap<String, Object>();
			ApplicationConstants.getInstant(this);
			params.put("file", file);
			
			String url;
			// Only the group chat setting screen uses the picture endpoint; every other caller
			// updates the user's profile.
			if(className.equals("com.melraro.base.activity.ActivityGroupChatSetting")) {
				url = ServiceConstants.BASEURL + ServiceConstants.POST_TALK_PIC;
			} else {
				url = ServiceConstants.BASEURL + ServiceConstants.POST_UPDATE_USER_INFO;
			}
			
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
			t.execute(url, params, "正在上传...",
					"POST");
		}
	}
	
	protected void doSuccess(Object obj) {
		String url=null,id=null;
		
		if(className.equals("com.melraro.base.activity.ActivityGroupChatSetting")) {
			if(obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v("ImagePreviewScreen", "##-->>上传图片结果："+obj.toString());
				try {
					JSONObject jsonObject = (JSONObject) obj;
					if(!jsonObject.isNull("url")) {
						 url = jsonObject.getString("url");
					}
					if(!jsonObject.isNull("id")) {
						 id = jsonObject.getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			JSONObject jsonObject = (JSONObject) obj;
			// Only the head value is saved locally; a response without it leaves the stored record
			// unchanged while the screen still finishes.
			if(!jsonObject.isNull("head")) {
				try {
					daoUserInfo.setUserHead(jsonObject.getString("head"));
					greenDaoUserInfoRepository.update(daoUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					
				}
			}
		}
		
		try {
			// The intent is built for the caller's class name and carries the bitmap, plus url and
			// id when present; if the name cannot be resolved, no result is set and the screen
			// stays open.
			Intent intent = new Intent(this, Class.forName(className));
			intent.putExtra("bitmap", compressBitmap);
			if(!TextUtils.isEmpty(url)) {
				intent.putExtra("url", url);
			}
			if(!TextUtils.isEmpty(id)) {
				intent.putExtra("id", id);
			}
			setResult(RESULT_OK, intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
