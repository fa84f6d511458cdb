/*
 * Base activity that replaces the support action bar with a custom title layout and gives
 * subclasses a uniform way to configure it. onCreate installs the layout and caches its child
 * views in fields, so every protected setter below depends on onCreate having run first.
 * Subclasses show or hide bar controls, change the title, save text or refresh icon, and override
 * the empty click hooks. The top back button and the hardware back key share one exit path that
 * finishes the activity with a closing transition. The scan control starts a QR scanner activity
 * for a result.
 */
package com.melraro.base.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baozi.Zxing.ActivityScan;
import com.melraro.base.R;
import com.melraro.base.application.Const;
import com.melraro.base.utils.ScreenUtil;

public class BaseNavigateActivity extends BaseActivity {
	protected TextView titleTextView;
	protected TextView titleTextView2;
	private TextView saveTextView;
	private TextView scanTextView;
	private ImageView shutcutImageView;
	private ImageView personImageView;
	private ImageView backButton;
	private ImageView ordersButton;
	private ImageView booksButton;
	private ImageView saveEventButton;// 保存事件
	private ImageView barcodeButton;
	private ImageView navigate_add;// 加号

	private ImageView cancelButton;
	private ImageView navigate_bar_refresh;// 刷新按钮
	protected ImageView navigate_iv_red;

	/**
	 * Request code that onClickScan passes to startActivityForResult; a subclass reading the scan
	 * result in onActivityResult matches requestCode against this value, 0.
	 */
	private static final int QR_SCAN_REQUEST = 0;

	protected RadioButton navigate_bar_title_rb_1;// 头部左边的RadioButton
	protected RadioButton navigate_bar_title_rb_2;// 头部右边的RadioButton
	protected RadioGroup navigate_bar_title_rg_option;// 头部的RadioGroup

	protected TextView action_bar_right_tv;
	protected ImageView action_bar_right_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after super.onCreate because each findViewById call below looks up views
		// inside this custom bar layout, so they depend on it being installed first.
		getSupportActionBar().setCustomView(R.layout.navigate_bar_title);
		titleTextView = (TextView) findViewById(R.id.navigate_bar_title);
		titleTextView2 = (TextView) findViewById(R.id.navigate_bar_title_2);
		scanTextView = (TextView) findViewById(R.id.navigate_bar_scan);
		saveTextView = (TextView) findViewById(R.id.navigate_bar_save);
		shutcutImageView = (ImageView) findViewById(R.id.navigate_bar_shortcut);
		personImageView = (ImageView) findViewById(R.id.navigate_bar_person);
		navigate_bar_refresh = (ImageView) findViewById(R.id.navigate_bar_refresh);
		navigate_iv_red = (ImageView) findViewById(R.id.navigate_iv_red);

		backButton = (ImageView) findViewById(R.id.navigate_button_back);
		ordersButton = (ImageView) findViewById(R.id.navigate_button_orders);
		booksButton = (ImageView) findViewById(R.id.navigate_button_books);

		cancelButton = (ImageView) findViewById(R.id.navigate_button_cancel);
		saveEventButton = (ImageView) findViewById(R.id.navigate_save_event);
		barcodeButton = (ImageView) findViewById(R.id.navigate_save_barcode);
		navigate_add = (ImageView) findViewById(R.id.navigate_add);

		// The title starts as the activity label and is capped at half the screen width, so if
		// ScreenUtil.getWidth returns 1080 the title may grow to at most 540.
		titleTextView.setText(getTitle());
		titleTextView.setMaxWidth(ScreenUtil.getWidth(this) / 2);

		navigate_bar_title_rg_option = (RadioGroup) findViewById(R.id.navigate_bar_title_rg_option);
		navigate_bar_title_rb_1 = (RadioButton) findViewById(R.id.navigate_bar_title_rb_1);
		navigate_bar_title_rb_2 = (RadioButton) findViewById(R.id.navigate_bar_title_rb_2);

		action_bar_right_iv = (ImageView) findViewById(R.id.action_bar_right_iv);
		action_bar_right_tv = (TextView) findViewById(R.id.action_bar_right_tv);

	}

	/**
	 * The view argument is not read, which lets onKeyDown pass null; an override must therefore
	 * accept a null view.
	 */
	public void onClickTopBack(View view) {
		finish();
		Const.overridePendingTransitionFinish(this);
	}

	/**
	 * Each visibility setter follows this pattern: true makes the view VISIBLE, false makes it
	 * GONE so it takes no space and the other bar items close up. They use fields filled in
	 * onCreate, so call them only after super.onCreate.
	 */
	protected void setSaveBarcodeVisibility(boolean isVisibility) {
		if (isVisibility) {
			barcodeButton.setVisibility(View.VISIBLE);
		} else
			barcodeButton.setVisibility(View.GONE);

	}

	protected void setSaveEventVisibility(boolean isVisibility) {
		if (isVisibility) {
			saveEventButton.setVisibility(View.VISIBLE);
		} else
			saveEventButton.setVisibility(View.GONE);

	}

	protected void setCancelVisibility(boolean isVisibility) {
		if (isVisibility) {
			cancelButton.setVisibility(View.VISIBLE);
		} else
			cancelButton.setVisibility(View.GONE);

	}

	protected void setBackVisibility(boolean isVisibility) {
		if (isVisibility) {
			backButton.setVisibility(View.VISIBLE);
		} else
			backButton.setVisibility(View.GONE);

	}

	protected void setOrdersVisibility(boolean isVisibility) {
		if (isVisibility) {
			ordersButton.setVisibility(View.VISIBLE);
		} else
			ordersButton.setVisibility(View.GONE);

	}

	protected void setBooksVisibility(boolean isVisibility) {
		if (isVisibility) {
			booksButton.setVisibility(View.VISIBLE);
		} else
			booksButton.setVisibility(View.GONE);

	}

	protected void setScanVisibility(boolean isVisibility) {
		if (isVisibility) {
			scanTextView.setVisibility(View.VISIBLE);
		} else
			scanTextView.setVisibility(View.GONE);

	}

	protected void setSaveVisibility(boolean isVisibility) {
		if (isVisibility) {
			saveTextView.setVisibility(View.VISIBLE);
		} else
			saveTextView.setVisibility(View.GONE);

	}

	protected void setShortcutVisibility(boolean isVisibility) {
		if (isVisibility) {
			shutcutImageView.setVisibility(View.VISIBLE);
		} else
			shutcutImageView.setVisibility(View.GONE);
	}

	protected void setPersonVisibility(boolean isVisibility) {
		if (isVisibility) {
			personImageView.setVisibility(View.VISIBLE);
		} else
			personImageView.setVisibility(View.GONE);

	}

	/**
	 * Same show-or-GONE pattern as the other setters, applied to the refresh icon.
	 */
	protected void setRefreshVisibilety(boolean isVisibility) {
		if (isVisibility) {
			navigate_bar_refresh.setVisibility(View.VISIBLE);
		} else {
			navigate_bar_refresh.setVisibility(View.GONE);
		}
	}

	protected void setAddVisibility(boolean isVisibility) {
		if (isVisibility) {
			navigate_add.setVisibility(View.VISIBLE);
		} else {
			navigate_add.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes a string resource id and replaces the activity label that onCreate put in the title.
	 */
	protected void setTitleMy(int idString) {
		titleTextView.setText(getString(idString));
	}

	protected void setSaveTextView(int idString) {
		saveTextView.setText(getString(idString));
	}

	/**
	 * Swaps the refresh icon for a drawable resource, for example to show a different state.
	 */
	protected void setRefreshImage(int resId) {
		navigate_bar_refresh.setImageResource(resId);
	}

	/**
	 * Does nothing by default; a subclass overrides it to react to the save control.
	 */
	public void onClickSave(View view) {

	}

	/**
	 * Asks the scanner for QR mode through the SCAN_MODE extra and applies the opening transition
	 * from Const after the launch.
	 */
	public void onClickScan(View view) {
		Intent intent = new Intent(this, ActivityScan.class);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, QR_SCAN_REQUEST);
		Const.overridePendingTransition(this);
	}

	public void onClickShortcut(View view) {

	}

	public void onClickPerson(View view) {

	}

	/**
	 * The back key runs the same finish-and-transition path as the top back button and returns
	 * true, so the default back handling does not also run; every other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickTopBack(null);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
