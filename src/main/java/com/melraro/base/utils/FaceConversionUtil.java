/*
 * Lazily created singleton that reads the emoji asset once into an in-memory list of two-field
 * rows.
 */
package com.melraro.base.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Emoji table: lines "file,text" of the asset "emoji", loaded once.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;

	private final List<String[]> faces = new ArrayList<String[]>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public synchronized void getFileText(Context context) {
		// Once any row has been loaded, later calls return at once. If a read yields no valid row,
		// the next call reads the asset again.
		if (!faces.isEmpty()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(",");
				// Only lines with exactly two fields are kept. "a,b,c", "a" and blank lines are
				// dropped.
				if (parts.length == 2) {
					faces.add(parts);
				}
			}
		} catch (Exception e) {
			// A failure is logged at verbose level, and any rows read before it stay in the list.
			LogUtil.v("FaceConversionUtil", "no emoji table: " + e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
