package com.melraro.base.utils;

import com.melnevex.base.ConstBaseLibrary;

public class EnvUtil {

	/** Name of the running environment: "" in production, "debug" while logging is on. */
	public static String getEnv() {
		return ConstBaseLibrary.isShowLog ? "debug" : "";
	}
}
