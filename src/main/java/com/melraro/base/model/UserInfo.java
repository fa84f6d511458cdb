/*
 * Models a user's profile as a tree of serializable objects: the user's own text fields, a
 * Location, and a DoctorInfo that in turn holds three Title objects and a Hospital. Each nested
 * object is created along with its parent, so a fresh UserInfo can be read through chains such as
 * getDoctorInfo().getHospital().getHospitalId() without a null check, until a setter stores null.
 * Every leaf value is a String, including flags, prices and balance, so callers parse before
 * comparing or computing.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String realName;
	private String head;
	private String telphone;
	private String gender;
	private String birthday;
	/**
	 * Because the name starts with a lowercase letter and then a capital, its accessors are
	 * getuType and setuType, and code that finds accessors by name must use that spelling.
	 */
	private String uType;
	private String dme_enable;
	/**
	 * balance keeps exactly the text it was given, and any arithmetic on it needs parsing first.
	 */
	private String balance;
	private String email;
	/**
	 * Both nested objects are created here, so a new instance never returns null from getLocation
	 * or getDoctorInfo unless a setter passes null.
	 */
	private Location location = new Location();
	private DoctorInfo doctorInfo = new DoctorInfo();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getuType() {
		return uType;
	}

	public void setuType(String uType) {
		this.uType = uType;
	}

	public String getDme_enable() {
		return dme_enable;
	}

	public void setDme_enable(String dme_enable) {
		this.dme_enable = dme_enable;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Replaces the whole Location object; the old province, city and address are not merged into
	 * the new one.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public DoctorInfo getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorInfo doctorInfo) {
		this.doctorInfo = doctorInfo;
	}

	public static class DoctorInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * This userId is separate from the outer UserInfo.userId; nothing copies one into the
		 * other, so setting one leaves the other unchanged.
		 */
		private String userId;
		private String doctorId;
		private String goodat;
		/**
		 * The is_ and _enable fields hold flags as strings, so a check must compare text rather
		 * than test a boolean.
		 */
		private String is_volunteer;
		private String plus_price_title;
		private String is_plus_sign;
		/**
		 * The tel and talk services each keep a price, a price id and a price title as separate
		 * strings, and plus keeps an id and a title; updating one does not touch the others, so
		 * set them together.
		 */
		private String plus_price_id;
		private String tel_enable;
		private String tel_price_title;
		private String telPrice;
		private String telPriceId;
		private String talk_enable;
		private String talk_price_title;
		private String talkPriceId;
		private String talkPrice;
		private String isVerified;
		/**
		 * office, poffice and rank are distinct Title objects, each created empty, so setting
		 * fields on one does not affect the others.
		 */
		private Title office = new Title();
		private Title poffice = new Title();
		private Title rank = new Title();
		private Hospital hospital = new Hospital();

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(String doctorId) {
			this.doctorId = doctorId;
		}

		public String getGoodat() {
			return goodat;
		}

		public void setGoodat(String goodat) {
			this.goodat = goodat;
		}

		public String getIs_volunteer() {
			return is_volunteer;
		}

		public void setIs_volunteer(String is_volunteer) {
			this.is_volunteer = is_volunteer;
		}

		public String getPlus_price_title() {
			return plus_price_title;
		}

		public void setPlus_price_title(String plus_price_title) {
			this.plus_price_title = plus_price_title;
		}

		public String getIs_plus_sign() {
			return is_plus_sign;
		}

		public void setIs_plus_sign(String is_plus_sign) {
			this.is_plus_sign = is_plus_sign;
		}

		public String getPlus_price_id() {
			return plus_price_id;
		}

		public void setPlus_price_id(String plus_price_id) {
			this.plus_price_id = plus_price_id;
		}

		public String getTel_enable() {
			return tel_enable;
		}

		public void setTel_enable(String tel_enable) {
			this.tel_enable = tel_enable;
		}

		public String getTel_price_title() {
			return tel_price_title;
		}

		public void setTel_price_title(String tel_price_title) {
			this.tel_price_title = tel_price_title;
		}

		public String getTelPrice() {
			return telPrice;
		}

		public void setTelPrice(String telPrice) {
			this.telPrice = telPrice;
		}

		public String getTelPriceId() {
			return telPriceId;
		}

		public void setTelPriceId(String telPriceId) {
			this.telPriceId = telPriceId;
		}

		public String getTalk_enable() {
			return talk_enable;
		}

		public void setTalk_enable(String talk_enable) {
			this.talk_enable = talk_enable;
		}

		public String getTalk_price_title() {
			return talk_price_title;
		}

		public void setTalk_price_title(String talk_price_title) {
			this.talk_price_title = talk_price_title;
		}

		public String getTalkPriceId() {
			return talkPriceId;
		}

		public void setTalkPriceId(String talkPriceId) {
			this.talkPriceId = talkPriceId;
		}

		public String getTalkPrice() {
			return talkPrice;
		}

		public void setTalkPrice(String talkPrice) {
			this.talkPrice = talkPrice;
		}

		public String getIsVerified() {
			return isVerified;
		}

		public void setIsVerified(String isVerified) {
			this.isVerified = isVerified;
		}

		public Title getOffice() {
			return office;
		}

		public void setOffice(Title office) {
			this.office = office;
		}

		public Title getPoffice() {
			return poffice;
		}

		public void setPoffice(Title poffice) {
			this.poffice = poffice;
		}

		public Title getRank() {
			return rank;
		}

		public void setRank(Title rank) {
			this.rank = rank;
		}

		public Hospital getHospital() {
			return hospital;
		}

		public void setHospital(Hospital hospital) {
			this.hospital = hospital;
		}

	}
	/**
	 * An id-and-title pair used for office, poffice and rank; a new instance holds null in both
	 * fields.
	 */
	public static class Title implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
	/**
	 * The name field shares its class's name, so DoctorInfo.getHospital() returns this object,
	 * while getHospital() here returns the name string.
	 */
	public static class Hospital implements Serializable {
		private static final long serialVersionUID = 1L;

		private String hospital;
		private String hospitalId;

		public String getHospital() {
			return hospital;
		}

		public void setHospital(String hospital) {
			this.hospital = hospital;
		}

		public String getHospitalId() {
			return hospitalId;
		}

		public void setHospitalId(String hospitalId) {
			this.hospitalId = hospitalId;
		}

	}

}
