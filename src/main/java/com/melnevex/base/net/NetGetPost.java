/*
 * Runs one GET or POST through NetHttpGetPost on a background thread. It hands the response text,
 * together with the caller's flag, to InterfacesNetGetPostResult on the UI thread. The flag lets
 * one listener tell several requests apart. Parameters arrive as an untyped array whose positions
 * carry the URL, params, headers, method and two optional booleans.
 */
package com.melnevex.base.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;

import java.util.Map;

/**
 * Get or Post
 */
public class NetGetPost extends AsyncTask<Object, Integer, String> {

    private Context context;
    private InterfacesNetGetPostResult interfacesUploadFile;
    private Object flag = "";

    public NetGetPost(Context context, InterfacesNetGetPostResult interfacesUploadFile, Object flag) {
        super();
        this.context = context;
        this.interfacesUploadFile = interfacesUploadFile;
        this.flag = flag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        interfacesUploadFile.onPreExecuteNetGetPostV2Result();
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = "";
        try {
            // The expected order is uri, param map, header map, method, then the optional
            // isPictureCompression and bodyIsJson. With fewer than four entries nothing is sent
            // and the result is empty.
            if (params.length >= 4) {
                String uri = (String) params[0];
                Map<String, Object> param = (Map<String, Object>) params[1];
                Map<String, String> headers = (Map<String, String>) params[2];
                String method = (String) params[3];

                boolean isPictureCompression = false;
                boolean bodyIsJson = false;
                // Each optional flag stays false when its entry is absent, null or not a Boolean.
                if (params.length >= 5 && params[4] != null) {
                    if (params[4] instanceof Boolean) {
                        isPictureCompression = (Boolean) params[4];
                    }
                }
                if (params.length >= 6 && params[5] != null) {
                    if (params[5] instanceof Boolean) {
                        bodyIsJson = (Boolean) params[5];
                    }
                }

                if (!TextUtils.isEmpty(method)) {
                    // The method match is exact and case-sensitive. Anything besides GET or POST,
                    // such as get, leaves the result empty.
                    if (method.equals("GET")) {
                        result = NetHttpGetPost.get(uri, param, headers);
                    } else if (method.equals("POST")) {
                        result = NetHttpGetPost.post(uri, param, headers, isPictureCompression, bodyIsJson, context);
                    }
                }
            }
        } catch (Exception e) {

        }

        // An element of the wrong type throws ClassCastException, which the empty catch absorbs,
        // so the listener receives an empty string.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        interfacesUploadFile.onProgressUpdateNetGetPostV2Result(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        interfacesUploadFile.onPostExecuteNetGetPostV2Result(result, flag);
    }
}
