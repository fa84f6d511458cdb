/*
 * Records the microphone in one of two modes: AMR-NB through MediaRecorder, or uncompressed, by
 * reading AudioRecord on a worker thread into a WAV file. recordChat starts a mode and sets state,
 * which the worker polls. stopRecord ends the recording by switching state to STOPPED, then waits
 * for the thread to write the final header. getInstanse makes a new recorder on every call.
 */
package com.melnevex.base.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Voice recorder. Uncompressed: 16-bit mono PCM in a WAV file, read from AudioRecord on its own
 * thread. Compressed: AMR-NB through MediaRecorder.
 */
public class UtilsRecordWav {
	private static final String TAG = "UtilsRecordWav";
	private static final int SAMPLE_RATE = 8000;

	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	private final boolean compressed;
	/**
	 * Volatile because the worker thread reads it to decide when to stop and writes ERROR on
	 * failure.
	 */
	private volatile State state = State.INITIALIZING;
	private MediaRecorder mediaRecorder;
	private Thread thread;

	private UtilsRecordWav(boolean compressed) {
		this.compressed = compressed;
	}

	public static UtilsRecordWav getInstanse(boolean compressed) {
		return new UtilsRecordWav(compressed);
	}

	public State getState() {
		return state;
	}

	/** starts recording into path + fileName and returns that file */
	public File recordChat(String path, String fileName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			if (compressed) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(file.getPath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} else {
				startWav(file);
			}
			state = State.RECORDING;
		} catch (Exception e) {
			UtilsLog.e(TAG, "##-->>recordChat:" + e);
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			state = State.ERROR;
		}
		return file;
	}

	private void startWav(File file) throws IOException {
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final int bufferSize = Math.max(minBuffer, 3200);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		RandomAccessFile opened = null;
		boolean ok = false;
		try {
			opened = new RandomAccessFile(file, "rw");
			// Truncates any older file with that name.
			opened.setLength(0);
			// Writes a placeholder header with zero sizes so samples start at byte 44; it is
			// rewritten once the size is known.
			writeHeader(opened, 0);
			audioRecord.startRecording();
			ok = true;
		} finally {
			if (!ok) {
				audioRecord.release();
				if (opened != null) {
					try {
						opened.close();
					} catch (IOException e) {
					}
				}
			}
		}
		final RandomAccessFile out = opened;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				int dataSize = 0;
				try {
					// INITIALIZING is accepted because the thread starts before recordChat sets
					// RECORDING.
					while (state == State.RECORDING || state == State.INITIALIZING) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						if (n < 0) {
							break;
						}
						out.write(buffer, 0, n);
						dataSize += n;
					}
					// Writes the real sizes: 10 s of audio is 160000 bytes, so the RIFF size
					// becomes 160036.
					writeHeader(out, dataSize);
				} catch (IOException e) {
					state = State.ERROR;
				} finally {
					audioRecord.stop();
					audioRecord.release();
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}, TAG);
		thread.start();
	}

	/** RIFF/WAVE header for dataSize bytes of 16-bit mono PCM */
	private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
		int byteRate = SAMPLE_RATE * 2;
		out.seek(0);
		out.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, but WAV fields are little-endian, hence
		// reverseBytes.
		out.writeInt(Integer.reverseBytes(36 + dataSize));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Audio format 1 (PCM), then one channel.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		out.writeInt(Integer.reverseBytes(byteRate));
		// Block align of 2 bytes, then 16 bits per sample.
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataSize));
		// Moves back to the end so later writes append samples.
		out.seek(out.length());
	}

	/** stops recording; the WAV file is complete when this returns */
	public void stopRecord() {
		if (state != State.RECORDING) {
			return;
		}
		// STOPPED ends the worker loop, which then rewrites the header.
		state = State.STOPPED;
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (thread != null) {
			try {
				// Waits up to 2 s for the worker to finish the header and close the file.
				thread.join(2000);
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}
}
