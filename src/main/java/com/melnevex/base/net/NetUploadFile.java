/*
 * Uploads one local file as a multipart/form-data POST with HttpURLConnection on a background
 * thread. Percent progress and the response go to InterfacesUploadFile on the UI thread.
 * doInBackground takes the URL and file path, records the path for onPostExecute, and calls
 * uploadFile. uploadFile writes the part header, the file bytes and the closing boundary by hand.
 * The result is the first line of the response body, or an empty string when the upload fails.
 */
package com.melnevex.base.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melnevex.base.interfaces.InterfacesUploadFile;
import com.melnevex.base.utils.UtilsLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传
 */
public class NetUploadFile extends AsyncTask<String, Integer, String> {

    private static final String TAG = "NetUploadFile";

    private InterfacesUploadFile interfacesUploadFile;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String filePathName;

    public NetUploadFile(Context context, InterfacesUploadFile interfacesUploadFile) {
        super();
        this.interfacesUploadFile = interfacesUploadFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        interfacesUploadFile.onPreExecute_UploadFile();
    }

    @Override
    protected String doInBackground(String... params) {
        String requeString = "";

        String url;
        // Needs at least two parameters, URL then path. With fewer, no upload happens, the result
        // is empty and the callback receives a null path.
        if (params.length > 1){
            url = params[0];
            filePathName = params[1];
            requeString = uploadFile(filePathName, url);
        }

        return requeString;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        interfacesUploadFile.onProgressUpdate_UploadFile(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        interfacesUploadFile.onPostExecute_UploadFile(result, filePathName);
    }

    private String uploadFile(String sourceFileUri, String url) {
        //换行
        String lineEnd = "\r\n";
        String twoHyphens = "--";

        UtilsLog.v(TAG, "##-->>Upload file url:" + url);
        UtilsLog.v(TAG, "##-->>Upload file path:" + sourceFileUri);

        HttpURLConnection httpConnection = null;
        DataOutputStream format = null;
        FileInputStream inputStream = null;
        InputStream responses = null;
        try {
            // The boundary in the Content-Type header and the delimiters written below must match
            // exactly. A delimiter line is two hyphens plus the boundary, and the last one ends
            // with two more hyphens.
            String matchingBoundary = "******";

            URL urlObj = new URL(url);
            httpConnection = (HttpURLConnection) urlObj.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            //请求url超时时间6秒
            httpConnection.setConnectTimeout(6 * 1000);
            httpConnection.setRequestProperty("Connection", "Keep-Alive");

            httpConnection.setRequestProperty("Charset", "UTF-8");

            httpConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + matchingBoundary);

            // Getting the output stream opens the connection, so every request property must be
            // set before this line.
            format = new DataOutputStream(httpConnection.getOutputStream());
            format.writeBytes(twoHyphens + matchingBoundary + lineEnd);
            // The form field is always named file, and the filename is the text after the last
            // slash. For example, /data/x/voice.amr gives voice.amr. A path with no slash is used
            // whole, because lastIndexOf returns -1.
            format.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1) + "\"" + lineEnd);
            // This blank line ends the part headers. No Content-Type is sent for the part.
            format.writeBytes(lineEnd);

            inputStream = new FileInputStream(sourceFileUri);

            // available gives the bytes readable without blocking, which for a FileInputStream is
            // normally the file's remaining size. It serves as the progress denominator.
            long total = inputStream.available();
            UtilsLog.v(TAG, "##-->>Upload file total:" + total);

            byte[] bufferOut = new byte[8192];
            int bytes = 0;
            int length = 0;
            while ((bytes = inputStream.read(bufferOut)) != -1) {
                format.write(bufferOut, 0, bytes);
                length += bytes;
                UtilsLog.v(TAG, "##-->>Upload file length:" + length);
                // The percent is computed in float, one update per read of up to 8192 bytes. For
                // example, 16384 of 65536 bytes gives 0.25 * 100 = 25.
                this.publishProgress((int) ((length / (float) total) * 100)); //更新进度
            }

            inputStream.close();
            // The CRLF ends the file data before the closing delimiter, which marks the end of the
            // whole body.
            format.writeBytes(lineEnd);
            format.writeBytes(twoHyphens + matchingBoundary + twoHyphens + lineEnd);
            format.flush();

            // Reading the response completes the request. An error status makes getInputStream
            // throw, which lands in the catch and leads to an empty string.
            responses = httpConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(responses, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            // Only the first line of the reply is kept. For an empty body readLine returns null,
            // and that null is returned as is.
            String reque = bufferedReader.readLine();

            format.close();
            responses.close();

            if (!TextUtils.isEmpty(reque)) {
                UtilsLog.v(TAG, "##-->>Upload file result:" + reque);
            }

            return reque;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // These closes cover exits by exception. On success they close already-closed streams
            // a second time, and closeQuietly ignores any IOException from that.
            closeQuietly(inputStream);
            closeQuietly(format);
            closeQuietly(responses);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * Closes the stream when it is non-null and ignores an IOException, so a failed close cannot
     * stop the remaining cleanup.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
