/*
 * Stores the context and copies the log flag and launcher icon id into ConstBaseLibrary's shared
 * static fields.
 */
package com.melnevex.base;

import android.content.Context;

public class ApplicationBaseLibrary {

    private Context context;

    public ApplicationBaseLibrary(Context context, boolean isShowLog,int icLauncher) {
        this.context = context;
        ConstBaseLibrary.isShowLog = isShowLog;
        ConstBaseLibrary.icLauncher = icLauncher;


    }
}
