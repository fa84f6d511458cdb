/*
 * Holds library-wide static settings, which ApplicationBaseLibrary's constructor writes, plus
 * helpers that apply the library's paired enter and exit animations to an activity.
 */
package com.melnevex.base;

import android.app.Activity;

public class ConstBaseLibrary {

    /**
     * Stays false until ApplicationBaseLibrary's constructor sets it.
     */
    public static boolean isShowLog = false;

    public static int icLauncher = 0;



    // ==========一些常用的方法 ===========


    /**
     * 切换动画
     */
    public static void overridePendingTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    public static void overridePendingTransitionFinish(Activity activity) {
        activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}
