// Stand-in for the native MP3 recorder (an MP3 encoder, LAME, that no package in this build gives on Android):
// start() fails, and UtilsRecord falls back to its WAV recorder.
package com.melnevex.base.record.mp3;

import java.io.File;
import java.io.IOException;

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
