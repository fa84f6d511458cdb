/*
 * Keeps app-wide values in static fields behind a lazily created singleton and stores user info
 * and the token in SharedPreferences. Each getInstant call replaces the shared context, so later
 * reads and writes use the context passed most recently. setUserInfo writes the user to several
 * stores and getUserInfo reads them back in a fixed fallback order, so the two must change
 * together.
 */
package com.melraro.base.application;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsJsonMapper;
import com.melraro.base.model.City;
import com.melraro.base.model.Location;
import com.melraro.base.model.Province;
import com.melraro.base.model.UserInfo;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.SharedPreferencesUtil;

import java.util.Set;

import org.json.JSONObject;

public class ApplicationConstants {
	private static final String TAG = "ApplicationConstants";
	private static String fileName = "config";
	private static ApplicationConstants applicationConstants;
	private static int screenHeight;
	private static int screenWidth;
	private static UserInfo tempUserInfo;
	private static UserInfo userInfo;
	private static String token;
	private static Context context;
	private static Set<String> sortSet;
	private ApplicationConstants() {}	
	public static ApplicationConstants getInstant(Context ct) {
		if (applicationConstants == null) {
			applicationConstants = new ApplicationConstants();
		}
		context = ct;
		return applicationConstants;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		// Although called on the instance, these setters write static fields, so the values are
		// shared by every caller.
		this.screenHeight = screenHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public UserInfo getTempUserInfo() {
		return tempUserInfo;
	}
	public void setTempUserInfo(UserInfo tempUserInfo) {
		this.tempUserInfo = tempUserInfo;
	}

	public String getUserId() {
		// Returns the string "null", not null, when no id was saved.
		return SharedPreferencesUtil.getSharedPreferences(context,"userinfo_userId","null");
	}
	public UserInfo getUserInfo() {
		// Tries sources in turn until one gives a non-empty user id. First comes the "userinfo"
		// JSON through SharedPreferencesUtil, with parse errors swallowed. Then comes the
		// "userinfo" JSON in the "config" file, then MyApplication.userInfo, and finally a new
		// empty UserInfo.
		UserInfo ui = null;
		String str = SharedPreferencesUtil.getSharedPreferences(context,"userinfo","");// 个人信息实体
		if(!TextUtils.isEmpty(str)){
			try {
				JSONObject object = new JSONObject(str);
				ui = MessageUtil.jsonToUserInfo(object,context);
			} catch (Exception e) {}
		}
		if(ui == null || TextUtils.isEmpty(ui.getUserId())){
			String str1 = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString("userinfo", null); // 获取整个 userInfo 对象
			if(!TextUtils.isEmpty(str1)){
				ui = JSONUtil.format(str1,UserInfo.class);
			}
		}
		
		// SharedPreferences 中没有有效数据时使用 MyApplication 中的 userInfo
		if( (ui == null || TextUtils.isEmpty(ui.getUserId())) && ((MyApplication)context.getApplicationContext()).userInfo!=null){
			ui = ((MyApplication)context.getApplicationContext()).userInfo;
		}
		
		if(ui == null){
			ui = new UserInfo();
		}
		// Whatever source won, empty fields are filled from the single keys, each defaulting to
		// "null"; for example a new UserInfo with nothing stored gets user id, nick name and head
		// all set to "null".
		if(TextUtils.isEmpty(ui.getUserId())){ // 获取单个数据
			ui.setUserId(SharedPreferencesUtil.getSharedPreferences(context,"userinfo_userId","null"));
		}
		if(TextUtils.isEmpty(ui.getNickName())){
			ui.setNickName(SharedPreferencesUtil.getSharedPreferences(context,"userinfo_nickName","null"));
		}
		if(TextUtils.isEmpty(ui.getHead())){
			ui.setHead(SharedPreferencesUtil.getSharedPreferences(context,"userinfo_head","null"));
		}
		// Province and city titles are refilled together, keyed only on the province title being
		// empty.
		if(TextUtils.isEmpty(ui.getLocation().getProvince().getTitle()) ){
			Location location = ui.getLocation();
			Province province = location.getProvince();
			City city = location.getCity();
			province.setTitle(SharedPreferencesUtil.getSharedPreferences(context,"userinfo_province_title","null")); // 地址信息
			city.setTitle(SharedPreferencesUtil.getSharedPreferences(context,"userinfo_city_title","null"));
		}
		return ui;
	}
	public void setUserInfo(UserInfo userInfo) {
		// 从实体转成Json
		String jsonStr = "";
		// 1. UtilsJsonMapper
		try {
			jsonStr = UtilsJsonMapper.toLogJson(userInfo);
		} catch (Exception e) {}
		// The first store is skipped when UtilsJsonMapper fails or yields an empty string, but the
		// later stores are still written.
		if (!TextUtils.isEmpty(jsonStr)) {
			SharedPreferencesUtil.setSharedPreferences(context,"userinfo", jsonStr);
		}
		((MyApplication)context.getApplicationContext()).userInfo  = userInfo;
		
		// 2. JSONUtil
        jsonStr = JSONUtil.parse(userInfo);
        LogUtil.v("ApplicationConstant","##->>对象UserInfo转String方法2结果:"+jsonStr);
        // Single fields are saved separately so getUserInfo can fill empty fields even when
        // neither JSON copy parses.
        SharedPreferencesUtil.setSharedPreferences(context,"userinfo_userId",userInfo.getUserId());
        SharedPreferencesUtil.setSharedPreferences(context,"userinfo_nickName",userInfo.getNickName());
        SharedPreferencesUtil.setSharedPreferences(context,"userinfo_head",userInfo.getHead());
        SharedPreferencesUtil.setSharedPreferences(context,"userinfo_province_title",userInfo.getLocation().getProvince().getTitle());
        SharedPreferencesUtil.setSharedPreferences(context,"userinfo_city_title",userInfo.getLocation().getCity().getTitle());
        // commit writes synchronously, so this JSON copy is stored before the method returns.
        context.getSharedPreferences(fileName,Context.MODE_PRIVATE).edit().putString("userinfo",jsonStr).commit();
	}
	public String getToken() {
		// Returns null when no token has been saved.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString("token", null);
	}
	public void setToken(String token) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString("token", token).commit();
	}
}
