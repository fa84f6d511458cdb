package com.melraro.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view shown as the recording animation (its drawable animates by itself).
 */
public class Record_Anima extends ImageView {

	public Record_Anima(Context context) {
		super(context);
	}

	public Record_Anima(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
