// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare, social sharing service that cannot
// be had): lets the app change the content for the chosen target before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
