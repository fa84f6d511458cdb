/*
 * Downloads a package file from the URL in the start intent, shows progress in a notification and
 * opens the package installer when it finishes. onStartCommand picks the target directory and file
 * name, then starts a DownloadFile task unless the shared isDownload flag says one is already
 * running. The task's UI-thread callbacks update one notification and clear the flag on success or
 * failure. On failure, tapping the notification sends a broadcast that BroadcaseDownload receives,
 * and it restarts the task with the last stored downloadURL.
 */
package com.melnevex.base.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melnevex.base.ConstBaseLibrary;
import com.melnevex.base.R;
import com.melnevex.base.utils.UtilsLog;
import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.base.utils.UtilsString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceUpgrade extends Service {

    /**
     * Intent extra key under which callers pass the URL to download.
     */
    public static final String DOWNLOAD_URL = "downloadURL";

    private String TAG = "ServiceUpgrade";

    /**
     * Overwritten with a package-prefixed action in onStartCommand before the receiver is
     * registered, so only this app's broadcast matches.
     */
    private String ACTION_DOWNLOAD_FILE = "com.broadcase.action.download.file";

    private String downloadURL;
    private File updateDir = null;
    private File updateFile = null;

    private BroadcaseDownload broadcaseDownload;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must be computed before the filter and any failure pending intents are built, or the
        // retry broadcast would not reach the receiver.
        ACTION_DOWNLOAD_FILE = this.getPackageName() + ".com.broadcase.action.download.file";
        UtilsLog.v(TAG, "##-->>Broadcase Action:" + ACTION_DOWNLOAD_FILE);

        // register the retry receiver only once per service instance
        if (broadcaseDownload == null) {
            broadcaseDownload = new BroadcaseDownload();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOWNLOAD_FILE);
            this.registerReceiver(broadcaseDownload, intentFilter);
        }

        // A null intent arrives when the system restarts the service, and then nothing is
        // downloaded.
        if (intent != null) {
            downloadURL = intent.getStringExtra(DOWNLOAD_URL);
            if (!UtilsString.isEmpty(downloadURL)) {
                if (UtilsSDCard.hasSDcard()) {
                    updateDir = new File(UtilsSDCard.getExternalFilesDirDownloads(this));
                } else {
                    updateDir = this.getFilesDir();
                }

                String apkName = "";
                if (downloadURL.contains("/")) {
                    String[] downloadUrls = downloadURL.split("/");
                    apkName = downloadUrls[downloadUrls.length - 1];
                }

                if (UtilsString.isEmpty(apkName)) {
                    apkName = "app.apk";
                }
                updateFile = new File(updateDir.getPath(), apkName);
                // Repeated start commands while a task runs update the target fields but do not
                // launch a second task.
                if (!isDownload) {
                    isDownload = true;
                    new DownloadFile(this).execute(downloadURL);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcaseDownload);
    }

    /**
     * Read and written by onStartCommand, the task's UI-thread callbacks and onReceive, all on the
     * main thread.
     */
    private boolean isDownload = false;

    private class DownloadFile extends AsyncTask<String, Integer, Long> {
        private Context context;
        private UtilsSDCard sDcardUtil;

        /**
         * A fixed id makes every update, including after a retry, replace the same notification.
         */
        private int notifyId = 102;
        private int progress = 0;

        private NotificationCompat.Builder mBuilder;
        public NotificationManager mNotificationManager;

        /**
         * Posts the initial ongoing 0% notification as soon as the task is constructed, before
         * execute runs.
         */
        public DownloadFile(Context context) {
            this.context = context;
            sDcardUtil = new UtilsSDCard();

            mNotificationManager = (NotificationManager) ServiceUpgrade.this.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(), 0))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                    .setSmallIcon(ConstBaseLibrary.icLauncher);
            mBuilder.setContentTitle(ServiceUpgrade.this.getString(R.string.download_start_title));
            mBuilder.setContentText(ServiceUpgrade.this.getString(R.string.download_ing_message) + "0%");
            mBuilder.setTicker(ServiceUpgrade.this.getString(R.string.download_start_title));
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // Returned as the task result; 0 means failure to onPostExecute.
            long downloadSize = 0;
            try {
                // Creates the directory and an empty file before connecting, so isFileComplete
                // always has a file to check.
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                URL url = null;
                HttpURLConnection httpConnection = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    url = new URL(params[0]);
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

                    if (downloadSize > 0) {
                        httpConnection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
                    }

                    httpConnection.setConnectTimeout(30000);
                    httpConnection.setReadTimeout(30000);

                    // If the existing file already matches the reported length, nothing is read
                    // and that length counts as success.
                    int updateTotalSize = httpConnection.getContentLength();
                    if (sDcardUtil.isFileComplete(updateFile, updateTotalSize)) {
                        downloadSize = updateTotalSize;
                    } else {
                        // Only a 404 is rejected here; other error statuses reach getInputStream,
                        // which throws for them and lands in the outer catch.
                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            throw new Exception("fail!");
                        }
                        is = httpConnection.getInputStream();
                        // Passing false truncates any partial file, so every run writes from the
                        // first byte.
                        fos = new FileOutputStream(updateFile, false);
                        byte[] buffer = new byte[4096];
                        int readsize;
                        long value = 0;
                        int index = 0;
                        while ((readsize = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, readsize);
                            downloadSize += readsize; // 把新下载的流文件长度加到下载丁长度中来
                            // E.g. a 2,000,000-byte file after 30,000 bytes gives value 1. index
                            // grows by at most one per chunk, so the displayed percent can trail
                            // value and catch up on later chunks. A length of -1 keeps value
                            // negative and publishes nothing. A length of 0 makes this division
                            // throw, which is reported as failure.
                            value = (downloadSize * 100) / updateTotalSize;
                            if (value > index) {
                                index++;
                                UtilsLog.v(TAG, "##-->>value:" + value);
                                publishProgress(index);
                            }
                        }
                    }
                } finally {
                    // Runs on success and on exception, releasing the connection and both streams
                    // before the result is returned.
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                // The -1 sentinel switches the notification to its failure state. Resetting
                // downloadSize makes onPostExecute take its failure branch as well.
                publishProgress(-1);
                downloadSize = 0;
            }
            return downloadSize;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The failure notification's tap intent broadcasts ACTION_DOWNLOAD_FILE for
            // BroadcaseDownload to retry. FLAG_CANCEL_CURRENT replaces any earlier pending intent
            // with request code 0.
            if (values[0] == -1) {
                ServiceUpgrade.this.isDownload = false;

                Intent intent = new Intent();
                intent.setAction(ACTION_DOWNLOAD_FILE);
                PendingIntent intent1 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(intent1);
                mBuilder.setContentTitle(ServiceUpgrade.this.getString(R.string.download_fail_title));
                mBuilder.setContentText(ServiceUpgrade.this.getString(R.string.download_fail_message));
                mBuilder.setProgress(100, 0, false);
            } else {
                // Re-asserted on each progress step so a running task keeps blocking duplicate
                // starts.
                ServiceUpgrade.this.isDownload = true;

                mBuilder.setContentTitle(ServiceUpgrade.this.getString(R.string.download_ing_title));
                mBuilder.setContentText(ServiceUpgrade.this.getString(R.string.download_ing_message) + values[0] + "%");
                mBuilder.setProgress(100, values[0], false);
            }
            mNotificationManager.notify(notifyId, mBuilder.build());
        }


        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            // On success the flag is cleared, and a view intent with the package-archive type is
            // attached to the notification and also started at once.
            if (result > 0) {
                ServiceUpgrade.this.isDownload = false;

                Uri uri = Uri.fromFile(updateFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Needed because the context is the service, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent intent1 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(intent1);
                mBuilder.setContentTitle(ServiceUpgrade.this.getString(R.string.download_success_title));
                mBuilder.setContentText(ServiceUpgrade.this.getString(R.string.download_success_message));
                mBuilder.setProgress(100, 100, false);
                context.startActivity(intent);
            } else {
                // Same failure state as the -1 progress path, so a tap on the notification
                // retries.
                ServiceUpgrade.this.isDownload = false;

                Intent intent = new Intent();
                intent.setAction(ACTION_DOWNLOAD_FILE);
                PendingIntent intent1 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(intent1);
                mBuilder.setContentTitle(ServiceUpgrade.this.getString(R.string.download_fail_title));
                mBuilder.setContentText(ServiceUpgrade.this.getString(R.string.download_fail_message));
                mBuilder.setProgress(100, 0, false);
            }
            // The notification stays ongoing, since setOngoing(true) is never reset.
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

    /**
     * Receives the retry broadcast sent from a failed download's notification.
     */
    private class BroadcaseDownload extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UtilsString.equals(action, ACTION_DOWNLOAD_FILE)) {
                if (!isDownload) {
                    isDownload = true;
                    // Restarts with the most recently stored URL and target file, only when no
                    // task is running.
                    new DownloadFile(context).execute(downloadURL);
                }
            }
        }
    }
}
