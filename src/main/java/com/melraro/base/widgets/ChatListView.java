package com.melraro.base.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Chat message list: pulling down past the top asks for older messages (OnRefreshListener), a
 * touch sends message 1 to the host handler, and reaching the bottom row sends message 0.
 */
public class ChatListView extends CustomerListView {
	private Handler mListViewHandler;

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmListViewHandler(Handler handler) {
		mListViewHandler = handler;
	}

	/** True when the newest message row is in view. */
	public boolean isBottom() {
		return getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mListViewHandler != null) {
			mListViewHandler.sendEmptyMessage(1);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListViewHandler != null && visibleItemCount > 0 && isBottom()) {
			mListViewHandler.sendEmptyMessage(0);
		}
	}
}
