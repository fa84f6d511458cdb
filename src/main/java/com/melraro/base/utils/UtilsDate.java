package com.melraro.base.utils;

import android.content.Context;

/**
 * The app's date helper: the same as com.melnevex.base.utils.UtilsDate.
 */
public class UtilsDate extends com.melnevex.base.utils.UtilsDate {

	public UtilsDate(Context context) {
		super(context);
	}
}
