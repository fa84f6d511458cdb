/*
 * Holds a Context and uses it to launch an ACTION_VIEW intent for a URL string.
 */
package com.melnevex.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts common intents.
 */
public class UtilsStartIntent {
	private Context context;

	public UtilsStartIntent(Context context) {
		this.context = context;
	}

	/** opens the url in the browser */
	public void startOpenUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
