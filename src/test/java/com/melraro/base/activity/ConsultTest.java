package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.melraro.base.AppTest;
import com.melraro.base.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the consultation tests (orders, bookings, payment): dialogs, list rows, server rows. */
public abstract class ConsultTest extends AppTest {

	/** the consultation menu, opened from the main screen that login opens */
	protected ConsultationScreen menu(String mobile) throws Exception {
		Activity main = login(mobile, "123456");
		click(main, R.id.main_tv_consultation);
		return next(main, ConsultationScreen.class);
	}

	/** the back key on a screen that from opened for a result, which from then gets */
	protected static void back(Activity from, Activity screen) {
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** taps OK on the two-button confirm that is showing */
	protected static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		d.findViewById(R.id.base_dialog_confirm_bt_right).performClick();
	}

	/** the message of the one-button alert that is showing, after tapping its button */
	protected static String alertOk() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no alert", d != null && d.isShowing());
		String text = ((TextView) d.findViewById(R.id.confirm_message)).getText().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	/** the row views of a list (headers left out) */
	protected static View row(ListView list, int index) {
		int pos = index + list.getHeaderViewsCount();
		return list.getAdapter().getView(pos, null, list);
	}

	protected static String rowText(ListView list, int index, int id) {
		return ((TextView) row(list, index).findViewById(id)).getText().toString();
	}

	protected static void clickRow(ListView list, int index) {
		int pos = index + list.getHeaderViewsCount();
		list.performItemClick(row(list, index), pos, list.getAdapter().getItemId(pos));
	}

	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		assertNotNull("no view " + id, v);
		return v.getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** taps the button of the latest dialog whose text is text */
	protected static void clickText(String text) {
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no button " + text, b);
		b.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** the case picker that from opened: picks its row index and hands the result back to from */
	protected static void pickCase(Activity from, int index) throws Exception {
		Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
		ActivityCaseList picker = next(from, ActivityCaseList.class);
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.pull_listview)).getRefreshableView();
		await(() -> rows(list) > index);
		clickRow(list, index);
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** a row of the server's state */
	protected JSONObject row(String table, String field, String value) {
		synchronized (server) {
			return server.find(table, field, value);
		}
	}

	protected String field(String table, String id, String field) {
		return row(table, table.substring(0, table.length() - 1) + "_id", id).optString(field);
	}
}
