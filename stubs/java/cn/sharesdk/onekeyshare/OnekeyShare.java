// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare, social sharing service that cannot
// be had): a list dialog with the app's own entries (e.g. "copy") and "share", which hands the
// title and text to Android's ACTION_SEND chooser. Results go to the callback on the main thread.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** Name of the target that is Android's own share chooser. */
	public static final String SYSTEM = "SystemShare";
	private static final int ACTION_SHARE = 9;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private final List<String> labels = new ArrayList<String>();
	private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;
	private String notificationTitle;

	/**
	 * The icon is ignored in this stub, and the title is used only as the list dialog's fallback
	 * title. ShareSDK shows a notification while sharing.
	 */
	public void setNotification(int icon, String title) {
		notificationTitle = title;
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	/** Adds an entry of the app's own, run when chosen. */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		labels.add(label);
		listeners.add(ocListener);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Does nothing in this stub, unlike ShareSDK, where it shows the share page as a dialog.
	 */
	public void setDialogMode() {
	}

	public void setSilent(boolean silent) {
	}

	public void show(final Context context) {
		final List<String> items = new ArrayList<String>(labels);
		items.add("分享");
		final Platform platform = new Platform(SYSTEM);
		new AlertDialog.Builder(context).setTitle(params.getTitle() != null ? params.getTitle() : notificationTitle)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < listeners.size()) {
							listeners.get(which).onClick(new View(context));
						} else {
							share(context, platform);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(platform, ACTION_SHARE);
						}
					}
				}).show();
	}

	private void share(Context context, Platform platform) {
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (params.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		}
		send.putExtra(Intent.EXTRA_TEXT, params.getText() != null ? params.getText() : params.getUrl());
		Intent chooser = Intent.createChooser(send, params.getTitle());
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
			// onComplete is reported as soon as the chooser starts, not after the user has shared,
			// unlike ShareSDK, which reports the platform's result.
			if (callback != null) {
				callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(platform, ACTION_SHARE, e);
			}
		}
	}
}
