package com.melraro.base;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A broadcast reaches its receivers as it was when sent, as on a device, where the system takes a
 * copy; Robolectric hands on the sender's own Intent, which the app may change and send again.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowSentBroadcast extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
