/*
 * Shows a centred loading dialog from the progress_hud layout, with its message line hidden when
 * the message is empty; setMessage can fill that line later.
 */
package com.melraro.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melraro.base.R;

/**
 * Small centred progress dialog with a message line.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	public void setMessage(CharSequence message) {
		TextView text = (TextView) findViewById(R.id.message);
		// Only a non-empty message changes the line; an empty one leaves the earlier text and
		// visibility in place.
		if (text != null && !TextUtils.isEmpty(message)) {
			text.setVisibility(View.VISIBLE);
			text.setText(message);
		}
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.DialogLoading);
		dialog.setContentView(R.layout.progress_hud);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		if (TextUtils.isEmpty(message)) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		// A touch outside never dismisses it; back cancels only when cancelable is true, and that
		// calls cancelListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		return dialog;
	}
}
