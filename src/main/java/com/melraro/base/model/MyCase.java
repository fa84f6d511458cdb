/*
 * Summarizes one case with seven text fields, serializable so it can be passed whole.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class MyCase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields are public and also have accessors, so code can write them directly and bypass the
	 * setters; both routes reach the same field.
	 */
	public String case_id;
	public String user_id;
	public String name;
	public String title;
	public String gender;
	/**
	 * age and created_time are strings, so compare or sort them only after parsing; text order
	 * puts "9" after "10".
	 */
	public String age;
	public String created_time;

	public String getCase_id() {
		return case_id;
	}

	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

}
