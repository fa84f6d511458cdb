package com.melraro.base.model;

import android.widget.ImageView;

/**
 * Shows local pictures in ImageViews, through universal-image-loader, which the application sets
 * up (LIFO order, 3 threads, memory and disk cache).
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** Loads the file at path, scaled to the view, into the view. */
	public void loadImage(String path, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}
}
