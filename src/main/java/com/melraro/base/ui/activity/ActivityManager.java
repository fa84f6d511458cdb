package com.melraro.base.ui.activity;

/**
 * App-wide activity manager, one instance held by MyApplication.
 */
public class ActivityManager {
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getActivityManagerInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}
}
