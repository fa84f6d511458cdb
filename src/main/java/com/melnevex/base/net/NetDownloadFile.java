/*
 * Downloads a URL to a file on a background thread and reports progress and the result through
 * InterfacesDownloadFile on the UI thread. The constructor takes the default folder from
 * UtilsSDCard. doInBackground names the file by UtilsSDCard.MD5 of the URL. It skips the transfer
 * when sDcardUtil.isFileComplete returns true for the expected length, and otherwise streams the
 * body into the file. filePathName is set in the background and read back in onPostExecute, so one
 * instance serves one execute call, as AsyncTask requires.
 */
package com.melnevex.base.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melnevex.base.interfaces.InterfacesDownloadFile;
import com.melnevex.base.utils.UtilsSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetDownloadFile extends AsyncTask<String, Integer, Long> {

    private InterfacesDownloadFile interfacesDownloadFile;
    private UtilsSDCard sDcardUtil;

    private String path;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String filePathName;

    public NetDownloadFile(Context context, InterfacesDownloadFile interfacesDownloadFile) {
        super();
        this.interfacesDownloadFile = interfacesDownloadFile;

        sDcardUtil = new UtilsSDCard();
        // This is the default save folder. It is joined to the file name with no separator added,
        // so it must end with one for the file to land inside it.
        path = UtilsSDCard.getExternalFilesDirMusic(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        interfacesDownloadFile.onPreExecute();
    }

    @Override
    protected Long doInBackground(String... params) {
        Long downloadSize = 0l;
        try {
            String urlString;
            String savePath;

            // params[0] is the URL. An optional non-empty params[1] replaces the default folder
            // and, like the default, must end with a separator.
            urlString = params[0];
            //如果没有传存储路径，存到指定目录里
            savePath = path;
            if (params.length > 1){
                String path = params[1];
                if (!TextUtils.isEmpty(path)){
                    savePath = path;
                }
            }

            // The same URL always maps to the same file name, which lets a later call find the
            // file an earlier call wrote.
            String fileName = UtilsSDCard.MD5(urlString);//获取文件名
            filePathName = savePath + fileName;

            File filePath = new File(savePath);
            File file = new File(filePathName);
            // Creates missing folders and an empty file. Any exception here is caught below and
            // reported as a failure.
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            long currentSize = 0;
            long updateTotalSize = 0;
            int downloadCount = 0;

            HttpURLConnection httpConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                URL url = new URL(urlString);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent",
                        "PacificHttpClient");
                if (currentSize > 0) {
                    httpConnection.setRequestProperty("RANGE", "bytes="
                            + currentSize + "-");
                }
                // The timeouts are 10 s to connect and 20 s between reads. When one expires it
                // throws, and control ends in the failure path.
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                // getContentLength returns -1 when the server sends no length. The bytes are then
                // still written, but no percentage is published.
                updateTotalSize = httpConnection.getContentLength();
                if (sDcardUtil.isFileComplete(filePathName, (int) updateTotalSize)) {
                    // The stored file is kept and its size is reported as the content length,
                    // without reading the body.
                    downloadSize = updateTotalSize;
                } else {
                    // Only a 404 is turned into an error here. Other error statuses make
                    // getInputStream throw, which also reaches the failure path.
                    if (httpConnection.getResponseCode() == 404) {
                        throw new Exception("fail!");
                    }

                    is = httpConnection.getInputStream();

                    // With append set to false the file is truncated, so an incomplete earlier
                    // download is rewritten from the start.
                    fos = new FileOutputStream(filePathName, false);
                    byte[] buffer = new byte[4096];
                    int resize = 0;
                    while ((resize = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, resize);
                        currentSize += resize;

                        // When the length is known, the first chunk always publishes. After that
                        // a chunk publishes only when its percent minus 1 exceeds the publish
                        // count, and each publish raises the count by 1. For example, the first
                        // chunk sets the count to 1, and the next publish needs at least 3%.
                        if (updateTotalSize > 0 && ((downloadCount == 0)
                                || (int) (currentSize * 100 / updateTotalSize) - 1 > downloadCount)) {
                            downloadCount += 1;

                            // The percent uses long math before the cast. For example, 51200 of
                            // 204800 bytes gives 5120000 / 204800 = 25.
                            this.publishProgress((int) (currentSize * 100 / updateTotalSize));
                        }

                    }

                    // The result is the number of bytes written in this call.
                    downloadSize = currentSize;
                }
            } finally {
                // The finally block runs on success and on failure. A close that throws still
                // reaches the outer catch.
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
            // Any exception publishes -1 as the failure signal and returns 0, so the listener
            // receives a result of zero.
            this.publishProgress(-1);
            downloadSize = 0l;
        }

        return downloadSize;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Runs on the UI thread. filePathName is null if the failure came before it was built, for
        // example when params is empty.
        interfacesDownloadFile.onPostExecute(result, filePathName);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The -1 failure signal reaches the callback as 0. The failure itself shows up as a result
        // of 0 in onPostExecute.
        int value = values[0];
        //-1 表示下载失败
        if (value == -1) {
            value = 0;
        }

        interfacesDownloadFile.onProgressUpdate(value);
    }

}
