package com.melnevex.base.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * UtilsRecord recording permission detection tool, detects whether recording from the microphone is allowed
 *
 */
public class UtilsRecordPermissions {
	private static final String TAG = "UtilsRecordPermissions";

	/**
	 * @return true if a short test recording from the microphone reads data
	 */
	public boolean getIsAudio() {
		// True only when a short live read from the microphone returns data. Any exception gives
		// false.
		boolean isAudio = false;
		AudioRecord audioRecord = null;
		try {
			// 8 kHz mono 16-bit is used only for this probe. It is separate from the format the
			// recorders use.
			int frequency = 8000;
			int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
			int channelEncoding = AudioFormat.ENCODING_PCM_16BIT;
			int minBufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, channelEncoding);

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					frequency, channelConfiguration, channelEncoding,
					minBufferSize);

			short[] buffer = new short[minBufferSize];
			
			audioRecord.startRecording();
			int bufferReadResult = audioRecord.read(buffer, 0, minBufferSize);
			int audiostatic = audioRecord.getState();
			
			UtilsLog.v(TAG, "##-->>getIsAudio();--bufferReadResult:"+bufferReadResult+";--static:"+audiostatic);
			// A read of zero, or a negative error code, counts as no microphone access.
			if (bufferReadResult > 0) // is able to record audio
				isAudio = true;
			else
				isAudio = false;

			audioRecord.stop();
			audioRecord.release();
		} catch (Exception e) {
			isAudio = false;
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
		return isAudio;
	}
}
