package com.melnevex.base.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * AMR-NB recording to a file with the platform MediaRecorder.
 */
public class UtilsRecordAmr {
	private final String path;
	private MediaRecorder recorder;

	public UtilsRecordAmr(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop right after start has no data: the file stays empty
			}
			recorder.release();
			recorder = null;
		}
	}
}
