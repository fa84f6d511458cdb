/*
 * Groups a province, a city and a free-text address into one serializable location.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Province and city start as empty objects rather than null, so chained calls such as
	 * getProvince().getCode() do not throw unless a setter stores null; address still starts null.
	 */
	private Province province = new Province();
	private City city = new City();
	private String address;

	public Province getProvince() {
		return province;
	}

	public void setProvince(Province province) {
		this.province = province;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
