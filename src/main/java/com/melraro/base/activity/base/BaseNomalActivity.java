package com.melraro.base.activity.base;

import android.os.Bundle;
import android.view.Window;

/**
 * A BaseActivity screen without the action bar (for example a tab of the bottom menu).
 */
public class BaseNomalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
