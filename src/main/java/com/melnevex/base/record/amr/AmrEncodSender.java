/*
 * Feeds PCM frames from the shared AmrEngine into a MediaCodec AMR-NB encoder and writes each
 * encoded frame after the file header. The constructor opens the codec and the file, then
 * registers with the engine. run loops until the encoder emits end of stream, which follows the
 * engine running dry. However run ends, it closes the codec and the file and tells the engine, so
 * stopRecording can stop waiting.
 */
package com.melnevex.base.record.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes the frames of AmrEngine to AMR-NB with the platform encoder and writes an .amr file
 * ("#!AMR\n" plus the frames). The constructor throws, and stops the engine, when no encoder is
 * available.
 */
public class AmrEncodSender implements Runnable {
	private static final long TIMEOUT_US = 10000;

	private final AmrEngine engine = AmrEngine.getSingleEngine();
	private MediaCodec codec;
	private FileOutputStream out;

	public AmrEncodSender(String filePath) throws IOException {
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, AmrEngine.SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			out = new FileOutputStream(filePath);
			out.write("#!AMR\n".getBytes("US-ASCII"));
			// Counted only after everything is open, so stopRecording waits for this take's file.
			engine.encoderStarted();
		} catch (IOException | RuntimeException e) {
			engine.stopRecording();
			if (codec != null) {
				codec.release();
			}
			throw e;
		}
	}

	@Override
	public void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		short[] pending = null;
		boolean inputDone = false;
		long samples = 0;
		try {
			while (true) {
				if (!inputDone) {
					// A frame that found no free input buffer is held here and retried on the next
					// pass.
					if (pending == null) {
						pending = engine.takeFrame();
					}
					int in = codec.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						// Timestamps come from the samples queued so far: after one 160-sample
						// frame, 160 * 1000000 / 8000 = 20000 us.
						long pts = samples * 1000000L / AmrEngine.SAMPLE_RATE;
						if (pending == null) {
							// A null frame means recording ended and the queue is empty, so end of
							// stream is signalled.
							codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							ByteBuffer buffer = codec.getInputBuffer(in);
							buffer.clear();
							buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pending);
							codec.queueInputBuffer(in, 0, pending.length * 2, pts, 0);
							samples += pending.length;
							pending = null;
						}
					}
				}
				int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (index >= 0) {
					ByteBuffer buffer = codec.getOutputBuffer(index);
					byte[] data = new byte[info.size];
					buffer.position(info.offset);
					buffer.get(data);
					// Codec-config buffers are not AMR frames and are left out of the file.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						out.write(data);
					}
					codec.releaseOutputBuffer(index, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// Stops capture so frames do not pile up for an encoder that has quit.
			engine.halt();
		} finally {
			try {
				codec.stop();
			} catch (Exception e) {
			}
			codec.release();
			try {
				out.close();
			} catch (IOException e) {
			}
			engine.encoderDone();
		}
	}
}
