// Stand-in for the calendar engine com.example.calendarview (not served by a registry): one
// controller per activity that hands "go to this time" and "events changed" to the registered
// views, the first handler before the others.
package com.example.calendarview;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;

public class CalendarController {

	public interface EventHandler {
		/** Show the given time. */
		void handleEvent(long timeMillis);

		/** The events to show have changed; redraw. */
		void eventsChanged();
	}

	private static final WeakHashMap<Context, CalendarController> instances = new WeakHashMap<Context, CalendarController>();

	private final Map<Integer, EventHandler> handlers = new LinkedHashMap<Integer, EventHandler>();
	private EventHandler firstHandler;
	private int firstKey;
	private long time = System.currentTimeMillis();

	public static synchronized CalendarController getInstance(Context context) {
		CalendarController controller = instances.get(context);
		if (controller == null) {
			controller = new CalendarController();
			instances.put(context, controller);
		}
		return controller;
	}

	public void registerEventHandler(int key, EventHandler handler) {
		handlers.put(key, handler);
	}

	public void registerFirstEventHandler(int key, EventHandler handler) {
		firstHandler = handler;
		firstKey = key;
		handlers.remove(key);
	}

	public long getTime() {
		return time;
	}

	public void goTo(long timeMillis) {
		time = timeMillis;
		if (firstHandler != null) {
			firstHandler.handleEvent(timeMillis);
		}
		for (EventHandler h : handlers.values().toArray(new EventHandler[0])) {
			h.handleEvent(timeMillis);
		}
	}

	public void eventsChanged() {
		if (firstHandler != null) {
			firstHandler.eventsChanged();
		}
		for (EventHandler h : handlers.values().toArray(new EventHandler[0])) {
			h.eventsChanged();
		}
	}
}
