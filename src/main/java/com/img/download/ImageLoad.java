package com.img.download;

import android.content.Context;

/**
 * Image download helper made at start-up; the pictures themselves are loaded by
 * universal-image-loader, so it only keeps the application context.
 */
public class ImageLoad {

	private final Context context;

	public ImageLoad(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
