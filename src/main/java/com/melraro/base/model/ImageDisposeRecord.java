/*
 * Pairs a title with a text body as a serializable holder; both start null, and the setters store
 * values unchanged.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class ImageDisposeRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
