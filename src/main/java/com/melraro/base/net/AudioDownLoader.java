/*
 * Downloads audio files on a pool of ten threads, saving each under the MD5 of its URL, and
 * reports the outcome to a listener through a Handler. taskCollection stops a URL from being
 * queued twice. Entries are never cleared when a download ends, so callers must call remove before
 * the same URL can load again.
 */
package com.melraro.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.utils.FileUtils;
import com.melraro.base.utils.HttpDownLoader;
import com.melraro.base.utils.LogUtil;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioDownLoader {
    private ExecutorService threadPool;
    private FileUtils fileUtils;
    private Hashtable<String, Integer> taskCollection;// 保存正在下载或等待下载的任务。
    private Context context;

    public AudioDownLoader(Context context) {
        this.context = context;
        taskCollection = new Hashtable<String, Integer>();
        // At most ten downloads run at once; further ones wait in the pool's queue.
        threadPool = Executors.newFixedThreadPool(10);
        fileUtils = new FileUtils(context);
    }

    public void loadAudio(final String audioUrl,
                          final AsyncImageLoaderListener listener) {

        // A repeated URL is ignored entirely, and its listener is never called.
        if (!taskCollection.containsKey(audioUrl)) {
            // The Handler binds to the calling thread's Looper, so loadAudio must be called on a
            // thread that has one, such as the main thread.
            final Handler handler = new ImageHandler(listener);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    LogUtil.e("AudioDownLoader", "##-->>Open runnable download audio:"
                            + audioUrl);
                    HttpDownLoader downLoader = new HttpDownLoader();
                    int ret = downLoader.downfile(context, audioUrl,
                            UtilsSDCard.MD5(audioUrl));
                    LogUtil.v("AudioDownLoader", "##-->>Download audio ret:" + ret);
                    Message msg = handler.obtainMessage();
                    // On failure, any file left under the hashed name is deleted.
                    if (ret == -1) {// 文件下载失败
                        msg.what = -1;
                        if (fileUtils.isFileExists(UtilsSDCard.MD5(audioUrl)))
                            fileUtils.deleteFile(UtilsSDCard.MD5(audioUrl));
                    } else {
                        msg.what = 0;
                    }
                    // The listener receives the URL with flag 0 on success or -1 on failure.
                    msg.obj = audioUrl;
                    handler.sendMessage(msg);
                }
            };

            // The key is stored before the task is submitted, so a second call made meanwhile is
            // already rejected.
            taskCollection.put(audioUrl, 0);
            threadPool.execute(runnable);
        }
    }

    static class ImageHandler extends Handler {
        private AsyncImageLoaderListener listener;

        public ImageHandler(AsyncImageLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the Handler's Looper thread, not the download thread.
            listener.onImageLoader((String) msg.obj, msg.what);
        }

    }

    public void remove(String url) {
        taskCollection.remove(url);

    }

    public interface AsyncImageLoaderListener {
        void onImageLoader(String url, int flag);
    }
}
