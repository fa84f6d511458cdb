/*
 * Keeps the free times in two lists filled together: eventList with the raw events and periodList
 * with their display text, which the list adapter shows. A tap stores the event in chosenEvent and
 * opens the inherited confirm dialog. Its callback posts either a new booking or a move. flag
 * names the pending request, so doSuccess can tell the event list from the booking reply, and it
 * is cleared after each answer.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.fragment.FragmentCalendar;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约日历: shows the doctor's calendar (FragmentCalendar) and the doctor's free times
 * (/calendar/event/list). Picking a free time books it (/book/add), or with modify="1" moves the
 * booking bookId to it (/book/modify); the booking then opens in BookDetailScreen.
 */
public class DoctorCalendar extends BaseNavigateActivity {
	/**
	 * bookId is only sent when isModify is true; it is also the fallback id for the detail screen.
	 */
	private String doctorId, name, bookId;
	/**
	 * Only the exact string "1" turns on move mode; any other value or none books anew.
	 */
	private boolean isModify;
	private List<JSONObject> eventList = new ArrayList<JSONObject>();
	/**
	 * Same index as eventList, so a list position picks both the text and its event.
	 */
	private List<String> periodList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyTextView;
	/**
	 * Set by the last tap; doConfirmAction sends nothing while it is null.
	 */
	private JSONObject chosenEvent;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_calendar);
		setTitleMy(R.string.msg_doctor_calendar_title);
		Intent intent = getIntent();
		doctorId = intent.getStringExtra("doctorId");
		name = intent.getStringExtra("name");
		bookId = intent.getStringExtra("bookId");
		isModify = "1".equals(intent.getStringExtra("modify"));
		String startTime = intent.getStringExtra("startTime");
		String endTime = intent.getStringExtra("endTime");
		String head = name == null ? "" : name;
		// Times are added only when both are present, so name A with 09:00 and 10:00 gives "A
		// 09:00 - 10:00".
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			head += "  " + startTime + " - " + endTime;
		}
		((TextView) findViewById(R.id.doctor_calendar_name)).setText(head);
		emptyTextView = (TextView) findViewById(R.id.doctor_calendar_empty);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// already holds it. currentTab is reset just before that.
		if (savedInstanceState == null) {
			FragmentCalendar.currentTab = 0;
			getFragmentManager().beginTransaction().add(R.id.doctor_calendar_content, new FragmentCalendar()).commit();
		}
		ListView listView = (ListView) findViewById(R.id.doctor_calendar_list);
		// The adapter reads periodList directly, so doSuccess clears and refills it and then calls
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, R.layout.common_list_item, R.id.item_name, periodList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosenEvent = eventList.get(position);
				showConfirmCustom("", String.format(getText(R.string.msg_book_confirm).toString(),
						name == null ? "" : name, periodList.get(position)));
			}
		});
		loadEvents();
	}

	private void loadEvents() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "events";
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_EVENT_LIST + "?doctor_id=" + doctorId, null,
					"正在加载...", "GET");
		}
	}

	@Override
	protected void doConfirmAction() {
		// Without a chosen event or network, confirming does nothing.
		if (chosenEvent == null || !NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("event_id", chosenEvent.optString("event_id"));
		param.put("start_time", chosenEvent.optString("start_time"));
		param.put("end_time", chosenEvent.optString("end_time"));
		String url;
		// A move sends book_id to the modify path, and a new booking sends doctor_id to the add
		// path; both send the event id and its times.
		if (isModify) {
			param.put("book_id", bookId);
			url = ServiceConstants.POST_BOOK_MODIFY;
		} else {
			param.put("doctor_id", doctorId);
			url = ServiceConstants.POST_BOOK_ADD;
		}
		flag = "book";
		TimeConsumingTask t = new TimeConsumingTask(this);
		t.execute(ServiceConstants.BASEURL + url, param, "正在提交...", "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		if ("events".equals(flag)) {
			// Takes either a bare array or an object with "list"; anything else yields no events.
			JSONArray events = obj instanceof JSONArray ? (JSONArray) obj
					: obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("list") : null;
			eventList.clear();
			periodList.clear();
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject event = events.optJSONObject(i);
				// Entries that are not objects are skipped in both lists, so their indexes stay
				// aligned.
				if (event != null) {
					eventList.add(event);
					periodList.add(period(event));
				}
			}
			emptyTextView.setVisibility(eventList.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		} else if ("book".equals(flag) && obj instanceof JSONObject) {
			JSONObject book = (JSONObject) obj;
			Intent intent = new Intent(this, BookDetailScreen.class);
			// Falls back to the current bookId when the reply has none, and to status "0" when no
			// book_status comes back.
			intent.putExtra("bookId", book.optString("book_id", bookId));
			intent.putExtra("name", name);
			intent.putExtra("time", period(chosenEvent));
			intent.putExtra("status", book.optString("book_status", "0"));
			intent.putExtra("amount", book.optString("total_money"));
			startActivity(intent);
			Const.overridePendingTransition(this);
			// The calendar closes, so back from the detail does not return to it.
			finish();
		}
		flag = "";
	}

	/**
	 * Joins the start as date plus hour:minute with only the hour:minute of the end. For example,
	 * starts at 09:00:00 and 09:30:00 on one day give that date, "09:00-09:30".
	 */
	private String period(JSONObject event) {
		return DatetimeUtil.parseDateStr(event.optString("start_time"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm") + "-"
				+ DatetimeUtil.parseDateStr(event.optString("end_time"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
	}
}
