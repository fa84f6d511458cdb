package com.melraro.base.model;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The object ActivityWeb exposes to its pages as "melnevex". Pages call
 * melnevex.setTitleJs(title), melnevex.setShare(title, content, shareUrl, headUrl) and
 * melnevex.close(). The calls arrive on the JavaBridge thread, so the screen is only told through
 * its handler: what 1 shows the share button, what 2 closes the screen.
 */
public class WebViewToJS {
	private Handler handler;
	private volatile String titleJs = "", title = "", content = "", shareUrl = "", hendUrl = "";

	public WebViewToJS(Context context, Handler handler) {
		this.handler = handler;
	}

	@JavascriptInterface
	public void setTitleJs(String titleJs) {
		this.titleJs = titleJs;
	}

	@JavascriptInterface
	public void setShare(String title, String content, String shareUrl, String hendUrl) {
		this.title = title;
		this.content = content;
		this.shareUrl = shareUrl;
		this.hendUrl = hendUrl;
		handler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	public void close() {
		handler.sendEmptyMessage(2);
	}

	public String getTitleJs() {
		return titleJs;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getHendUrl() {
		return hendUrl;
	}
}
