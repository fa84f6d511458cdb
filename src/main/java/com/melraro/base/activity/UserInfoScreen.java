package com.melraro.base.activity;

/**
 * Profile completion after login or registration; the patient screen does the work.
 */
public class UserInfoScreen extends com.melraro.patients.activity.UserInfoScreen {

	/** LoginScreen starts this screen for result 0 and closes on RESULT_OK once the profile is saved. */
	@Override
	protected void doSuccess(Object obj) {
		setResult(RESULT_OK);
		super.doSuccess(obj);
	}
}
