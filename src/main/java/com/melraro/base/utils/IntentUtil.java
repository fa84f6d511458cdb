package com.melraro.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melraro.base.application.Const;

public class IntentUtil {

	/** Starts "to" with the extras; finishes "from" when finishCurrent is set. */
	public static void activityForward(Activity from, Class<?> to, Bundle extras, boolean finishCurrent) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivity(intent);
		Const.overridePendingTransition(from);
		if (finishCurrent) {
			from.finish();
		}
	}
}
