/*
 * Shows the consultation menu and turns taps on its four entries into navigation: onClick maps the
 * tapped view's id to a target screen and starts it with the shared transition animation.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;

public class ConsultationScreen extends BaseNavigateActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation);
	}
	
	/**
	 * Both the plus-sign and referral entries open ActivityListPlusSign; the book and order
	 * entries open their own list screens.
	 */
	public void onClick(View v) {
    	Intent intent = null;
		int viewId = v.getId();
		
    	if (viewId == R.id.consultation_layout_plus_sign) {
    		
    		intent = new Intent(this, ActivityListPlusSign.class);
    		
    	} else if (viewId == R.id.consultation_layout_referral) {
    		
    		intent = new Intent(this, ActivityListPlusSign.class);
    		
    	} else if (viewId == R.id.consultation_layout_book) {
			
			intent = new Intent(this, BookListScreen.class);
			
		} else if (viewId == R.id.consultation_layout_order) {
			
			intent = new Intent(this, OrderListScreen.class);
			
		}
    	
		// Any other view id leaves intent null, so taps on unmapped views do nothing.
		if(intent != null) {
			startActivity(intent);
			Const.overridePendingTransition(this);
		}
    }
}
