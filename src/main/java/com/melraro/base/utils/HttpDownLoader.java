/*
 * Downloads a URL into the music folder over HttpURLConnection and returns a status code instead
 * of throwing.
 */
package com.melraro.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

import com.melnevex.base.utils.UtilsSDCard;

/**
 * Blocking download of a file into the music folder.
 */
public class HttpDownLoader {

	/** 0 downloaded, 1 already there, -1 failed. */
	public int downfile(Context context, String url, String fileName) {
		File file = new File(UtilsSDCard.getExternalFilesDirMusic(context) + fileName);
		// A non-empty existing file counts as done and is not fetched again. An empty one is
		// downloaded again.
		if (file.exists() && file.length() > 0) {
			return 1;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// Any status other than 200 returns -1 before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The finally block still runs, closing the streams and disconnecting.
			return 0;
		} catch (Exception e) {
			LogUtil.e("HttpDownLoader", "downfile: " + e);
			// The partial file is deleted only when the output stream had been opened. The finally
			// block then calls close once more.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
				file.delete();
			}
			return -1;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
