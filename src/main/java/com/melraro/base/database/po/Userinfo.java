/*
 * A plain bean that holds one cached user as eight strings. The fields match the USERINFO columns
 * one to one, and UserInfoManager.save reads them through the getters in column order. Nothing
 * here checks or converts a value, and any field may be null, which is then stored as SQL NULL.
 */
package com.melraro.base.database.po;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Userinfo {

	/**
	 * Becomes the primary key of USERINFO, so two beans with the same user_id keep only the one
	 * saved last.
	 */
	private String user_id;
	private String head;
	private String realname;
	private String utype;
	private String hospital;
	private String poffice;
	private String office;
	private String rank;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getPoffice() {
		return poffice;
	}

	public void setPoffice(String poffice) {
		this.poffice = poffice;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

}
