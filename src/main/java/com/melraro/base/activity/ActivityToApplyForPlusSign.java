/*
 * Collects a visit time through a date dialog followed by a time dialog and keeps it in calendar.
 * It then posts that time with the doctor id and the note. The reply's order id opens the order
 * detail, and this screen closes in every case. calendar stays null until both dialogs are done,
 * and submit refuses to send until then.
 */
package com.melraro.base.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A patient applies to a doctor for a plus sign (an extra visit): wished time and a note. The new
 * order opens in ActivityDetailPlusSign, where it is paid.
 */
public class ActivityToApplyForPlusSign extends BaseNavigateActivity {
	private String doctorId;
	private TextView timeText;
	private EditText noteEdit;
	/**
	 * Null until a time has been set in the time dialog; submit checks this, not the text.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_apply_for_plus_sign);
		Intent intent = getIntent();
		doctorId = intent.getStringExtra("doctorId");
		((TextView) findViewById(R.id.apply_plus_sign_tv_doctor)).setText(intent.getStringExtra("userName"));
		String price = intent.getStringExtra("plus_price");
		((TextView) findViewById(R.id.apply_plus_sign_tv_price)).setText(price == null ? "" : Html.fromHtml(price));
		timeText = (TextView) findViewById(R.id.apply_plus_sign_tv_time);
		noteEdit = (EditText) findViewById(R.id.apply_plus_sign_et_note);
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseTime();
			}
		});
		findViewById(R.id.apply_plus_sign_bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void chooseTime() {
		final Calendar c = Calendar.getInstance();
		// The first opening proposes tomorrow at the current time, and later openings start from
		// the last chosen time.
		if (calendar == null) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			c.setTimeInMillis(calendar.getTimeInMillis());
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The month from the picker is zero-based, as Calendar expects.
				c.set(year, month, day);
				new TimePickerDialog(ActivityToApplyForPlusSign.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						// c is a new Calendar on every chooseTime call, so cancelling either
						// dialog leaves the earlier choice unchanged.
						calendar = c;
						// A zero-padded, 24-hour year-month-day hour:minute text in US locale, so
						// the digits are ASCII; submit reuses this text.
						timeText.setText(String.format(Locale.US, "%1$tY-%1$tm-%1$td %1$tH:%1$tM", c));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void submit() {
		if (calendar == null) {
			showToast(getString(R.string.time_plus_sign_null));
			return;
		}
		// Without a doctor id or network the press does nothing, with no message.
		if (TextUtils.isEmpty(doctorId) || !NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctor_id", doctorId);
		// ":00" adds the seconds, turning the shown minute text into a full time of day.
		params.put("visit_time", timeText.getText().toString() + ":00");
		params.put("remark", noteEdit.getText().toString().trim());
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_PLUS_CREATE, params,
				getString(R.string.msg_submit_in), "POST");
	}

	@Override
	protected void doSuccess(Object obj) {
		// A reply without "order_id" opens nothing, but the screen still closes below.
		String orderId = obj instanceof JSONObject ? ((JSONObject) obj).optString("order_id") : "";
		if (!TextUtils.isEmpty(orderId)) {
			Intent intent = new Intent(this, ActivityDetailPlusSign.class);
			intent.putExtra("order_id", orderId);
			startActivity(intent);
			Const.overridePendingTransition(this);
		}
		finish();
	}
}
