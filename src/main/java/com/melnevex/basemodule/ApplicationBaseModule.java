/*
 * Runs the base module's startup setup. The constructor replaces the shared host address and
 * removes any saved APK download address from shared preferences.
 */
package com.melnevex.basemodule;

import android.content.Context;

import com.melnevex.base.utils.UtilsSharedPreferences;

/**
 * 底层模块进入后，需要完成相关的初始化的操作和参数的保存，例如：设置测试环境或正式环境的地址
 */
public class ApplicationBaseModule {
    private Context context;

    public ApplicationBaseModule(Context context,String hostConfig) {
        this.context=context;
        // ConstService builds its URLs from HOST once, when that class is first loaded. This
        // assignment must run before then, or the default host is used.
        ConstHostConfig.HOST=hostConfig;
        //每次启动都清除保存的apk文件下载地址
        removeApkUrl();
    }

    private void removeApkUrl() {
        UtilsSharedPreferences.remove(context, ConstBaseModule.SHARED_PREFERENCES_DOWNLOAD_APK_URL);
    }
}
