/*
 * A mutable holder for one booking, made of seven string fields. It keeps the values exactly as
 * they are set, with no parsing and no checks.
 */
package com.melraro.base.model;

public class Book {

	private String bookId;
	private String userName;
	private String createdTime;
	private String status;
	private String period;
	/**
	 * Amount is kept as text, so it is never checked to be numeric here.
	 */
	private String amount;
	private String hospital;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

}
