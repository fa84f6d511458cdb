/*
 * Declares six playback callbacks: start, missing file, completion, error, end of work and
 * progress updates.
 */
package com.melnevex.base.interfaces;

public interface InterfacesRecordPlay {

    public abstract void onPreExecute();
    public abstract void onFileNull();
    public abstract void onPlayCompletion();
    public abstract void onPlayError();
    public abstract void onPostExecute();
    public abstract void onProgressUpdate(Integer value);
}
