/*
 * Callbacks that NetGetPost calls before its request, on progress, and with the response text and
 * the caller's flag.
 */
package com.melnevex.base.interfaces;

public interface InterfacesNetGetPostResult {
    public abstract void onPreExecuteNetGetPostV2Result();
    public abstract void onPostExecuteNetGetPostV2Result(String result, Object what);
    public abstract void onProgressUpdateNetGetPostV2Result(Integer value);
}
