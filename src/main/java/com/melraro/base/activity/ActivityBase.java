package com.melraro.base.activity;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.base.R;
import com.melraro.base.ui.activity.MyApplication;

/**
 * Static helpers shared by the screens: leaving the app and showing a toast.
 */
public class ActivityBase {

	/** Closes the registered screens and the given one, which leaves the app. */
	public static void ExitApp(Activity activity) {
		MyApplication.finishAllActivity();
		activity.finish();
	}

	public static void showToast(Context context, CharSequence text) {
		View view = LayoutInflater.from(context).inflate(R.layout.customer_toast, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_message);
		textView.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
