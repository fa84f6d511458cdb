package com.melraro.base;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.img.download.GlobalFlag;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the medical-case tests: what a view or a list shows, tapping rows and dialogs, pulling a list. */
public abstract class CaseAppTest extends AppTest {
	@Before
	public void clearCaseFlags() {
		// statics of the app outlive a test in the same class loader
		GlobalFlag.needRefreshCaseList = false;
		GlobalFlag.cur_caseid = 0;
		GlobalFlag.cur_caseName = null;
	}

	/** the texts of the visible TextViews under v, joined by "|" */
	protected static String shown(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** what each data row of a list shows (header and footer rows left out) */
	protected static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			b.append('[').append(shown(list.getAdapter().getView(i, null, list))).append(']');
		}
		return b.toString();
	}

	/** the number of data rows of a list */
	protected static int size(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** taps a data row (0 = the first row below the headers) */
	protected static void tapRow(ListView list, int row) {
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** long-presses a data row */
	protected static void pressRow(ListView list, int row) {
		int p = row + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
	}

	/** taps a view of the dialog shown last */
	protected static void dialogClick(int id) {
		View v = ShadowDialog.getLatestDialog().findViewById(id);
		assertNotNull("no view " + id + " in the dialog", v);
		v.performClick();
	}

	/** the list scrolled to its end, as a finger would before pulling up */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** a finger dragged over v by dy pixels */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** the server's row of table whose field has that value (null when none) */
	protected JSONObject row(String table, String field, Object value) {
		return server.find(table, field, value);
	}
}
