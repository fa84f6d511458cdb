package com.melnevex.base.model;

/**
 * Server answer {code, description, result}; code stays 0 when the body had none.
 */
public class NetResult {
	private int code = 0;
	private String description;
	private Object result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
