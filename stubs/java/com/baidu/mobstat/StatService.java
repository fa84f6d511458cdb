// Stand-in for Baidu Mobile Stat (com.baidu.mobstat, analytics service that cannot be had): page
// visits are recorded in memory (start time, visit count, total time); nothing is sent.
package com.baidu.mobstat;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class StatService {

	private static final Map<String, Long> started = new HashMap<String, Long>();
	private static final Map<String, long[]> pages = new HashMap<String, long[]>();

	public static synchronized void onPageStart(Context context, String pageName) {
		started.put(pageName, System.currentTimeMillis());
	}

	public static synchronized void onPageEnd(Context context, String pageName) {
		Long start = started.remove(pageName);
		if (start == null) {
			return;
		}
		long[] stat = pages.get(pageName);
		if (stat == null) {
			stat = new long[2];
			pages.put(pageName, stat);
		}
		stat[0]++;
		stat[1] += System.currentTimeMillis() - start;
	}
}
