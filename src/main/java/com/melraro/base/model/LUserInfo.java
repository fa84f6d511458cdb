/*
 * Holds a user's id and name as two strings with plain accessors, serializable so it can be passed
 * whole; both start null.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class LUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
