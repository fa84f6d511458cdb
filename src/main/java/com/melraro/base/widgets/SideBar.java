/*
 * Draws 27 labels ("#" and A to Z) in equal slots down the view and maps a touch's y to one slot.
 * On down or move, it shows the letter in the bubble and asks the adapter's SectionIndexer for
 * that letter's first row, then selects that row past any header rows. Other actions hide the
 * bubble. The indexer comes from the adapter given, or from the list's adapter unwrapped from its
 * header wrapper, and it is looked up again on each touch while it is missing.
 */
package com.melraro.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical A-Z index bar: touching a letter scrolls the list to that letter's first row (via the
 * adapter's SectionIndexer) and shows the letter in the bubble TextView.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private ListView list;
	private SectionIndexer sectionIndexer;
	private TextView mDialogText;
	/**
	 * A positive value set through setHeight replaces the view's own height for the slot size; 0
	 * uses getHeight.
	 */
	private int height;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		list = listView;
		Adapter adapter = listView.getAdapter();
		// A list with header or footer views wraps its adapter, so the indexer is looked for in
		// the wrapped one.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		sectionIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	public void setListView(ListView listView, Adapter adapter) {
		list = listView;
		sectionIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	public void setTextView(TextView textView) {
		mDialogText = textView;
	}

	public void setHeight(int height) {
		this.height = height;
		invalidate();
	}

	private int barHeight() {
		return height > 0 ? height : getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// With a bar height of 540, each slot is 20 px, so y 95 gives 95/540*27 = 4.75, which is
		// slot 4, "D"; touches beyond either end are clamped to the first or last slot.
		int idx = (int) (event.getY() / barHeight() * LETTERS.length);
		if (idx < 0)
			idx = 0;
		if (idx >= LETTERS.length)
			idx = LETTERS.length - 1;
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(LETTERS[idx]);
			}
			if (list == null) {
				return true;
			}
			// Picks up an adapter that was set on the list after setListView.
			if (sectionIndexer == null && list.getAdapter() != null) {
				setListView(list);
			}
			if (sectionIndexer == null) {
				return true;
			}
			// the adapter gets the letter's char code and answers its first row, or -1
			int position = sectionIndexer.getPositionForSection(LETTERS[idx].charAt(0));
			if (position != -1) {
				// The indexer counts from the first adapter row, so the header rows are added.
				list.setSelection(position + list.getHeaderViewsCount());
			}
		} else if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) barHeight() / LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(itemHeight * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getMeasuredWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Text is 70% of a slot tall, with its baseline 20% of a slot above the slot's bottom.
			canvas.drawText(LETTERS[i], x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
		super.onDraw(canvas);
	}
}
