package com.melnevex.base.record.mp3;

import java.io.File;
import java.io.IOException;

/**
 * MP3 recording needs an MP3 encoder (LAME), which neither the platform nor this app ships:
 * start() fails, and UtilsRecord falls back to its WAV recorder.
 */
public class MP3Recorder {
	private final File file;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		throw new IOException("no MP3 encoder available for " + file.getName());
	}

	public void stop() {
	}
}
