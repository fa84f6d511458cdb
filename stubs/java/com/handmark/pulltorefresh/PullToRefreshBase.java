// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh, not served by a registry): a
// container around a scrollable view; pulling it down at its top or up at its end past a threshold
// shows the state in a header/footer and calls the refresh listener until onRefreshComplete().
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Unlike Android-PullToRefresh, this stub's Mode has no MANUAL_REFRESH_ONLY value.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The texts of a header or footer. */
	public class LoadingLayout {
		final TextView view;
		private CharSequence lastUpdated;

		LoadingLayout(Context context) {
			view = new TextView(context);
			view.setGravity(android.view.Gravity.CENTER);
			view.setTextSize(14);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
		}

		void show(String state, int height) {
			view.setText(lastUpdated == null ? state : state + "\n" + lastUpdated);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.height != height) {
				lp.height = height;
				view.setLayoutParams(lp);
			}
		}
	}

	private static final String PULL = "下拉刷新", PULL_UP = "上拉加载更多", RELEASE = "松开刷新",
			REFRESHING = "正在加载...";

	protected final T refreshableView;
	protected final FrameLayout wrapper;
	protected final LoadingLayout header;
	protected final LoadingLayout footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	/** 1 pulling from the start, -1 from the end, 0 none. */
	private int pulling;
	private final int touchSlop;
	private final int threshold;
	private final int refreshHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * density);
		refreshHeight = (int) (50 * density);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		wrapper = new FrameLayout(context);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(-1, -1));
		addView(wrapper, new LinearLayout.LayoutParams(-1, -1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Returns only the header, so a last-updated label set through it shows only when pulling from
	 * the start. In Android-PullToRefresh this proxy reaches both the header and the footer.
	 */
	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header as refreshing and, when asked, calls the pull-down listener. */
	public void setRefreshing(boolean callListener) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.show(REFRESHING, refreshHeight);
		if (callListener && listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	/**
	 * This stub resets the header, the footer and the pull state even when no refresh is running;
	 * the library does nothing in that case.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		header.show("", 0);
		footer.show("", 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				pulling = -1;
			}
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == 0 || refreshing) {
			return false;
		}
		int distance = (int) Math.max(0, (ev.getY() - downY) * pulling) / 2;
		LoadingLayout layout = pulling > 0 ? header : footer;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(distance >= threshold ? RELEASE : (pulling > 0 ? PULL : PULL_UP), distance);
			if (pulling < 0) {
				scrollToEnd();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (distance >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				layout.show(REFRESHING, refreshHeight);
				if (listener != null) {
					if (pulling > 0) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				layout.show("", 0);
				pulling = 0;
			}
			return true;
		}
		return true;
	}

	/** Keeps the footer in sight while it grows. */
	protected void scrollToEnd() {
	}
}
