package com.melraro.base.utils;

import java.io.File;

import android.content.Context;

import com.melnevex.base.utils.UtilsSDCard;

/**
 * Files in the music folder, where HttpDownLoader saves the downloaded audio.
 */
public class FileUtils {

	private String dir;

	public FileUtils(Context context) {
		dir = UtilsSDCard.getExternalFilesDirMusic(context);
	}

	public boolean isFileExists(String fileName) {
		return new File(dir + fileName).exists();
	}

	public boolean deleteFile(String fileName) {
		return new File(dir + fileName).delete();
	}
}
