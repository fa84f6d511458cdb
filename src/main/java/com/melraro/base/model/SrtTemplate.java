/*
 * Describes a template by name, type, id, operator and creation time, all held as strings.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class SrtTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String operator;
	private String createTime;
	/**
	 * templateId is kept apart from name, and nothing enforces unique names, so lookups that must
	 * hit one template should match on the id.
	 */
	private String templateId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

}
