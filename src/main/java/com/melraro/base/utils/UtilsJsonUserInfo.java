/*
 * Turns server JSON for a user or a doctor into GreenDao entities and saves them. Each public
 * method reads "user_id", loads the stored record for that id from its repository, overwrites
 * fields from the JSON, fills fields that are still empty from nested objects or other keys, then
 * calls insertOrReplace and writes the returned id back onto the entity. JSONToDaoUserInfo fills
 * location fields through the private helper twice: first from the top level, then from
 * doctorinfo.hospital. Errors are logged under TAG instead of being thrown, so callers get null or
 * an entity that was changed but not saved.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.database.GreenDaoDoctorInfoRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoUserInfo;

import org.json.JSONObject;

public class UtilsJsonUserInfo {
	private static final String TAG = "UtilsJsonUserInfo";
	
	private Context context;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	private GreenDaoDoctorInfoRepository greenDaoDoctorInfoRepository;

	/**
	 * Builds both repositories from the given context, so each instance of this class has its own
	 * pair.
	 */
	public UtilsJsonUserInfo(Context context){
		this.context = context;
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(context);
		greenDaoDoctorInfoRepository = new GreenDaoDoctorInfoRepository(context);
	}

	/**
	 * Returns null when user_id is missing or when the lookup throws. If a later step throws, it
	 * returns the loaded entity with the fields set so far, and that entity was not saved.
	 */
	public DaoUserInfo JSONToDaoUserInfo(JSONObject json) {
		DaoUserInfo item = null;
		try {
			//获取user_id，并用user_id获取DaoUserInfo
			String user_id = UtilsMy.JSONGetString(json, "user_id", "");
			// An empty or missing user_id only logs an error; nothing is read from or written to
			// the database.
			if(!TextUtils.isEmpty(user_id)) {
				item = greenDaoUserInfoRepository.getUserInfo(user_id);
				//准备要更新的属性
				item.setUserId(user_id);
				item.setUserName(UtilsMy.JSONGetString(json, "realname", item.getUserName()));
				item.setUserNameNickname(UtilsMy.JSONGetString(json, "nickname", item.getUserNameNickname()));
				item.setTelePhone(UtilsMy.JSONGetString(json, "telephone", item.getTelePhone()));
				item.setUserHead(UtilsMy.JSONGetString(json, "head", item.getUserHead()));
				item.setGender(UtilsMy.JSONGetString(json, "gender", item.getGender()));
				item.setBirthday(UtilsMy.JSONGetString(json, "birthday", item.getBirthday()));
				item.setUserType(UtilsMy.JSONGetString(json, "utype", item.getUserType()));
				item.setProvinceId(UtilsMy.JSONGetString(json, "province", item.getProvinceId()));
				item.setProvinceTitle(UtilsMy.JSONGetString(json, "province_title", item.getProvinceTitle()));
				item.setCityId(UtilsMy.JSONGetString(json, "city", item.getCityId()));
				item.setCityTitle(UtilsMy.JSONGetString(json, "city_title", item.getCityTitle()));
				item.setAddress(UtilsMy.JSONGetString(json, "address", item.getAddress()));
				item.setDme_enable(UtilsMy.JSONGetString(json, "dme_enable", item.getDme_enable()));
				item.setGroup_invater_vip(UtilsMy.JSONGetString(json, "group_invater_vip", item.getGroup_invater_vip()));
				item.setBalance_fund(UtilsMy.JSONGetString(json, "balance_fund", item.getBalance_fund()));
				item.setFrozen_fund(UtilsMy.JSONGetString(json, "frozen_fund", item.getFrozen_fund()));

				// Order matters: the helper only fills fields that are still empty. Top-level keys
				// such as "province" win first, then the top-level "location" object, and only
				// then the location under doctorinfo.hospital.
				JSONToUserInfoLocation(json,item);
				//医生的ADD从doctorinfo里获取
				JSONObject doctorinfo = UtilsMy.getJSONObject(json, "doctorinfo");
				JSONObject hospital = UtilsMy.getJSONObject(doctorinfo, "hospital");
				JSONToUserInfoLocation(hospital,item);

				// The name is run through StringUtil.format first. If the result is empty or
				// numeric, the pinyin is cleared to "" instead of being generated, so names that
				// are only digits get no pinyin.
				String userName = item.getUserName();
				String userNameDemp = null;
				if(!TextUtils.isEmpty(userName)) {
					userNameDemp = StringUtil.format(userName);
				}
				if(!TextUtils.isEmpty(userNameDemp) && !StringUtil.isNumber(userNameDemp)) {
					if(!TextUtils.isEmpty(userName)) {
						item.setUserNamePinyin(PingYinUtil.getPingYin(userName));
					}
				}else {
					item.setUserNamePinyin("");
				}
				// The id returned by insertOrReplace is written back so the returned entity
				// carries its database row id.
				item.setId(greenDaoUserInfoRepository.insertOrReplace(item));
			}else {
				String exception = "JSONToDaoUserInfo(); appear Error:user_id is NULL";
				LogUtil.e(TAG, exception);
			}
		}catch (Exception e) {
			String exception = "JSONToDaoUserInfo(); catch Exception";
			if(e != null && !TextUtils.isEmpty(e.toString())) {
				exception += ":" + e.toString();
			}
			LogUtil.e(TAG, exception);
		}
		return item;
	}

	/**
	 * Same flow as JSONToDaoUserInfo: look up by user_id, overwrite from the JSON, fill gaps from
	 * nested objects, then save. It returns null on a missing user_id or a failed lookup.
	 */
	public DaoDoctorInfo JSONToDaoDoctorInfo(JSONObject json) {
		DaoDoctorInfo item = null;
		try {
			//获取user_id和doctor_id，并用user_id获取DaoDoctorInfo
			String user_id = UtilsMy.JSONGetString(json, "user_id", "");
			if(!TextUtils.isEmpty(user_id)) {
				item = greenDaoDoctorInfoRepository.getDoctorInfo(user_id);
				//准备要更新的属性
				item.setUserId(user_id);
				item.setDoctorId(UtilsMy.JSONGetString(json, "doctor_id", item.getDoctorId()));
				// When "hospital", "poffice" or "office" holds an object instead of a plain id,
				// the id is cleared to "". The fallback blocks below then take it from the object.
				// For example, {"hospital":{"hospital_id":"12"}} gives "" here and "12" at the
				// hospital fallback.
				item.setHospitalId(json.optJSONObject("hospital") != null ? "" : UtilsMy.JSONGetString(json, "hospital", item.getHospitalId()));
				item.setPofficeId(json.optJSONObject("poffice") != null ? "" : UtilsMy.JSONGetString(json, "poffice", item.getPofficeId()));
				item.setOfficeId(json.optJSONObject("office") != null ? "" : UtilsMy.JSONGetString(json, "office", item.getOfficeId()));
				item.setRankId(UtilsMy.JSONGetString(json, "rank_id", item.getRankId()));
				item.setRankRemark(UtilsMy.JSONGetString(json, "rank_remark", item.getRankRemark()));
				item.setIs_verified(UtilsMy.JSONGetString(json, "is_verified", item.getIs_verified()));
				item.setStart_time(UtilsMy.JSONGetString(json, "start_time", item.getStart_time()));
				item.setEnd_time(UtilsMy.JSONGetString(json, "end_time", item.getEnd_time()));
				item.setTel_price(UtilsMy.JSONGetString(json, "tel_price", item.getTel_price()));
				item.setTel_unit(UtilsMy.JSONGetString(json, "tel_unit", item.getTel_unit()));
				item.setTel_price_id(UtilsMy.JSONGetString(json, "tel_price_id", item.getTel_price_id()));
				item.setTalk_price(UtilsMy.JSONGetString(json, "talk_price", item.getTalk_price()));
				item.setTalk_unit(UtilsMy.JSONGetString(json, "talk_unit", item.getTalk_unit()));
				item.setTalk_price_id(UtilsMy.JSONGetString(json, "talk_price_id", item.getTalk_price_id()));
				item.setDescription(UtilsMy.JSONGetString(json, "description", item.getDescription()));
				item.setIs_volunteer(UtilsMy.JSONGetString(json, "is_volunteer", item.getIs_volunteer()));
				item.setTalk_enable(UtilsMy.JSONGetString(json, "talk_enable", item.getTalk_enable()));
				item.setTel_enable(UtilsMy.JSONGetString(json, "tel_enable", item.getTel_enable()));
				item.setPlus_enable(UtilsMy.JSONGetString(json, "plus_enable", item.getPlus_enable()));
				item.setPlus_price_id(UtilsMy.JSONGetString(json, "plus_price_id", item.getPlus_price_id()));
				item.setPlus_price(UtilsMy.JSONGetString(json, "plus_price", item.getPlus_price()));
				item.setPlus_commission(UtilsMy.JSONGetString(json, "plus_commission", item.getPlus_commission()));
				item.setTalk_commission(UtilsMy.JSONGetString(json, "talk_commission", item.getTalk_commission()));
				item.setTel_commission(UtilsMy.JSONGetString(json, "tel_commission", item.getTel_commission()));
				item.setHospitalTitle(UtilsMy.JSONGetString(json, "hospital_title", item.getHospitalTitle()));
				item.setRankTitle(UtilsMy.JSONGetString(json, "rank_title", item.getRankTitle()));
				item.setPofficeTitle(UtilsMy.JSONGetString(json, "poffice_title", item.getPofficeTitle()));
				item.setOfficeTitle(UtilsMy.JSONGetString(json, "office_title", item.getOfficeTitle()));
				item.setTalk_price_title(UtilsMy.JSONGetString(json, "talk_price_title", item.getTalk_price_title()));
				item.setTel_price_title(UtilsMy.JSONGetString(json, "tel_price_title", item.getTel_price_title()));
				item.setPlus_price_title(UtilsMy.JSONGetString(json, "plus_price_title", item.getPlus_price_title()));
				item.setIs_lecturer(UtilsMy.JSONGetString(json, "is_lecturer", item.getIs_lecturer()));
				//字段为空时从嵌套对象和其他字段补充
				JSONObject poffice = UtilsMy.getJSONObject(json, "poffice");
				if(TextUtils.isEmpty(item.getPofficeTitle())) item.setPofficeTitle(UtilsMy.JSONGetString(poffice, "title", item.getPofficeTitle()));
				if(TextUtils.isEmpty(item.getPofficeId())) item.setPofficeId(UtilsMy.JSONGetString(poffice, "id", item.getPofficeId()));

				JSONObject rank = UtilsMy.getJSONObject(json, "rank");
				if(TextUtils.isEmpty(item.getRankTitle())) item.setRankTitle(UtilsMy.JSONGetString(rank, "title", item.getRankTitle()));
				if(TextUtils.isEmpty(item.getRankId())) item.setRankId(UtilsMy.JSONGetString(rank, "id", item.getRankId()));

				JSONObject office = UtilsMy.getJSONObject(json, "office");
				if(TextUtils.isEmpty(item.getOfficeTitle())) item.setOfficeTitle(UtilsMy.JSONGetString(office, "title", item.getOfficeTitle()));
				if(TextUtils.isEmpty(item.getOfficeId())) item.setOfficeId(UtilsMy.JSONGetString(office, "id", item.getOfficeId()));

				JSONObject hospital = UtilsMy.getJSONObject(json, "hospital");
				if(TextUtils.isEmpty(item.getHospitalTitle())) item.setHospitalTitle(UtilsMy.JSONGetString(hospital, "title", item.getHospitalTitle()));
				// The nested hospital object stores its id under "hospital_id", while poffice,
				// rank and office use "id".
				if(TextUtils.isEmpty(item.getHospitalId())) item.setHospitalId(UtilsMy.JSONGetString(hospital, "hospital_id", item.getHospitalId()));
				// Last resort: poffice is filled from "faculty_title"/"faculty", and office from
				// "child_faculty_title"/"child_faculty". They apply only if neither the direct
				// keys nor the nested objects gave a value.
				if(TextUtils.isEmpty(item.getPofficeTitle())) item.setPofficeTitle(UtilsMy.JSONGetString(json, "faculty_title", item.getPofficeTitle()));
				if(TextUtils.isEmpty(item.getPofficeId())) item.setPofficeId(UtilsMy.JSONGetString(json, "faculty", item.getPofficeId()));
				if(TextUtils.isEmpty(item.getOfficeTitle())) item.setOfficeTitle(UtilsMy.JSONGetString(json, "child_faculty_title", item.getOfficeTitle()));
				if(TextUtils.isEmpty(item.getOfficeId())) item.setOfficeId(UtilsMy.JSONGetString(json, "child_faculty", item.getOfficeId()));
				// Saves the merged doctor record and keeps the row id it returns, as in the user
				// method.
				item.setId(greenDaoDoctorInfoRepository.insertOrReplace(item));
			}else {
				String exception = "JSONToDaoDoctorInfo(); appear Error:user_id is NULL";
				LogUtil.e(TAG, exception);
			}
		}catch (Exception e) {
			String exception = "JSONToDaoDoctorInfo(); catch Exception";
			if(e != null && !TextUtils.isEmpty(e.toString())) {
				exception += ":" + e.toString();
			}
			LogUtil.e(TAG, exception);
		}
		return item;
	}

	/**
	 * Fills province, city and address from json.location, reading the ids from "code". A field
	 * that already has a value is never overwritten. Exceptions are caught and logged here, so the
	 * caller still goes on to save the entity.
	 */
	private void JSONToUserInfoLocation(JSONObject json, DaoUserInfo item) {
		try {
			// Called with doctorinfo.hospital as the json. That object may itself come back
			// missing if the user is not a doctor. Whatever JSONGetString does with a missing
			// object decides whether this pass sets anything.
			JSONObject location = UtilsMy.getJSONObject(json, "location");
			JSONObject province = UtilsMy.getJSONObject(location, "province");
			if(TextUtils.isEmpty(item.getProvinceTitle())) item.setProvinceTitle(UtilsMy.JSONGetString(province, "title", item.getProvinceTitle()));
			if(TextUtils.isEmpty(item.getProvinceId())) item.setProvinceId(UtilsMy.JSONGetString(province, "code", item.getProvinceId()));

			JSONObject city = UtilsMy.getJSONObject(location, "city");
			if(TextUtils.isEmpty(item.getCityTitle())) item.setCityTitle(UtilsMy.JSONGetString(city, "title", item.getCityTitle()));
			if(TextUtils.isEmpty(item.getCityId())) item.setCityId(UtilsMy.JSONGetString(city, "code", item.getCityId()));

			if(TextUtils.isEmpty(item.getAddress())) item.setAddress(UtilsMy.JSONGetString(location, "address", item.getAddress()));
		}catch (Exception e) {
			String exception = "JSONToUserInfoLocation(); catch Exception";
			if(e != null && !TextUtils.isEmpty(e.toString())) {
				exception += ":" + e.toString();
			}
			LogUtil.e(TAG, exception);
		}
	}
}
