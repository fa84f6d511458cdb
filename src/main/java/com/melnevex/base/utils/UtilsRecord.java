package com.melnevex.base.utils;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.melnevex.base.interfaces.InterfacesRecord;
import com.melnevex.base.record.amr.AmrEncodSender;
import com.melnevex.base.record.amr.AmrEngine;
import com.melnevex.base.record.mp3.MP3Recorder;

import java.io.File;
import java.io.IOException;

/**
 * UtilsRecord audio recording Tools
 * 
 */
public class UtilsRecord {
	private final static String TAG = "UtilsRecord";

	private InterfacesRecord interfacesRecord;

	private Activity activity;
	private long startTime;
	private long endTime;
	private String audioPath;
	private String audioFile;
	private boolean isTimeOver = false;

	private TimeCount timeCount; // Speech length timer
	private MediaPlayer mediaPlayer; // Recording player

	// audio recording Y value
	private float y1;
	private float y2;
	private float y3;

	/** 0:load recorded SDK, 1:load recorded wav file, 2:load recorded mp3 file */
	private int typeAudio = 0;

	public static AudioRecord audioRecord = null;
	private UtilsRecordWav extRecorder = null;
	private UtilsRecordAmr mRecordUtil = null;

	private boolean isAudio = false;

	private MP3Recorder mRecorder = null;

	/**
	 * throw in classes that use <br>
	 * UtilsRecord utilsRecord = new UtilsRecord(this, this, typeAudio); <br>
	 * typeAudio: 0: AMR recording (default), 1: wav recording, 2: mp3 recording
	 */
	public UtilsRecord(Activity activity,
			InterfacesRecord interfacesRecord, int typeAudio) {
		this.activity = activity;
		this.interfacesRecord = interfacesRecord;
		this.typeAudio = typeAudio;
		
		AmrEngine.getSingleEngine().setContext(activity);

		// A take lasts at most 60 s, with one tick per second.
		timeCount = new TimeCount(60000, 1000);
		mediaPlayer = new MediaPlayer();

		audioPath = UtilsSDCard.getExternalFilesDirMusic(activity);
		utilsRecordPermissions = new UtilsRecordPermissions ();
	}

	// listen back: press, release, slide, display speech length timer, recording speech length limits process
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // Press Audio
				isTimeOver = false;
				y1 = event.getY();// Down in the press record
				// y Coordinate : from top to bottom gradually increases
				
				long lastStartClickTime = startTime;
				// A press less than 500 ms after the previous one starts nothing. isAudio then
				// keeps its old value for the following move and up events.
				startTime = System.currentTimeMillis();
				long timeIntervalDown = startTime - lastStartClickTime;
				UtilsLog.v(TAG, "##-->>timeInterval:" + timeIntervalDown);
				if (Math.abs(timeIntervalDown) >= 500) {
					isAudio = getIsAudio();// Check audio permission
					if (isAudio) {
						// Reset after the permission probe, so the probe's own time is not counted
						// in the take length.
						startTime = System.currentTimeMillis();
						timeCount.start();

						// Each case may fall back in turn: AMR engine, then UtilsRecordAmr, then
						// mp3, then wav.
						switch (typeAudio) {
						case 0: // Speech Recording
							doRecord();
							break;
						case 1: // standard recording
							doRecord3();
							break;
						case 2: // mp3 recording
							doRecord4();
							break;
						}
						
						if (isAudio) {
							interfacesRecord.actionDown();// start recording
						}
					} else {
						interfacesRecord.onAudioError(0);// No permission
					}
				}
				break;
			case MotionEvent.ACTION_UP: // longer audio
				y2 = event.getY();
				if (isAudio) {
					endTime = System.currentTimeMillis();
					UtilsLog.d(TAG, "##-->>OnTouchActionUp-Y:" + (y1 - y2));
					// The recorder stops before the outcome is chosen, so a cancelled take still
					// leaves its file at audioPath + audioFile.
					stopRecord();
					int type = -1;
					// y grows downward, so y1 - y2 > 50 means an upward slide of more than 50 px,
					// e.g. from 400 to 320. That gives -1 (cancel). Takes of 1000 ms or less give
					// 1, longer ones 0.
					if (y1 - y2 > 50) {// slide to exit if recording canceled
						type = -1;
					} else {
						if ((endTime - startTime) <= 1000) {// time too short
							type = 1;
						} else {
							type = 0;
						}
					}
					interfacesRecord.actionUp(type, audioPath, audioFile);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				y3 = event.getY();
				UtilsLog.v(TAG, "##-->>OnTouchActionMove-Y:" + (y1 - y3));
				if (isAudio) {
					int type = -1;
					// actionMove uses other codes than actionUp. 1 means the finger is in the
					// cancel zone, -1 that 10 s or fewer remain, and 0 normal recording.
					if (y1 - y3 > 50) {// slide to exit if recording canceled
						type = 1;
					} else {
						if (isTimeOver) {// Length of voice is over if BEFORE
							type = -1;
						} else {// Can continue recording before the length of voice to
							type = 0;
						}
					}
					interfacesRecord.actionMove(type);
				}
				break;
			}
			return true;
		}
	};

	/** countdown timer */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Expiry reports a normal take whatever the finger position. A later release of the
			// same press is ignored, so the take is reported once.
			stopRecord();
			interfacesRecord.actionUp(0, audioPath, audioFile);
			isAudio = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				// Whole seconds left, truncated, so 9500 ms shows 9. isTimeOver turns on once 10 s
				// or fewer remain.
				int time = (int) (millisUntilFinished / 1000);
				interfacesRecord.onTick(time);
				if (time <= 10) {
					isTimeOver = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Speech Recording
	 */
	private void doRecord() {
		// The name is the current time in milliseconds, so each take, and each fallback, gets its
		// own file.
		audioFile = System.currentTimeMillis() + ".amr";
		
		AmrEngine.getSingleEngine().startRecording();
		String newAudioFile = audioPath + audioFile;
		try {
			AmrEncodSender amrSender = new AmrEncodSender(newAudioFile);
			new Thread(amrSender).start();
		} catch (Exception e) {
			String error = "##-->>1.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);
			// Errors as well as exceptions trigger the fallback.
			doRecord2();
		} catch (Throwable e) {
			String error = "##-->>1.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);
			doRecord2();
		}
	}

	/**
	 * Fallback AMR recording, falls back to mp3 recording on failure
	 */
	private void doRecord2() {
		// A fresh name replaces audioFile, so it always names the last recorder tried.
		audioFile = System.currentTimeMillis() + ".amr";
		String newAudioFile = audioPath + audioFile;
		mRecordUtil = new UtilsRecordAmr(newAudioFile);
		try {
			mRecordUtil.start();
		} catch (Exception e) {
			String error = "##-->>2.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);

			doRecord4();
		} catch (Throwable e) {
			String error = "##-->>2.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);

			doRecord4();
		}
	}

	/**
	 * standard recording
	 */
	private void doRecord3() {
		try {
			audioFile = System.currentTimeMillis() + ".wav";
			extRecorder = UtilsRecordWav.getInstanse(false);
			extRecorder.recordChat(audioPath, audioFile);
		} catch (Exception e) {
			String error = "##-->>3.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);
			stopRecord();
			isAudio = false;
		}
	}

	/**
	 * mp3 recording, falls back to standard recording on failure
	 */
	private void doRecord4() {
		try {
			audioFile = System.currentTimeMillis() + ".mp3";
			mRecorder = new MP3Recorder(new File(audioPath, audioFile));
			mRecorder.start();
		} catch (Exception e) {
			String error = "##-->>4.Audio Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);
			
			// wav is the last fallback. A failure there is logged and ends the take.
			doRecord3();
		}
	}

	/**
	 * stop the recording process
	 */
	private void stopRecord() {
		// Cancelled first, so onFinish cannot fire later for a take that is already stopped.
		timeCount.cancel();
		// Every recorder that may have been created is stopped, since fallbacks can leave several.
		// An exception skips the stops after it.
		try {
			AmrEngine.getSingleEngine().stopRecording();

			if (null != mRecordUtil) {
				mRecordUtil.stop();
			}

			// The wav recorder is stopped only while it is in RECORDING state.
			if (null != extRecorder
					&& extRecorder.getState() == UtilsRecordWav.State.RECORDING) {
				extRecorder.stopRecord();
			}

			if (null != mRecorder) {
				mRecorder.stop();
			}
		} catch (Exception e) {
			String error = "##-->>Audio stop Error:";
			if (null != e && !TextUtils.isEmpty(e.toString())) {
				error += e.toString();
			}
			UtilsLog.e(TAG, error);
		}
	}

	/**
	 * load recording audio duration
	 */
	public long getDuration() {
		long duration = 0;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath + audioFile);
			mediaPlayer.prepare();
			// Integer division gives whole seconds, truncated, so 2900 ms gives 2. Stays 0 if the
			// file cannot be prepared.
			duration = (mediaPlayer.getDuration() / 1000);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return duration;
	}

	public View.OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}

	private UtilsRecordPermissions utilsRecordPermissions;
	
	/**
	 * Runs a live microphone probe on every call. The result is cached in isAudio, which gates the
	 * up and move handling.
	 */
	public boolean getIsAudio() {
		isAudio = utilsRecordPermissions.getIsAudio();
		return isAudio;
	}
	
}
