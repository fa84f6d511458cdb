/*
 * Callbacks that NetDownloadFile calls on the UI thread before, during and after a download.
 */
package com.melnevex.base.interfaces;

public interface InterfacesDownloadFile {
    public abstract void onPreExecute();
    public abstract void onPostExecute(Long result, String filePathName);
    public abstract void onProgressUpdate(Integer value);
}
