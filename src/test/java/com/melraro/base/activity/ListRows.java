package com.melraro.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/** What a user sees and taps in a list: its rows (without a pull header and load footer), a row, the load footer. */
public final class ListRows {
	private ListRows() {
	}

	static int rows(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** the row item at a list position (a CustomerListView's rows start at 1, after its header) */
	static Object item(ListView lv, int position) {
		return lv.getAdapter().getItem(position);
	}

	static void clickRow(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
	}

	/** the load-more footer of a CustomerListView, when it shows */
	static boolean footerShown(ListView lv) {
		return footer(lv).getVisibility() == View.VISIBLE;
	}

	public static void loadMore(ListView lv) {
		footer(lv).performClick();
	}

	private static View footer(ListView lv) {
		Adapter a = lv.getAdapter();
		return ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
	}
}
