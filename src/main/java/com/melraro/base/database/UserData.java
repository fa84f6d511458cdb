package com.melraro.base.database;

import android.content.Context;
import android.text.TextUtils;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.model.UserInfo;

import java.util.Calendar;

/**
 * The case header's person: name, gender, age and birthday, loaded from the logged-in user and
 * replaced by screens that edit a case for someone else.
 */
public class UserData {

	public static String userRealName = "";
	public static String user_gender = "";
	public static String user_age = "";
	public static String user_birthday = "";

	private Context context;

	public UserData(Context context) {
		this.context = context;
	}

	public void setUserData() {
		UserInfo userInfo = ApplicationConstants.getInstant(context).getUserInfo();
		userRealName = userInfo.getRealName() == null ? "" : userInfo.getRealName();
		user_gender = userInfo.getGender() == null ? "" : userInfo.getGender();
		user_birthday = userInfo.getBirthday() == null ? "" : userInfo.getBirthday();
		user_age = "";
		if (user_birthday.length() >= 4 && TextUtils.isDigitsOnly(user_birthday.substring(0, 4))) {
			user_age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)
					- Integer.parseInt(user_birthday.substring(0, 4)));
		}
	}
}
