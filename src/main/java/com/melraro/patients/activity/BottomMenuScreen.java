package com.melraro.patients.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melraro.base.activity.ConsultationScreen;
import com.melraro.base.activity.base.BaseTabActivity;
import com.melraro.base.application.Const;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.patients.R;

/**
 * The patient's main tab host: the doctor finder (BookScreen) as its tab, with the clear-filters
 * action of its title bar, and the entries to consultations, cases and the profile.
 */
public class BottomMenuScreen extends BaseTabActivity {

	/** The hosted screen that the clear action resets. */
	public interface EventHandler {
		void doAction();
	}

	private EventHandler eventHandler;
	private TextView clearTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_menu);
		MyApplication.activitys.add(this);
		clearTextView = (TextView) findViewById(R.id.bottom_menu_tv_clear);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("book").setIndicator(getString(R.string.find_doctor))
				.setContent(new Intent(this, BookScreen.class)));
	}

	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	/** Shows the clear-filters action while a filter of the hosted screen is set. */
	public void setAllVisibility(int visibility) {
		clearTextView.setVisibility(visibility);
	}

	public void onClickClear(View view) {
		if (eventHandler != null) {
			eventHandler.doAction();
		}
	}

	public void onClickConsultation(View view) {
		startScreen(ConsultationScreen.class);
	}

	public void onClickMyCase(View view) {
		startScreen(MyCaseActivity.class);
	}

	public void onClickProfile(View view) {
		startScreen(UserInfoUpdateScreen.class);
	}

	private void startScreen(Class<?> cls) {
		startActivity(new Intent(this, cls));
		Const.overridePendingTransition(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activitys.remove(this);
	}
}
