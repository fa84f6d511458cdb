/*
 * A Serializable summary of a doctor for picking from a list. The select flag records whether the
 * doctor is picked, and it starts out false.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class Doctor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doctorId;
	private String hospital;
	private String userName;
	private String image;
	/**
	 * Being a primitive boolean, select cannot be null and starts out false.
	 */
	private boolean select;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
