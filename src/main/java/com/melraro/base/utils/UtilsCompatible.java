package com.melraro.base.utils;

import android.content.Context;

/**
 * The app's view compatibility helper: the same as com.melnevex.base.utils.view.UtilsCompatible.
 */
public class UtilsCompatible extends com.melnevex.base.utils.view.UtilsCompatible {

	public UtilsCompatible(Context context) {
		super(context);
	}
}
