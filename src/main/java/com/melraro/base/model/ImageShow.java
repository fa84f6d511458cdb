package com.melraro.base.model;

import java.io.Serializable;

/**
 * An image to show: eye = side ("100" left, "200" right), url = image address.
 */
public class ImageShow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String eye = "";
	private String url;

	public ImageShow() {
	}

	public ImageShow(String eye, String url) {
		this.eye = eye;
		this.url = url;
	}

	public String getEye() {
		return eye;
	}

	public void setEye(String eye) {
		this.eye = eye;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
