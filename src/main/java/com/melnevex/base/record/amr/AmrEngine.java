/*
 * Records the microphone on a background thread into a queue of 160-sample frames, which
 * AmrEncodSender drains through takeFrame. The recording flag and a per-take token decide when the
 * capture thread ends. encoders counts the running encoders so that stopRecording can wait for
 * their files to be finished.
 */
package com.melnevex.base.record.amr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Microphone capture for AMR: 8 kHz mono PCM cut into 20 ms frames (160 samples), queued for
 * AmrEncodSender. One engine for the app.
 */
public class AmrEngine {
	public static final int SAMPLE_RATE = 8000;
	public static final int FRAME_SAMPLES = 160;

	private static AmrEngine singleEngine;

	private Context context;
	private volatile boolean recording = false;
	/**
	 * Token of the current take; a capture thread whose token no longer matches stops offering
	 * frames and leaves recording to the newer take.
	 */
	private volatile Object take;
	private int encoders = 0;
	private final LinkedBlockingQueue<short[]> frames = new LinkedBlockingQueue<short[]>();

	public static synchronized AmrEngine getSingleEngine() {
		if (singleEngine == null) {
			singleEngine = new AmrEngine();
		}
		return singleEngine;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public synchronized void startRecording() {
		if (recording) {
			return;
		}
		// Drops frames left over from an earlier take.
		frames.clear();
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_SAMPLES * 20));
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			audioRecord.release();
			throw e;
		}
		final Object token = new Object();
		take = token;
		recording = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (recording && take == token) {
						short[] frame = new short[FRAME_SAMPLES];
						int n = audioRecord.read(frame, 0, FRAME_SAMPLES);
						if (n < 0) {
							break;
						}
						if (n > 0 && take == token) {
							// A short read is trimmed to its length so the encoder gets only real
							// samples.
							frames.offer(n == FRAME_SAMPLES ? frame : Arrays.copyOf(frame, n));
						}
					}
				} finally {
					synchronized (AmrEngine.this) {
						if (take == token) {
							recording = false;
						}
					}
					audioRecord.stop();
					audioRecord.release();
				}
			}
		}, "AmrEngine").start();
	}

	/** Stops the capture and waits (at most 2 s) until the takes being encoded are written out. */
	public void stopRecording() {
		halt();
		synchronized (this) {
			long end = System.currentTimeMillis() + 2000;
			while (encoders > 0 && System.currentTimeMillis() < end) {
				try {
					// Waits at least 1 ms, since wait(0) would wait without limit.
					wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	void halt() {
		recording = false;
	}

	synchronized void encoderStarted() {
		encoders++;
	}

	synchronized void encoderDone() {
		encoders--;
		notifyAll();
	}

	/** the next captured frame; null once recording has stopped and every frame was taken */
	short[] takeFrame() throws InterruptedException {
		while (true) {
			// A timed poll, so a stop is noticed within about 50 ms.
			short[] frame = frames.poll(50, TimeUnit.MILLISECONDS);
			if (frame != null) {
				return frame;
			}
			if (!recording) {
				// One last poll catches a frame offered between the timed poll and the check.
				return frames.poll();
			}
		}
	}
}
