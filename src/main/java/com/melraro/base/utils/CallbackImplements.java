/*
 * Image-loader callback bound to one ImageView. A null drawable leaves the current image in place.
 */
package com.melraro.base.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded picture into its ImageView.
 */
public class CallbackImplements implements SyncImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImplements(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable drawable, String url) {
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
