/*
 * Callbacks that NetUploadFile calls before an upload, on each progress percentage, and with the
 * response and the file path.
 */
package com.melnevex.base.interfaces;

public interface InterfacesUploadFile {
    public abstract void onPreExecute_UploadFile();
    public abstract void onPostExecute_UploadFile(String result, String path);
    public abstract void onProgressUpdate_UploadFile(Integer value);
}
