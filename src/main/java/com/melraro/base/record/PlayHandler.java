package com.melraro.base.record;

import android.media.MediaPlayer;

/**
 * Plays one audio file (path or url) at a time; release() stops it and frees the player.
 */
public class PlayHandler {

	private MediaPlayer player;

	/** Starts the file; the listener hears when it ends or fails. */
	public void play(String path, final MediaPlayer.OnCompletionListener listener) {
		release();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				release();
				if (listener != null) {
					listener.onCompletion(m);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer m, int what, int extra) {
				release();
				if (listener != null) {
					listener.onCompletion(m);
				}
				return true;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer m) {
				m.start();
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			release();
			if (listener != null) {
				listener.onCompletion(mp);
			}
		}
	}

	public boolean isPlaying() {
		return player != null;
	}

	public void release() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
			}
			player = null;
		}
	}
}
