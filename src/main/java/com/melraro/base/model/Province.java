/*
 * Pairs a province code with its title; Location creates an empty one by default, so both fields
 * can still be null after that.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
