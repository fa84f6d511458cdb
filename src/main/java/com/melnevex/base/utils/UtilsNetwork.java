/*
 * Checks connectivity through ConnectivityManager and, when asked, tells the user the device is
 * offline. One static dialog is cached with a weak reference to the Context it was built for, and
 * it is rebuilt whenever a different Context is passed. The shared click listener only dismisses
 * that dialog.
 */
package com.melnevex.base.utils;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.melnevex.base.R;
import com.melnevex.base.utils.view.UtilsDialog;

/**
 * UtilsNetwork Tools (can view network connection status )
 *
 */
public class UtilsNetwork {
	/**
	 * One dialog is shared by all calls. It is rebuilt when a different Context is passed in,
	 * and otherwise reused.
	 */
	private static UtilsDialog utilsDialog;
	private static WeakReference<Context> dialogContext;
	
	private static View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != utilsDialog) {
				utilsDialog.dismiss();
			}
		}
	};

	/**
	 * Whether network connection
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager mag = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = mag.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// The first network found in the CONNECTED state returns true; any exception,
					// including one from a null context, gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * show network state of dialog
	 */
	public static boolean isNetworkAvailable(Context context, int type) {
		// The comparison is by identity, so the dialog is reused only for the very same Context
		// object; a cleared reference reads as null and forces a rebuild.
		if (null == utilsDialog || null == dialogContext || dialogContext.get() != context) {
			utilsDialog = new UtilsDialog(context);
			dialogContext = new WeakReference<Context>(context);
		}
		boolean state = isNetworkAvailable(context);
		if (!state) {
			String content = context.getString(R.string.network_error);
			// Type 0 shows a toast and type 1 a titled confirm dialog; any other type shows
			// nothing but still returns the state.
			switch (type) {
				case 0:
					utilsDialog.showToast(content);
					break;
				case 1:
					String title = context.getString(R.string.dialog_title);
					utilsDialog.showConfirm(title, content, listener);
					break;
			}
		}
		return state;
	}
}
