package com.melraro.base.utils;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Paths for camera pictures, in the app's external pictures folder.
 */
public class TakePicUtil {

	private static File dir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		return dir;
	}

	/** A new jpg path on each call. */
	public static String getLocalImgPath(Context context) {
		return new File(dir(context), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/** The same jpg path on each call. */
	public static String getLocalImgPath2(Context context) {
		return new File(dir(context), "camera_temp.jpg").getAbsolutePath();
	}
}
