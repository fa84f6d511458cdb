package com.melnevex.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Storage helpers: app folders (paths end with "/"), url-keyed file cache, image files.
 */
public class UtilsSDCard {
	private static final String TAG = "UtilsSDCard";
	/** longest side of an image sent by imagePathToFile */
	private static final int IMAGE_MAX_SIDE = 1280;

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** root of the external storage, ending with "/" */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	private static String getExternalFilesDir(Context context, String type) {
		File dir = context.getExternalFilesDir(type);
		if (dir == null) {
			dir = new File(context.getFilesDir(), type);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}

	public static String getExternalFilesDirMusic(Context context) {
		return getExternalFilesDir(context, Environment.DIRECTORY_MUSIC);
	}

	public static String getExternalFilesDirDownloads(Context context) {
		return getExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS);
	}

	public static String getExternalFilesDirDocuments(Context context) {
		return getExternalFilesDir(context, Environment.DIRECTORY_DOCUMENTS);
	}

	/** lower-case hex MD5 of the text, "" for null */
	public static String MD5(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** a file that exists and holds data (an empty file left by a failed download does not count) */
	public static boolean isFileExist(String path) {
		if (UtilsString.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	public static boolean newCatalogue(String dir) {
		File file = new File(dir);
		return file.exists() || file.mkdirs();
	}

	/** the file already holds exactly size bytes */
	public boolean isFileComplete(File file, int size) {
		return file != null && size > 0 && file.isFile() && file.length() == size;
	}

	public boolean isFileComplete(String filePathName, int size) {
		return filePathName != null && isFileComplete(new File(filePathName), size);
	}

	/** GET url into filePathName; returns the byte count, -1 on failure */
	public int downLoadFile(String url, String filePathName) {
		if (UtilsString.isEmpty(url) || UtilsString.isEmpty(filePathName)) {
			return -1;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			return copy(conn.getInputStream(), new FileOutputStream(filePathName));
		} catch (Exception e) {
			new File(filePathName).delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static int copy(InputStream in, OutputStream out) throws java.io.IOException {
		int total = 0;
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				total += n;
			}
		} finally {
			in.close();
			out.close();
		}
		return total;
	}

	/** bitmap of an http url or of a local path, null on failure */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (UtilsString.isEmpty(url)) {
			return null;
		}
		try {
			if (url.startsWith("http")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try {
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			UtilsLog.e(TAG, "##-->>GetLocalOrNetBitmap:" + e);
			return null;
		}
	}

	private static File cacheFile(Context context, String key) {
		return new File(getExternalFilesDirDocuments(context) + MD5(key));
	}

	/** the bitmap cached for key (documents folder, file MD5(key)) exists */
	public static boolean isBitmapExistInFiles(Context context, String key) {
		return !UtilsString.isEmpty(key) && isFileExist(cacheFile(context, key).getPath());
	}

	/** writes the bitmap as PNG to the cache file of key */
	public static boolean bitmapCacheWrite(Context context, String key, Bitmap bitmap) {
		if (UtilsString.isEmpty(key) || bitmap == null) {
			return false;
		}
		File file = cacheFile(context, key);
		return saveMyBitmap(bitmap, file.getParent(), file.getName());
	}

	public static void deleteCacheBitmap(Context context, String key) {
		if (!UtilsString.isEmpty(key)) {
			cacheFile(context, key).delete();
		}
	}

	/** writes the bitmap as PNG to dir/fileName, creating dir */
	public static boolean saveMyBitmap(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null || dir == null || fileName == null) {
			return false;
		}
		try {
			newCatalogue(dir);
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/** file path of a content: or file: image uri */
	public static String imageUriToString(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (UtilsString.isEmpty(path)) {
			// no file behind the uri: copy its content
			try {
				File file = new File(context.getCacheDir(), MD5(uri.toString()));
				copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
				path = file.getPath();
			} catch (Exception e) {
				path = "";
			}
		}
		return path;
	}

	/** a reduced copy of the image behind the uri */
	public static File imageUriToFile(Context context, Uri uri) {
		return imagePathToFile(context, imageUriToString(context, uri));
	}

	/**
	 * A JPEG copy of the image whose longest side is at most IMAGE_MAX_SIDE px; the file itself when
	 * it cannot be decoded.
	 */
	public static File imagePathToFile(Context context, String path) {
		File source = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			if (side <= 0) {
				return source;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (side / options.inSampleSize > IMAGE_MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return source;
			}
			File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
			File file = new File(dir, MD5(path) + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			bitmap.recycle();
			return file;
		} catch (Exception e) {
			return source;
		}
	}
}
