/*
 * Holds one order's details as nine strings: ids, names, remark, status, note, and the created,
 * updated and visit times.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class PlusSign implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String doctor_name;
	private String realname;
	/**
	 * remark and note are separate fields, and setting one leaves the other untouched.
	 */
	private String remark;
	/**
	 * status is free text, and no set of allowed values is enforced here, so callers must agree on
	 * the exact strings they compare against.
	 */
	private String status;
	/**
	 * The three time fields are strings with no format checked; ordering by them needs parsing
	 * first, because text comparison of mixed formats can misorder them.
	 */
	private String created_time;
	private String updated_time;
	private String visit_time;
	private String note;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	public String getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
