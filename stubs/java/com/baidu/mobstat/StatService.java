// Stand-in for Baidu Mobile Stat (com.baidu.mobstat, analytics service that cannot be had): page
// starts and ends are taken and nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
