// Stand-in for android-wheel (kankan.wheel.widget, not served by a registry): a vertical picker that
// draws the adapter's visible items around the selected one, scrolls by touch and fling, snaps to
// an item and reports item changes and scrolling to its listeners.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private int itemHeight;
	/** How far the items are moved from the rest position; positive is down. */
	private float offset;
	private boolean scrolling;
	private int lastScrollY;

	private Drawable wheelBackground;
	private Drawable wheelForeground;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Map<Integer, View> itemViews = new HashMap<Integer, View>();
	private final LinearLayout itemsParent;
	private final Scroller scroller;
	private final GestureDetector detector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsParent = new LinearLayout(context);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				doScroll(-dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7ffffff, 0x7ffffff);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0) {
					int items = Math.round((getHeight() / 2f - e.getY()) / itemHeight);
					if (items != 0) {
						startScrolling();
						lastScrollY = 0;
						scroller.startScroll(0, 0, 0, items * itemHeight, 300);
						invalidate();
					}
				}
				return true;
			}
		});
		setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
	}

	/**
	 * Item views are built once per index and kept until the next call here. In android-wheel,
	 * adapters tell the wheel about data changes through a DataSetObserver; this stub's adapter
	 * has no such hook, so changed data shows only after the adapter is set again.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		itemViews.clear();
		itemHeight = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item; an index out of range wraps when cyclic and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		offset = 0;
		changeItem(index);
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		wheelBackground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setWheelForeground(int resource) {
		wheelForeground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/** Colours of the shadows over the top and bottom items, from the edge inwards. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	/**
	 * Unlike android-wheel, this stub has no matching remove method for either listener list.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	private void doScroll(float dy) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		offset += dy;
		int index = currentItem;
		while (offset > itemHeight / 2f) {
			if (!cyclic && index == 0) {
				offset = Math.min(offset, itemHeight / 2f);
				scroller.forceFinished(true);
				break;
			}
			index = (index - 1 + count) % count;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f) {
			if (!cyclic && index == count - 1) {
				offset = Math.max(offset, -itemHeight / 2f);
				scroller.forceFinished(true);
				break;
			}
			index = (index + 1) % count;
			offset += itemHeight;
		}
		changeItem(index);
		invalidate();
	}

	/** Moves the items back to rest on the selected one. */
	private void justify() {
		if (Math.abs(offset) >= 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
			invalidate();
		} else {
			offset = 0;
			invalidate();
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		} else if (scrolling && scroller.isFinished()) {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		detector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private View itemView(int index, int width) {
		View view = itemViews.get(index);
		if (view == null) {
			view = adapter.getItem(index, null, itemsParent);
			if (view == null) {
				return null;
			}
			itemViews.put(index, view);
		}
		if (width <= 0 || view.getWidth() != width || view.isLayoutRequested()) {
			view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	private int measureItemHeight(int width) {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			View v = itemView(Math.min(currentItem, adapter.getItemsCount() - 1), width);
			itemHeight = v == null ? 0 : v.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = measureItemHeight(width) * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = 0;
		measureItemHeight(w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (wheelBackground != null) {
			wheelBackground.setBounds(0, 0, w, h);
			wheelBackground.draw(canvas);
		}
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int ih = measureItemHeight(w);
		if (count > 0) {
			int current = Math.min(currentItem, count - 1);
			float top = h / 2f - ih / 2f + offset;
			int half = visibleItems / 2 + 1;
			for (int k = -half; k <= half; k++) {
				int index = current + k;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				View view = itemView(index, w);
				if (view == null) {
					continue;
				}
				canvas.save();
				canvas.translate(0, top + k * ih + (ih - view.getHeight()) / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		if (wheelForeground != null) {
			wheelForeground.setBounds(0, h / 2 - ih / 2, w, h / 2 + ih / 2);
			wheelForeground.draw(canvas);
		}
		int shadow = (int) (ih * 1.5);
		topShadow.setBounds(0, 0, w, shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, h - shadow, w, h);
		bottomShadow.draw(canvas);
	}
}
