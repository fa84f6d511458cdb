/*
 * Draws a month grid or a single week row on a Canvas and turns taps into paging or day selection.
 * Two Calendars hold the state: selected is the chosen day at 00:00, and shown is the first day of
 * the displayed month or week. resetShown derives shown from selected, and page moves it.
 * firstCell and rows turn shown into the grid that onDraw paints and onTouchEvent maps taps back
 * onto, so both must use the same layout.
 */
package com.daldelor.extendedcalendarview;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A calendar grid: a title row with "<" and ">" to page, the weekday names and the days of the
 * shown month (or, in the week type, of the shown week). Tapping a day selects it and reports its
 * start to the CalendarHandler; paging reports the first shown day to the CalendarHandlerWeek.
 */
public class ExtendedCalendarView extends View {

	/**
	 * Receives the start (00:00) of the day picked by a tap, in epoch milliseconds.
	 */
	public interface CalendarHandler {
		void change(long time);
	}

	/**
	 * Receives the first shown day, in epoch milliseconds, after each page step in either type.
	 */
	public interface CalendarHandlerWeek {
		void changeWeek(long time);
	}

	/** Calendar types: the month grid, and one week row (type 2, "today"). */
	public static final int TYPE_MONTH = 1;
	public static final int TYPE_WEEK = 2;

	/**
	 * Column labels; index 0 is the Sunday column that firstCell starts each row with.
	 */
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	private CalendarHandler calendarHandler;
	private CalendarHandlerWeek calendarHandlerWeek;
	private int type = TYPE_MONTH;
	/** First day of the shown month or week, 00:00. */
	private final Calendar shown = Calendar.getInstance();
	/**
	 * Chosen day, kept at 00:00, because every later value comes from a grid cell derived from
	 * shown.
	 */
	private final Calendar selected = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public ExtendedCalendarView(Context context) {
		this(context, null);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(15 * density);
		// Must come before resetShown, which copies the time of selected into shown.
		startOfDay(selected);
		resetShown();
	}

	public void setCalendarHandler(CalendarHandler handler) {
		calendarHandler = handler;
	}

	public void setCalendarHandlerWeek(CalendarHandlerWeek handler) {
		calendarHandlerWeek = handler;
	}

	/**
	 * Re-anchors shown on the selected day for the new type, and asks for a new measure because
	 * the height differs between types.
	 */
	public void setCalendarType(int type) {
		this.type = type;
		resetShown();
		requestLayout();
		invalidate();
	}

	private static void startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private void resetShown() {
		shown.setTimeInMillis(selected.getTimeInMillis());
		if (type == TYPE_WEEK) {
			// Steps back to Sunday: a Wednesday (4) moves by 1 - 4 = -3 days.
			shown.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - shown.get(Calendar.DAY_OF_WEEK));
		} else {
			shown.set(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** Shows the previous (-1) or next (1) month or week. */
	private void page(int step) {
		// WEEK_OF_YEAR moves seven days. The selection stays where it is.
		shown.add(type == TYPE_WEEK ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, step);
		invalidate();
		if (calendarHandlerWeek != null) {
			calendarHandlerWeek.changeWeek(shown.getTimeInMillis());
		}
	}

	/** First cell of the grid: the Sunday on or before the shown first day. */
	private Calendar firstCell() {
		Calendar c = (Calendar) shown.clone();
		// For a month starting on a Thursday (5), this goes back 4 days, so row 0 begins on a
		// Sunday of the previous month.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	private int rows() {
		if (type == TYPE_WEEK) {
			return 1;
		}
		int lead = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Ceiling of (leading blanks + days) / 7: a 31-day month starting on Saturday gives (6 +
		// 31 + 6) / 7 = 6 rows, and a 28-day month starting on Sunday gives 4.
		return (lead + shown.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	private float titleHeight() {
		return 44 * density;
	}

	private float weekHeight() {
		return 28 * density;
	}

	private float cellHeight() {
		return 40 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Reserves six rows for every month so the height stays the same while paging; unused rows
		// stay blank.
		int height = (int) (titleHeight() + weekHeight() + cellHeight() * (type == TYPE_WEEK ? 1 : 6));
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float cw = w / 7;
		paint.setColor(Color.DKGRAY);
		// Baseline that centres the text vertically in the title band, since ascent is negative.
		float ty = titleHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText("<", cw / 2, ty, paint);
		canvas.drawText(">", w - cw / 2, ty, paint);
		// Calendar months are zero-based, hence + 1; the week type also appends the date of its
		// Sunday.
		String title = shown.get(Calendar.YEAR) + "-" + (shown.get(Calendar.MONTH) + 1);
		if (type == TYPE_WEEK) {
			title += "-" + shown.get(Calendar.DAY_OF_MONTH);
		}
		canvas.drawText(title, w / 2, ty, paint);
		float wy = titleHeight() + weekHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_DAYS[i], cw * i + cw / 2, wy, paint);
		}
		Calendar day = firstCell();
		Calendar today = Calendar.getInstance();
		int rows = rows();
		for (int r = 0; r < rows; r++) {
			for (int i = 0; i < 7; i++) {
				float top = titleHeight() + weekHeight() + r * cellHeight();
				// Days spilling in from neighbouring months are drawn grey; in the week type none
				// are.
				boolean inMonth = type == TYPE_WEEK || day.get(Calendar.MONTH) == shown.get(Calendar.MONTH);
				// Selection wins over today: it gets a filled circle with white text, while today
				// only gets coloured text.
				if (sameDay(day, selected)) {
					paint.setColor(0xFF3F88D0);
					canvas.drawCircle(cw * i + cw / 2, top + cellHeight() / 2, Math.min(cw, cellHeight()) / 2 - 2,
							paint);
					paint.setColor(Color.WHITE);
				} else if (sameDay(day, today)) {
					paint.setColor(0xFF3F88D0);
				} else {
					paint.setColor(inMonth ? Color.BLACK : Color.LTGRAY);
				}
				canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cw * i + cw / 2,
						top + cellHeight() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares calendar dates and ignores the time of day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming the down event is what makes the view receive the matching up event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		float cw = getWidth() / 7f;
		// Only the outer sevenths of the title band page; a tap between them is consumed and
		// ignored.
		if (y < titleHeight()) {
			if (x < cw) {
				page(-1);
			} else if (x > getWidth() - cw) {
				page(1);
			}
			return true;
		}
		float gridTop = titleHeight() + weekHeight();
		// The cast truncates toward zero, so a tap just above the grid would give row 0; the y
		// check below rejects it.
		int row = (int) ((y - gridTop) / cellHeight());
		if (y < gridTop || row >= rows()) {
			return true;
		}
		Calendar day = firstCell();
		// Clamped to column 6 so a tap on the right edge (x equal to the width) stays in the last
		// cell.
		day.add(Calendar.DAY_OF_MONTH, row * 7 + Math.min(6, (int) (x / cw)));
		selected.setTimeInMillis(day.getTimeInMillis());
		invalidate();
		if (calendarHandler != null) {
			calendarHandler.change(selected.getTimeInMillis());
		}
		return true;
	}
}
