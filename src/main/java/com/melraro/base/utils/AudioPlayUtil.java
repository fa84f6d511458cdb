/*
 * Plays one remote audio clip at a time and keeps its play icon and loading view in step.
 * setParams selects the url and views for the next play. playAudio stops any current clip, copies
 * those views into playingImg and playingLoading, and prepares a MediaPlayer asynchronously.
 * Completion, errors and setup failures all go through stopPlay, which releases the player and
 * resets the copied views. The row that was playing is therefore restored even after setParams has
 * moved on.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.melraro.base.R;

/**
 * Plays one voice record from its url; the play image shows pause while it plays and the
 * loading view shows while it is being fetched.
 */
public class AudioPlayUtil {

	private Context context;
	private MediaPlayer player;
	private String url;
	private ImageView playImg;
	private View loadingView;
	/** the views of the record that is playing; setParams may point at another one meanwhile */
	private ImageView playingImg;
	private View playingLoading;
	private boolean playing;

	public AudioPlayUtil(Context context) {
		this.context = context;
	}

	public void setParams(String url, ImageView playImg, View loadingView) {
		this.url = url;
		this.playImg = playImg;
		this.loadingView = loadingView;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void playAudio() {
		// Stopping first sets the previous clip's icon back to play before the views are switched.
		stopPlay();
		// With an empty or null url, nothing is left playing.
		if (url == null || url.length() == 0) {
			return;
		}
		playing = true;
		// These copies keep the callbacks on this row even if setParams is called again during
		// playback.
		playingImg = playImg;
		playingLoading = loadingView;
		showLoading(true);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				showLoading(false);
				if (playingImg != null) {
					playingImg.setImageResource(R.drawable.pause);
				}
				// Playback starts only after preparation ends, not inside playAudio.
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlay();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			LogUtil.e("AudioPlayUtil", "play " + url + ": " + e);
			// If setDataSource or prepareAsync throws, the UI is reset right away.
			stopPlay();
		}
	}

	public void stopPlay() {
		playing = false;
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
			}
			player = null;
		}
		showLoading(false);
		if (playingImg != null) {
			// playingImg is kept afterwards, so a repeated stopPlay only sets the play icon again.
			playingImg.setImageResource(R.drawable.play);
		}
	}

	private void showLoading(boolean show) {
		if (playingLoading != null) {
			playingLoading.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
