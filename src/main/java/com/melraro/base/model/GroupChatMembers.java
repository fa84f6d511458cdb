package com.melraro.base.model;

import java.io.Serializable;

/**
 * A Serializable entry for one member of a group chat. It holds the name, icon, user id, user
 * type, an identify value and a remark as unchecked strings.
 */
public class GroupChatMembers implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String ico;
	/**
	 * Nothing here enforces uniqueness, so duplicate user ids in a member list are kept.
	 */
	private String user_id;
	private String utype;
	private String identify;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
