/*
 * Captures a view by drawing it onto a new ARGB bitmap and optionally writes the result as a PNG
 * file; the activity overload captures the whole window through its decor view.
 */
package com.melraro.base.utils;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShot {

	/** The view as drawn now. */
	public static Bitmap takeScreenShot(View view) {
		// Width and height are raised to at least 1 because createBitmap rejects zero sizes, as
		// with a view that has not been laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves the view as a PNG file. */
	public static void shoot(View view, String filePath) {
		savePic(takeScreenShot(view), filePath);
	}

	/** Saves the activity's window as a PNG file. */
	public static void shoot(Activity activity, String filePath) {
		shoot(activity.getWindow().getDecorView(), filePath);
	}

	private static void savePic(Bitmap bitmap, String filePath) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			// A bare file name has no parent folder to create.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// PNG ignores the quality argument, since the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			LogUtil.e("ScreenShot", "save failed: " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
