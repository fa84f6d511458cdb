package com.melraro.base.ui.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with a given theme that closes when touched outside its content.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}
}
