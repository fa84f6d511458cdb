/*
 * Records voice clips to timestamped WAV files, shows a pulsing dialog while recording, and plays
 * clips back with a MediaPlayer. Call recording() first, because it sets the recorder and path
 * that stopRec, stopRecord and getAudioPath rely on. When the animation flag is on, a Timer sends
 * a frame index every 700 ms to a Handler. That Handler redraws a static ImageView inside the
 * dialog until stopRec clears the view. Playback shares one MediaPlayer, created lazily and
 * released by stopPlayAudio, and tracks it with the public isPlaying flag.
 */
package com.melraro.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnevex.base.utils.UtilsRecordWav;
import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.R;
import com.melraro.base.ui.view.Record_Anima;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecordUtil {

	private MediaRecorder mRecorder;

	private MediaPlayer mPlayer;

	private Context mContext;

	private Timer timer;

	private TimerTask timerTask;

	private ImageView mImg;

	public boolean isPlaying = false;

	private boolean isShowRecordAnima;

	private Record_Anima mRecord_Anima;
	
	private long duration;
	private Handler volumeHandler;

	private Dialog recordIndicator;
	private long startTime;
	private static ImageView view;
	/**
	 * Animation frames indexed by the Handler's msg.what; the Timer keeps indices in 0..3 to match
	 * these four entries.
	 */
	private static int res[] = { R.drawable.vm_sending_1,
			R.drawable.vm_sending_2, R.drawable.vm_sending_3,
			R.drawable.vm_sending_4 };

	/**
	 * Next frame index for the Timer, cycling 0,1,2,3,0 across ticks.
	 */
	private int i = 0;

	private File mRecAudioFile;

	/**
	 * Stream IDs returned by SoundPool.play, kept without duplicates so later loads can stop every
	 * earlier stream first.
	 */
	List<Integer> streamList = new ArrayList<Integer>();

	private String recordPath;
	private UtilsRecordWav extRecorder;
	private final static String TAG = "MediaRecordUtil";
	/**
	 * Makes a cache subdirectory and a temp .3gp file in it. If createTempFile fails,
	 * mRecAudioFile is left pointing at the directory.
	 */
	public MediaRecordUtil(Context con) {
		mContext = con;
		File fPath = new File(FileUtil.getDiskCacheDir(mContext) + File.separator + "WJ_RecordList");
		fPath.mkdirs();
		mRecAudioFile = fPath;

		try {
			mRecAudioFile = File.createTempFile(String.valueOf("tmp_record"),
					".3gp", mRecAudioFile);
		} catch (IOException e) {
			Log.e("Jarvis", "mRec", e);

		}
	}
	/**
	 * 设置播放状态图标
	 * @param img
	 */
	public void setImageView(ImageView img) {
		mImg = img;
	}

	public void setShowRecordAnima(boolean isShowRecordAnima) {
		this.isShowRecordAnima = isShowRecordAnima;
	}

	/** 录音时长 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
	/**录制**/
	public void recording() {
		// The file name is the current time in milliseconds, e.g. 1700000000000.wav, so successive
		// recordings do not collide.
		String savePath = UtilsSDCard.getExternalFilesDirMusic(mContext);
		/** 以时间戳命名录音文件 */
		String fileName = System.currentTimeMillis() + ".wav";

		extRecorder = UtilsRecordWav.getInstanse(true);
		File file = extRecorder.recordChat(savePath, fileName);
		// Kept so getAudioPath and palyAudioMedia can find the last recording.
		recordPath = file.getPath();
		isShowRecordAnima();
	}
	
    public void stopRecord(){
   	 extRecorder.stopRecord();
    }

	/**
	 * Only when the flag is set does it open the dialog, create the Handler on the calling
	 * thread's looper, and start the Timer; otherwise timer and timerTask stay null.
	 */
	private void isShowRecordAnima() {
		if (isShowRecordAnima) {
			
			initDialogAndStartRecord();
			
			volumeHandler = new ShowVolumeHandler();
			 long x = duration;
			 LogUtil.d(TAG, "录音时长==x is " + x);
			 timerTask = new TimerTask() {
				 // 每隔700ms更新一次视图
				 @Override
				 public void run() {
					 // Resets before sending, so the sent value never exceeds 3 and res[what]
					 // stays in bounds.
					 if(i>3) i=0;
					 volumeHandler.sendEmptyMessage(i);
					 i++;
				 }
				 };
			 timer = new Timer();
			 timer.schedule(timerTask, 0, 700);
		   }
			 
		}


	

	/**
	 * Timer and task are cancelled only under the same flag that created them. Nulling the static
	 * view makes late Handler messages do nothing.
	 */
	public void stopRec() {
		extRecorder.stopRecord();
		if(isShowRecordAnima){
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
		
		if (recordIndicator != null && recordIndicator.isShowing()) {
			recordIndicator.dismiss();
		}
		view = null;
	}

	public void playAudio(String audio_url) {
		
		LogUtil.d(TAG, "开始播放录音==audio_url is " + audio_url);
	    // The player is reused across calls and recreated only after stopPlayAudio has released
	    // it.
	    if(mPlayer == null){
	    	mPlayer = new MediaPlayer();
	    }
	   
		try {
				// reset returns a reused player to its idle state so setDataSource is accepted
				// again; prepare blocks until the source is ready.
				mPlayer.reset();
				mPlayer.setDataSource(audio_url); /*设置音频的路径*/
				mPlayer.prepare();
				mPlayer.start();
				isPlaying = true;
				if (mImg != null) { /*设置播放状态图标*/
					mImg.setImageResource(R.drawable.pause);
				}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void playAudioBySoundPool(String fileName){
		// A new pool is built on each call, with up to 10 simultaneous streams on the music
		// stream.
		SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
        final int soundId = soundPool.load(fileName, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				/** 
				 * 先要暂停 所有复用的音频 
				 */
				for(int id:streamList) {
					soundPool.stop(id);
				}
				// Left and right volume 1, priority 1, loop 0 (play once), rate 1.0.
				int streamID = soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
				if(!streamList.contains(streamID)) {
					streamList.add(streamID);
				}
			}
		});
	}

    /**
     * Runs palyAudioMedia off the main thread, since prepare blocks while loading the source.
     */
    private class AsyPlay extends AsyncTask<Void, Void, Void>{
    	String audio_url;
    	AsyPlay(String audio_url){
    		this.audio_url = audio_url;
    	}
		@Override
		protected Void doInBackground(Void... params) {
			palyAudioMedia(audio_url);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
    	
    }
	
	private void palyAudioMedia(String audio_url) {
		try {
			String url;
			// Only a non-empty URL starting with "http" is played directly; anything else falls
			// back to the last recorded file path.
			if(StringUtil.checkStr(audio_url) && audio_url.startsWith("http")) {
				url = audio_url;
			} else {
				url = getAudioPath();
			}
			if(StringUtil.checkStr(url)) {
				mPlayer.setDataSource(url);
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setLooping(false);
				isPlaying = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopPlayAudio() {
		if (mImg != null) {
			mImg.setImageResource(R.drawable.play);
		}
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			isPlaying = false;
			// The player is released and nulled, so the next playAudio builds a fresh one.
			mPlayer.release(); /*回收资源*/
			mPlayer = null;
		}
	}

	public String getAudioPath() {
		return recordPath;
	}

	/**
	 * Being static, it holds no reference to a MediaRecordUtil and reaches the view and frames
	 * only through the static fields.
	 */
	static class ShowVolumeHandler extends Handler {// Y 一个静态内部类
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			LogUtil.d(TAG, "更新录音视图==msg.what is " + msg.what);
			if (view != null) {
				view.setImageResource(res[what]);// 发送什么样的消息,更新什么样的动画
			}
		}
	}

	private void initDialogAndStartRecord() { /*设置动画*/
		startTime = System.currentTimeMillis();
		recordIndicator = new Dialog(mContext,
				R.style.like_toast_dialog_style);

		view = new ImageView(mContext);
		// First frame shown before the Timer's first tick replaces it with res[0].
		view.setImageResource(R.drawable.vm_sending_0);
		recordIndicator.setContentView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		recordIndicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (recordIndicator.isShowing()) {
					recordIndicator.dismiss();
				}
			}
		});
		
		recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
		recordIndicator.show();
	}
}
