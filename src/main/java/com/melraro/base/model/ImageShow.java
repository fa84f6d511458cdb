package com.melraro.base.model;

import java.io.Serializable;

/**
 * An image to show: a = side ("100" left, "200" right), url = image address.
 */
public class ImageShow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String a = "";
	private String url;

	public ImageShow() {
	}

	public ImageShow(String a, String url) {
		this.a = a;
		this.url = url;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
