/*
 * Runs a pull-to-refresh header and a "load more" footer on a ListView. Touch moves drive a state
 * machine through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing the
 * header's top padding, and a release past the header height calls OnRefreshListener. The footer
 * is hidden until setFooterVisibility shows it. It calls OnLoadListener when tapped or when
 * scrolling stops at the last row. Both wait for onRefreshComplete, which resets the state, the
 * header and the footer; isLoading and REFRESHING keep a load from starting while another load or
 * a refresh runs.
 */
package com.melraro.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melraro.base.R;

/**
 * ListView with a pull-down-to-refresh header (always the one header row, so item positions are
 * shifted by one) and a "load more" footer that fires OnLoadListener when shown and reached or
 * tapped.
 */
public class CustomerListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states; only REFRESHING keeps the header open, and it makes touches skip the pull
	 * logic and blocks loads.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/**
	 * Finger travel is divided by this, so the header follows at a third of the drag: 300 px of
	 * drag gives dy 100.
	 */
	private static final int RATIO = 3;

	private LinearLayout headView, footContent;
	private TextView headTip, footTip;
	private ProgressBar headProgress, footProgress;
	/**
	 * Measured once in init; a top padding of -headHeight hides the header fully.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * Set when a drag gets its start point while the header row is first visible; cleared on up or
	 * cancel.
	 */
	private boolean isRecored;
	private int startY;
	private boolean isLoading;
	/**
	 * Last visible position and item count from the latest onScroll, read when scrolling comes to
	 * rest.
	 */
	private int lastVisible, totalCount;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public CustomerListView(Context context) {
		super(context);
		init(context);
	}

	public CustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headTip = new TextView(context);
		headTip.setPadding(pad, pad, pad, pad);
		headView.addView(headProgress);
		headView.addView(headTip);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout, which
		// the negative padding needs.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);

		LinearLayout footView = new LinearLayout(context);
		footContent = new LinearLayout(context);
		footContent.setGravity(Gravity.CENTER);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footTip = new TextView(context);
		footTip.setPadding(pad, pad, pad, pad);
		footContent.addView(footProgress);
		footContent.addView(footTip);
		footView.addView(footContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		addFooterView(footView, null, false);
		// Only the footer content is hidden; the footer row itself stays in the list and still
		// counts in totalItemCount.
		setFooterVisibility(GONE);
		setOnScrollListener(this);
		// Starts closed in DONE with the pull-to-refresh text.
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** Ends a refresh or a load: hides the header and re-arms the footer. */
	public void onRefreshComplete() {
		state = DONE;
		isLoading = false;
		changeHeaderView();
		resetFooter();
	}

	public void setFooterVisibility(int visibility) {
		// Also clears isLoading, so a later startLoad is not blocked by an earlier load.
		isLoading = false;
		footContent.setVisibility(visibility);
		resetFooter();
	}

	private void resetFooter() {
		footProgress.setVisibility(GONE);
		footTip.setText(R.string.list_load_more);
	}

	private void startLoad() {
		// Does nothing while a load runs, with no listener, with the footer hidden, or during a
		// refresh.
		if (isLoading || loadListener == null || footContent.getVisibility() != VISIBLE || state == REFRESHING)
			return;
		isLoading = true;
		footProgress.setVisibility(VISIBLE);
		footTip.setText(R.string.list_loading);
		loadListener.onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// totalCount includes header and footer rows: 12 items give 14, so lastVisible must reach
		// 13.
		if (scrollState == SCROLL_STATE_IDLE && lastVisible >= totalCount - 1) {
			startLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && getFirstVisiblePosition() == 0) {
					// With headHeight 40, a 90 px drag gives dy 30, padding -10 and
					// PULL_TO_REFRESH; a 150 px drag gives dy 50, padding +10 and
					// RELEASE_TO_REFRESH.
					int dy = (y - startY) / RATIO;
					if (dy > 0) {
						state = dy >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, dy - headHeight, 0, 0);
						changeTip();
						// Pins the list at the top and consumes the move, so the list does not
						// scroll while the header stretches.
						setSelection(0);
						return true;
					} else if (state != DONE) {
						state = DONE;
						changeHeaderView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// A release past the threshold leaves the header open at padding 0 and starts the
				// refresh; a short pull just closes it.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeTip() {
		headProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		if (state == RELEASE_TO_REFRESH)
			headTip.setText(R.string.list_release_to_refresh);
		else if (state == REFRESHING)
			headTip.setText(R.string.list_refreshing);
		else
			headTip.setText(R.string.list_pull_to_refresh);
	}

	private void changeHeaderView() {
		changeTip();
		headView.setPadding(0, state == REFRESHING ? 0 : -headHeight, 0, 0);
	}
}
