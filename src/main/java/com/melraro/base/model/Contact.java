/*
 * A Serializable profile of one contact, as shown in contact lists. It covers identity, region ids
 * and titles, the hospital, prices, rank, office, flags, user type, age and a remark. Every value
 * except order and book is kept as an unparsed string, so prices and age can hold any text. order
 * and book are primitive booleans, so they start out false and can never be null.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class Contact implements Serializable {

	/**
	 * Keeping this at 1 lets serialized contacts stay readable after changes that keep the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String image;
	private String userName;
	private String provinceId;
	private String province_title;
	private String cityId;
	private String city_title;
	private String hospital;
	/**
	 * Both prices are strings as received, so they are not checked to be numeric here.
	 */
	private String price;
	private String tel_price;
	private String rank;
	private String office;
	private String description;
	private String is_verified;
	private String is_volunteer;
	private String userType;
	private String age;
	private String isBuy;
	private String remark;
	/**
	 * These flags start out false until a setter changes them.
	 */
	private boolean order;
	private boolean book;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvince_title() {
		return province_title;
	}

	public void setProvince_title(String province_title) {
		this.province_title = province_title;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity_title() {
		return city_title;
	}

	public void setCity_title(String city_title) {
		this.city_title = city_title;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTel_price() {
		return tel_price;
	}

	public void setTel_price(String tel_price) {
		this.tel_price = tel_price;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIs_verified() {
		return is_verified;
	}

	public void setIs_verified(String is_verified) {
		this.is_verified = is_verified;
	}

	public String getIs_volunteer() {
		return is_volunteer;
	}

	public void setIs_volunteer(String is_volunteer) {
		this.is_volunteer = is_volunteer;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public boolean isBook() {
		return book;
	}

	public void setBook(boolean book) {
		this.book = book;
	}

}
