/*
 * Chooses between newer and older View and TextView calls by API level, so callers get the same
 * result on old and new devices.
 */
package com.melnevex.base.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class UtilsCompatible {
	private Context context;

	public UtilsCompatible(Context context) {
		super();
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void setBg(View view, int bg) {
		// setBackground exists from API 16; older devices load the same resource through
		// setBackgroundResource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(context.getResources().getDrawable(bg));
		} else {
			view.setBackgroundResource(bg);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setCompoundDrawables(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
		// From API 17, the relative call places start and end by layout direction, so start is on
		// the right in right-to-left layouts; older versions treat start as left. Both calls use
		// the drawables' existing bounds, so setBounds must be called first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setCompoundDrawablesRelative(start, top, end, bottom);
		} else {
			textView.setCompoundDrawables(start, top, end, bottom);
		}
	}
}
