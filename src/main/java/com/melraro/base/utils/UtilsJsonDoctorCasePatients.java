/*
 * Merges patient JSON into locally stored DoctorCasePatient rows. For each object, the "id" is
 * used to fetch the stored row, and present JSON fields overwrite its values while absent ones
 * keep the stored ones. The birthday is round-tripped through "yyyy-MM-dd", a pinyin form of the
 * name is derived, and the row is saved with insertOrReplace.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.database.GreenDaoDoctorCasePatientRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DoctorCasePatient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsJsonDoctorCasePatients {

	private GreenDaoDoctorCasePatientRepository greenDaoDoctorCasePatientRepository;
	private Context context;
	private UtilsDate utilsDate;

	public UtilsJsonDoctorCasePatients(Context context) {
		this.context = context;
		greenDaoDoctorCasePatientRepository = new GreenDaoDoctorCasePatientRepository(context);
		utilsDate = new UtilsDate(context);
	}

	/**
	 * A null array or a failing element stops the loop, keeping the patients gathered before it.
	 */
	public List<DoctorCasePatient> JSONToDoctorCasePatients(
			JSONArray jsonArray) {
		List<DoctorCasePatient> doctorCasePatients = new ArrayList<DoctorCasePatient>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DoctorCasePatient doctorCasePatient = JSONToDoctorCasePatient(jsonObject);
				if (doctorCasePatient != null) {
					doctorCasePatients.add(doctorCasePatient);
				}
			}
		} catch (Exception e) {
		}
		return doctorCasePatients;
	}

	/**
	 * An empty id returns null without touching the database. A null from the lookup makes the
	 * next line throw, which is caught, so null is returned. A failure after that returns the
	 * partly updated object without saving it.
	 */
	public DoctorCasePatient JSONToDoctorCasePatient(JSONObject jsonObject) {
		DoctorCasePatient doctorCasePatient = null;
		try {
			String user_id = UtilsMy.JSONGetString(jsonObject, "id", "");// id
			if (!TextUtils.isEmpty(user_id)) {
				doctorCasePatient = greenDaoDoctorCasePatientRepository
						.getDoctorCasePatient(user_id);
				
				doctorCasePatient.setLoginUserId(MyApplication.loginUserId);
				doctorCasePatient.setUserId(user_id);
				doctorCasePatient.setUserName(UtilsMy.JSONGetString(jsonObject, "name", doctorCasePatient.getUserName()));// name
				doctorCasePatient.setGender(UtilsMy.JSONGetString(jsonObject, "gender", doctorCasePatient.getGender()));// gender
				doctorCasePatient.setAge(UtilsMy.JSONGetString(jsonObject, "age", doctorCasePatient.getAge()));// age
				doctorCasePatient.setCaseNumber(UtilsMy.JSONGetString(jsonObject, "case_num", doctorCasePatient.getCaseNumber()));// case_num
															
				Date date = doctorCasePatient.getBirthday();
				// The stored birthday, formatted, serves as the default, so a missing "birthday"
				// key keeps the stored date, e.g. "1990-05-03".
				String time = utilsDate.parseDateToString(date, "yyyy-MM-dd");
				String birthday = UtilsMy.JSONGetString(jsonObject, "birthday", time);// birthday
				date = utilsDate.parseStringToDate(birthday, "yyyy-MM-dd");
				doctorCasePatient.setBirthday(date);
				String name = doctorCasePatient.getUserName();
				if(!TextUtils.isEmpty(name)){
					name = StringUtil.format(name);
				}
				// An empty name, or one StringUtil.isNumber accepts, gets an empty pinyin instead
				// of a converted one.
				if (TextUtils.isEmpty(name) || StringUtil.isNumber(name)) {
					name = "";
				} else {
					name = PingYinUtil.getPingYin(name);
				}
				doctorCasePatient.setUserNamePinyin(name);
				greenDaoDoctorCasePatientRepository
						.insertOrReplace(doctorCasePatient);
			}
		} catch (Exception e) {
		}
		return doctorCasePatient;
	}

}
