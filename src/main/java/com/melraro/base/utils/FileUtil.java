/*
 * Cache-directory helpers that locate the cache, write bytes into a new file there, and measure or
 * empty both the internal and external caches. size and deleteContent walk directories recursively
 * and accept a null or missing directory, which matters because getExternalCacheDir can return
 * null.
 */
package com.melraro.base.utils;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.text.format.Formatter;

public class FileUtil {

	/** External cache dir, else the internal one. */
	public static String getDiskCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/** Writes the bytes to a new file in the cache dir. */
	public static File createFile(Context context, byte[] bytes) {
		// The name comes from the current millisecond, so two writes in the same millisecond
		// target the same file. The .jpg suffix is fixed whatever the bytes are.
		File file = new File(getDiskCacheDir(context), "file_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
		} catch (Exception e) {
			LogUtil.e("FileUtil", "createFile: " + e);
			// A partly written file is removed, and the caller gets null.
			file.delete();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		return file;
	}

	/** Readable size of the app caches (internal and external). */
	public static String getCacheFilesSize(Context context) {
		long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
		return Formatter.formatFileSize(context, size);
	}

	public static void deleteCacheFile(Context context) {
		deleteContent(context.getCacheDir());
		deleteContent(context.getExternalCacheDir());
	}

	private static long size(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long n = 0;
		// listFiles returns null on an I/O error, and that case adds 0.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				n += size(c);
			}
		}
		return n;
	}

	private static void deleteContent(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File c : files) {
				if (c.isDirectory()) {
					deleteContent(c);
				}
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory. The cache roots themselves are kept.
				c.delete();
			}
		}
	}
}
