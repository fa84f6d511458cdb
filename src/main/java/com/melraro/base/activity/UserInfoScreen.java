package com.melraro.base.activity;

/**
 * Profile completion after login or registration; the patient screen does the work.
 */
public class UserInfoScreen extends com.melraro.patients.activity.UserInfoScreen {
}
