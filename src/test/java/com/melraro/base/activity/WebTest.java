/*
 * Drives ActivityWeb under Robolectric and checks both the page it loads and what each kind of
 * link does. A test reads the loaded URL, the WebViewClient and the registered JavaScript object
 * from the WebView's shadow. It then calls shouldOverrideUrlLoading by hand and reads the intents
 * the activity started. Page-side calls to the bridge go through fromPage, which finishes them
 * before the next assertion. The first test opens a patient's page with the bar and history back;
 * the second opens a doctor's page without them.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.model.WebViewToJS;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * ActivityWeb as the system messages open it. Robolectric's WebView runs no script: the page's calls to its
 * "melnevex" object are made on that object from a thread of their own, as the JavaBridge would.
 */
public class WebTest extends AppTest {

	/**
	 * Puts the URL under ActivityWeb.WEB_URL and starts the activity through the inherited launch
	 * helper, so the test gets the created activity.
	 */
	static ActivityWeb open(android.content.Context c, String url) {
		return launch(ActivityWeb.class, new Intent(c, ActivityWeb.class).putExtra(ActivityWeb.WEB_URL, url));
	}

	static WebView webView(ActivityWeb web) {
		return (WebView) web.findViewById(R.id.url_web_view);
	}

	static WebViewToJS bridge(ActivityWeb web) {
		// Looks up the object the activity registered under "melnevex". Robolectric returns null
		// when nothing is registered under that name, which the test relies on for the page of
		// another site.
		return (WebViewToJS) shadowOf(webView(web)).getJavascriptInterface("melnevex");
	}

	/**
	 * Joining the thread means every bridge call has returned before the caller goes on. Work
	 * those calls hand to the UI thread can still land later, so some results are awaited rather
	 * than asserted.
	 */
	static void fromPage(Runnable script) throws InterruptedException {
		Thread t = new Thread(script, "JavaBridge");
		t.start();
		t.join();
	}

	@Test
	public void pageBridgeLinksAndBack() throws Exception {
		login("13800000002", "123456");
		String page = server.url() + "/help/";
		ActivityWeb web = open(app, page);
		WebView wv = webView(web);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		View share = web.findViewById(R.id.navigate_bar_save);
		// The share button starts hidden; only a page that calls setShare makes it visible.
		assertEquals(View.GONE, share.getVisibility());

		WebViewToJS js = bridge(web);
		fromPage(() -> {
			js.setTitleJs("Help center");
			js.setShare("Help center", "How to find a doctor.", page, server.fileUrl("avatar-doctor.png"));
		});
		// Robolectric loads nothing, so the finished-page callback is fired by hand to let the
		// activity apply the title the page set.
		client.onPageFinished(wv, page);
		assertEquals("Help center", ((TextView) web.findViewById(R.id.navigate_bar_title)).getText().toString());
		// The share button's visibility changes after the bridge call returns, so the test polls
		// for it.
		await(() -> share.getVisibility() == View.VISIBLE);
		assertEquals(web.getString(R.string.share), ((TextView) share).getText().toString());

		// True means the client handled the tel: link itself, by starting a dial intent, instead
		// of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(wv, "tel:4000000000"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		client.shouldOverrideUrlLoading(wv, "mailto:help@service.example");
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

		client.shouldOverrideUrlLoading(wv, "melnevex://consultation/2001");
		Intent doctor = shadowOf(web).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2001", doctor.getStringExtra("doctorId"));
		client.shouldOverrideUrlLoading(wv, "melnevex://group/1");
		// The group screen is started only after some asynchronous work, hence the wait before
		// reading the intent.
		await(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent chat = shadowOf(web).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("groupId"));
		client.shouldOverrideUrlLoading(wv, "melnevex://group/2");
		// both start lists keep what was started: wait for the newest to be the information screen
		await(() -> shadowOf(web).peekNextStartedActivityForResult() != null && ActivityGroupChatSettingInformation.class.getName()
				.equals(shadowOf(web).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		org.robolectric.shadows.ShadowActivity.IntentForResult info = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(ActivityGroupChatSettingInformation.class.getName(), info.intent.getComponent().getClassName());
		assertEquals("2", info.intent.getStringExtra("group_id"));
		// Returning RESULT_OK to the information screen's request makes the activity show the
		// application-sent toast.
		shadowOf(web).receiveResult(info.intent, android.app.Activity.RESULT_OK, new Intent());
		assertEquals(web.getString(R.string.group_chat_setting_information_appay_ok), toast());
		// Empties the plain started-activity list, so the next read returns the research intent
		// and not an intent left over from the group links.
		while (shadowOf(web).getNextStartedActivity() != null) {
			// the group information screen, started for its result
		}
		client.shouldOverrideUrlLoading(wv, "melnevex://ResearchRegistration/7");
		Intent study = shadowOf(web).getNextStartedActivity();
		assertEquals(ActivityConsultApply.class.getName(), study.getComponent().getClassName());
		assertEquals("7", study.getStringExtra("scientificResearchId"));

		// A help-site link ending in "?" is reloaded with client=patient appended for a patient
		// login: ".../help/manual?" becomes ".../help/manual?client=patient".
		client.shouldOverrideUrlLoading(wv, server.url() + "/help/manual?");
		assertEquals(server.url() + "/help/manual?client=patient", shadowOf(wv).getLastLoadedUrl());
		assertSame(js, bridge(web));
		shadowOf(wv).pushEntryToHistory(page); // the history a real WebView keeps of the pages
		shadowOf(wv).pushEntryToHistory(shadowOf(wv).getLastLoadedUrl());
		// The manual page made no setShare call, so loading it hides the share button again.
		assertEquals(View.GONE, share.getVisibility());
		// a page of another site gets no bridge; back on the help site it has it again
		client.shouldOverrideUrlLoading(wv, "http://news.example/today");
		assertNull(bridge(web));
		shadowOf(wv).pushEntryToHistory(shadowOf(wv).getLastLoadedUrl());

		// With three pages in the history, back calls goBack exactly once and keeps the activity
		// open.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(web.isFinishing());
		assertSame(js, bridge(web));
		fromPage(js::close);
		// close from the page finishes the activity, but not synchronously.
		await(web::isFinishing);
	}

	/**
	 * As the doctor's statistics rows open it (no bar, no history back): without an app for a link, its toast;
	 * the doctor's app opens no patient page and tells pages it is the doctor.
	 */
	@Test
	public void noAppForLinkAndDoctorSide() throws Exception {
		asDoctor();
		ActivityWeb web = launch(ActivityWeb.class, new Intent(app, ActivityWeb.class).putExtra("webUrl", server.url().replace("http://", "") + "/help/")
				.putExtra(ActivityWeb.IS_SHOW_ACTION_BAR, false).putExtra(ActivityWeb.IS_NEED_WEB_VIEW_GO_BACK, false));
		assertFalse(web.getActionBar().isShowing());
		WebView wv = webView(web);
		assertEquals(server.url() + "/help/", shadowOf(wv).getLastLoadedUrl());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// With activity checking on, Robolectric throws ActivityNotFoundException when an implicit
		// intent resolves to no app. That is what makes the geo: and mailto: links below show
		// their "no app" toasts.
		shadowOf(app).checkActivities(true);
		client.shouldOverrideUrlLoading(wv, "geo:0,0?q=clinic");
		assertEquals(web.getString(R.string.label_about_geo_null), toast());
		client.shouldOverrideUrlLoading(wv, "mailto:help@service.example");
		assertEquals(web.getString(R.string.label_about_mail_null), toast());

		client.shouldOverrideUrlLoading(wv, "melnevex://consultation/2001");
		// A doctor login starts no screen for a consultation link.
		assertNull(shadowOf(web).getNextStartedActivity());
		client.shouldOverrideUrlLoading(wv, server.url() + "/help/manual?client=patient&x=1");
		// For a doctor, any client parameter is dropped and client=doctor is added last:
		// "?client=patient&x=1" becomes "?x=1&client=doctor".
		assertEquals(server.url() + "/help/manual?x=1&client=doctor", shadowOf(wv).getLastLoadedUrl());
		// With IS_NEED_WEB_VIEW_GO_BACK false, the top back button finishes the activity without
		// touching the WebView history.
		web.onClickTopBack(null);
		assertEquals(0, shadowOf(wv).getGoBackInvocations());
		assertTrue(web.isFinishing());
	}
}
