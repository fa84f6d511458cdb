// Stand-in for the calendar engine com.example.calendarview (not served by a registry): the day
// view, listing the days it shows (numDays days from its time, or a set range) with their dates.
package com.example.calendarview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DayFragment extends Fragment implements CalendarController.EventHandler {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private long timeMillis;
	private int numDays;
	private ListView listView;

	public DayFragment() {
		this(System.currentTimeMillis(), 1);
	}

	public DayFragment(long timeMillis, int numDays) {
		Bundle args = new Bundle();
		args.putLong("time", timeMillis);
		args.putInt("days", numDays < 1 ? 1 : numDays);
		setArguments(args);
		this.timeMillis = timeMillis;
		this.numDays = numDays < 1 ? 1 : numDays;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
		if (args != null) {
			timeMillis = args.getLong("time", timeMillis);
			numDays = args.getInt("days", numDays);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("time", timeMillis);
		outState.putInt("days", numDays);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(inflater.getContext());
		redraw();
		return listView;
	}

	/** Shows the days from start to end (inclusive); a single instant keeps the number of days. */
	public void setRange(Date start, Date end) {
		timeMillis = start.getTime();
		if (end.getTime() > start.getTime()) {
			numDays = (int) ((end.getTime() - start.getTime()) / DAY + 1);
		}
		redraw();
	}

	/** Moves to time unless it is already shown. */
	@Override
	public void handleEvent(long time) {
		if (time < timeMillis || time >= timeMillis + numDays * DAY) {
			timeMillis = time;
			redraw();
		}
	}

	@Override
	public void eventsChanged() {
		redraw();
	}

	private void redraw() {
		if (listView == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEEE");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < numDays; i++) {
			days.add(format.format(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, days));
	}
}
