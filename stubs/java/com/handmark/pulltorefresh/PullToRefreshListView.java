// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh, not served by a registry): a
// ListView with the pull header and footer as its first and last rows (so list positions start at
// 1) and the empty view shown in its place when it has no rows.
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header.view.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
		footer.view.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
		refreshableView.addHeaderView(header.view, null, false);
		refreshableView.addFooterView(footer.view, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	/** Moves the view into this container and shows it while the list is empty. */
	public void setEmptyView(View emptyView) {
		ViewGroup parent = (ViewGroup) emptyView.getParent();
		if (parent != wrapper) {
			if (parent != null) {
				parent.removeView(emptyView);
			}
			wrapper.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
		}
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (refreshableView.getCount() <= 2) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		return refreshableView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = refreshableView.getCount();
		if (count <= 2) {
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() >= count - 1 && last != null
				&& last.getBottom() <= refreshableView.getHeight();
	}

	@Override
	protected void scrollToEnd() {
		refreshableView.setSelection(refreshableView.getCount() - 1);
	}
}
