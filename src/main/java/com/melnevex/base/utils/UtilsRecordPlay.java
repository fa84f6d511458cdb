/*
 * Plays one audio clip at a time from a local file, first downloading it into the app's external
 * music folder when the source is an http address. startPlay turns the address into a cached file
 * name and plays that file at once if it exists. Otherwise it runs a NetDownloadFile whose
 * callbacks are routed back through this class's own InterfacesDownloadFile methods, which pass
 * progress to the listener and start playback on success. One MediaPlayer is created lazily,
 * reused for every clip and freed by release().
 */
package com.melnevex.base.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.melnevex.base.interfaces.InterfacesDownloadFile;
import com.melnevex.base.interfaces.InterfacesRecordPlay;
import com.melnevex.base.net.NetDownloadFile;

import java.io.File;

public class UtilsRecordPlay implements InterfacesDownloadFile {
	/** Context */
	private Context context;
	/** 本地路径 */
	private String path;
	private String filePathName;
	/** 下载音频播放 */
	private boolean isDownPlay = true;
	/** 音频url */
	private String audioUrl;
	/** 接口 */
	private InterfacesRecordPlay interfacesRecordPlay;

	private MediaPlayer mediaPlayer;

	/**
	 * 
	 * @param context
	 * @param interfacesRecordPlay
	 * 
	 *            设置文件存放位置--/Android/data/包/files/music
	 */
	public UtilsRecordPlay(Context context, InterfacesRecordPlay interfacesRecordPlay) {
		super();
		this.context = context;
		this.interfacesRecordPlay = interfacesRecordPlay;
		this.path = UtilsSDCard.getExternalFilesDirMusic(context);
	}

	/*******************************************************************/
	// Play
	/*******************************************************************/
	public void startPlay(String audioRecord) {
		this.audioUrl = audioRecord;
		isDownPlay = false;
		if (!TextUtils.isEmpty(audioUrl)) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName;
			// Remote addresses are stored under the name UtilsSDCard.MD5 returns for them. Any
			// other value is used as a file name and appended straight to path, with no separator
			// added.
			if (audioUrl.startsWith("http")) {
				fileName = UtilsSDCard.MD5(audioUrl);
			} else {
				fileName = audioUrl;
			}
			this.filePathName = path + fileName;

			if (UtilsSDCard.isFileExist(filePathName)) {
				start(filePathName);
			} else {
				// 判断是否是网络
				if (audioUrl.startsWith("http")) {
					// 下载
					final String downloadUrl = audioUrl;
					NetDownloadFile netDownloadFile = new NetDownloadFile(context, new InterfacesDownloadFile() {
						@Override
						public void onPreExecute() {
							UtilsRecordPlay.this.onPreExecute();
						}

						@Override
						public void onProgressUpdate(Integer value) {
							UtilsRecordPlay.this.onProgressUpdate(value);
						}

						@Override
						public void onPostExecute(Long succeed, String filePathName) {
							// Only the download for the current audioUrl may start playback.
							if (downloadUrl.equals(audioUrl)) {
								UtilsRecordPlay.this.onPostExecute(succeed, filePathName);
							} else {
								// A download for an address that is no longer current still ends
								// the listener's wait through onPostExecute, but nothing plays.
								interfacesRecordPlay.onPostExecute();
							}
						}
					});
					netDownloadFile.execute(audioUrl);
				} else {
					// A non-http name with no cached file cannot be fetched, so the listener gets
					// onFileNull and nothing plays.
					interfacesRecordPlay.onFileNull();
				}
			}
		}
	}

	private void start(String filePathName) {
		if (!TextUtils.isEmpty(filePathName)) {
			try {
				// Created once and reused for every clip until release() sets it back to null, so
				// the listeners are attached only at creation.
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							interfacesRecordPlay.onPlayCompletion();
						}
					});

					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							interfacesRecordPlay.onPlayError();

							// Returning false makes MediaPlayer also call the completion listener,
							// so the listener can receive onPlayError followed by
							// onPlayCompletion.
							return false;
						}
					});
				}
				if (mediaPlayer.isPlaying()) {
					this.mediaPlayer.stop();
				}
				// reset() returns the player to the idle state that setDataSource requires,
				// whether the player was stopped, had finished or was never used.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePathName);
				// prepare blocks the calling thread. Any failure here is reported through
				// onPlayError.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				interfacesRecordPlay.onPlayError();
			}
		}

	}

	public void stopPlay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * 结束 释放
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * 是否正在播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/*******************************************************************/
	// Interface
	/*******************************************************************/
	@Override
	public void onPreExecute() {
		isDownPlay = true;
		interfacesRecordPlay.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Integer value) {
		interfacesRecordPlay.onProgressUpdate(value);
	}

	@Override
	public void onPostExecute(Long succeed, String filePathName) {
		interfacesRecordPlay.onPostExecute();
		// Only a result above zero counts as a successful download; a failed one just reports
		// onPostExecute to the listener.
		if (succeed > 0 && isDownPlay) {
			start(filePathName);
		}
	}
}
