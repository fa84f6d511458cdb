// Stand-in for ShareSDK (cn.sharesdk.framework, social sharing service that cannot be had): no
// vendor service; sharing goes through Android's own share intent (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up: there is no vendor service. */
	public static void initSDK(Context context) {
	}
}
