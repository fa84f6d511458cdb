/*
 * Shows the user's bookings as a paged list, fetching from the doctor or the patient endpoint
 * according to MyApplication.isDoctor. Pull-to-refresh sets page to 1 and load-more increments it
 * before requesting; a missing network, a failed request or an error moves page back one step but
 * never below 1. doSuccess parses the JSON page into Book objects, clears the shared bookList when
 * the server reports page 1, then sets the empty view, the load-more footer and the adapter.
 * Tapping a row opens the detail screen with request code 0, and a RESULT_OK return reloads from
 * page 1.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.Book;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表
 */
public class BookListScreen extends BaseNavigateActivity {
	CustomerListView customerListView = null;
	BookAdatper bookAdatper = null;
	private List<Book> bookList = new ArrayList<Book>();
	private RelativeLayout include_rl_no_content;
	/**
	 * 1-based number of the page last requested, not of the last page received; a load-more raises
	 * it before the request and the failure paths lower it again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultationlist);
		include_rl_no_content = (RelativeLayout) findViewById(R.id.include_rl_no_content);
		customerListView = (CustomerListView) findViewById(R.id.order_listview);
		customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 makes doSuccess clear bookList before appending, so a refresh replaces
				// the list rather than extending it.
				page = 1;
				loadData();
			}
		});
		customerListView.setOnLoadListener(new CustomerListView.OnLoadListener() {

			@Override
			public void onLoad() {
				nextPageData();
			}
		});

		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extras come from the tapped row's ViewHolder, filled in getView, not from
				// bookList by position.
				ViewHolder holder = (ViewHolder) view.getTag();
				Intent intent = new Intent(BookListScreen.this, BookDetailScreen.class);
				intent.putExtra("name", holder.name.getText().toString());
				intent.putExtra("time", holder.period);
				intent.putExtra("bookId", holder.bookId);
				intent.putExtra("status", holder.bookStatus);
				intent.putExtra("amount", holder.amount);
				// Request code 0 is the one onActivityResult answers by reloading from page 1.
				startActivityForResult(intent, 0);
				Const.overridePendingTransition(BookListScreen.this);
			}
		});
		bookList = new ArrayList<Book>();
		bookAdatper = new BookAdatper(this, bookList);
		customerListView.setAdapter(bookAdatper);
		initData();
	}

	private void initData() {
		loadData();
	}

	private void loadData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = null;
			if (MyApplication.isDoctor) {
				url = ServiceConstants.BASEURL + ServiceConstants.GET_CONSULT_BOOK_LIST_D + "?page=" + page;
			} else {
				url = ServiceConstants.BASEURL + ServiceConstants.GET_CONSULT_BOOK_LIST_P + "?page=" + page;
			}
			TimeConsumingTask t = new TimeConsumingTask(this, false);
			// A null parameter map and the GET method send only the page query. The response goes
			// to the doSuccess, doFailed or doError overrides below.
			t.execute(url, null, "", "GET");
		} else {
			// Without a network no request is made; the refresh indicator is ended and a
			// load-more page number is returned to the last loaded page.
			if (page > 1) {
				page = page - 1;
			}
			customerListView.onRefreshComplete();
		}
	}

	/**
	 * Raises page before loading, for example from 2 to 3; if that request fails, doFailed or
	 * doError brings it back to 2.
	 */
	private void nextPageData() {
		page = page + 1;
		loadData();
	}

	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		if (page > 1) {
			page = page - 1;
		}
		customerListView.onRefreshComplete();
	}

	@Override
	protected void doError() {
		super.doError();
		if (page > 1) {
			page = page - 1;
		}
		customerListView.onRefreshComplete();
	}

	/**
	 * Keeps the row's views along with the booking values that the item click passes on to
	 * BookDetailScreen.
	 */
	class ViewHolder {
		public TextView status;
		public TextView name;
		public TextView createTime;
		public String period;
		public String bookId;
		public String bookStatus;
		public String amount;
	}

	/**
	 * Holds the same list instance as bookList, which is not reassigned after the adapter is
	 * built, so doSuccess only has to change that list and call notifyDataSetChanged.
	 */
	class BookAdatper extends BaseAdapter {
		private List<Book> booklList = new ArrayList<Book>();

		public BookAdatper(Context context, List<Book> booklList) {
			this.context = context;
			this.booklList = booklList;
		}

		private Context context;

		@Override
		public int getCount() {
			return booklList.size();
		}

		@Override
		public Object getItem(int position) {
			return booklList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Book book = (Book) getItem(position);
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.consultation_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.consultation_name);
				holder.createTime = (TextView) convertView.findViewById(R.id.consultation_time);
				holder.status = (TextView) convertView.findViewById(R.id.consultation_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every holder field is overwritten on each bind because a recycled row still holds
			// the values of the booking it showed before.
			holder.bookId = book.getBookId();
			holder.name.setText(book.getUserName());
			holder.createTime.setText(book.getPeriod());
			holder.period = book.getPeriod();
			holder.amount = book.getAmount();
			String status = book.getStatus();
			holder.bookStatus = book.getStatus();
			// The same code means different things by role: for example, code 2 is shown as
			// to_be_processed for doctors but to_identify_doctor for patients. A code outside 0 to
			// 7 is displayed as the raw string.
			if (MyApplication.isDoctor) {
				if ("0".equals(status)) {
					status = getString(R.string.msg_order_state_to_be_paid);// 等待付款
				} else if ("1".equals(status)) {
					status = getString(R.string.msg_order_state_booking_success);// 预约成功
				} else if ("2".equals(status)) {
					status = getString(R.string.msg_order_state_to_be_processed);// 待处理
				} else if ("3".equals(status)) {
					status = getString(R.string.msg_order_state_to_identify_patients);// 确认病人
				} else if ("4".equals(status)) {
					status = getString(R.string.msg_order_state_denied);// 拒绝
				} else if ("5".equals(status)) {
					status = getString(R.string.msg_order_state_to_cancelled_patients);
				} else if ("6".equals(status)) {
					status = getString(R.string.msg_order_state_cancelled);// 取消
				} else if ("7".equals(status)) {
					status = getString(R.string.msg_order_state_expired);// 过期
				}
			} else {
				if ("0".equals(status)) {
					status = getString(R.string.msg_order_state_to_be_paid);// 等待付款
				} else if ("1".equals(status)) {
					status = getString(R.string.msg_order_state_booking_success);// 预约成功
				} else if ("2".equals(status)) {
					status = getString(R.string.msg_order_state_to_identify_doctor);
				} else if ("3".equals(status)) {
					status = getString(R.string.msg_order_state_to_be_processed);// 待处理
				} else if ("4".equals(status)) {
					status = getString(R.string.msg_order_state_to_denied_doctor);
				} else if ("5".equals(status)) {
					status = getString(R.string.msg_order_state_denied);// 拒绝
				} else if ("6".equals(status)) {
					status = getString(R.string.msg_order_state_cancelled);// 取消
				} else if ("7".equals(status)) {
					status = getString(R.string.msg_order_state_expired);// 过期
				}
			}
			// Html.fromHtml lets the status strings contain markup.
			holder.status.setText(Html.fromHtml(status));
			return convertView;
		}

	}

	@Override
	protected void doSuccess(Object obj) {
		// The refresh indicator is ended before parsing, so it stops even when the JSON is
		// malformed.
		customerListView.onRefreshComplete();
		JSONObject jsonObject = (JSONObject) obj;
		try {
			// This local page is the one the server reports and shadows the field; it only decides
			// whether the list is cleared and does not update the request counter.
			int page = jsonObject.getInt("page");
			// The value is not used, but getInt throws when the key is missing, which ends the
			// parse in the catch below.
			jsonObject.getInt("size");
			int total = jsonObject.getInt("total");
			JSONArray lists = jsonObject.getJSONArray("list");
			if (page == 1) {
				bookList.clear();
			}
			for (int i = 0; i < lists.length(); i++) {
				Book book = new Book();
				// Doctors see the patient's name from userInfo, while patients see the doctor's
				// name from doctorinfo and, when present, the hospital title.
				if (MyApplication.isDoctor) {
					book.setBookId(lists.getJSONObject(i).getString("book_id"));
					book.setUserName(lists.getJSONObject(i).getJSONObject("userInfo").getString("realname"));
					book.setCreatedTime(lists.getJSONObject(i).getString("created_time"));
					book.setStatus(lists.getJSONObject(i).getString("book_status"));
					// The start is shown with date and time and the end with time only, joined by
					// a hyphen, giving "date start-end".
					book.setPeriod(DatetimeUtil.parseDateStr(lists.getJSONObject(i).getString("start_time"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm") + "-"
							+ DatetimeUtil.parseDateStr(lists.getJSONObject(i).getString("end_time"), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
					book.setAmount(lists.getJSONObject(i).getString("total_money"));
				} else {
					book.setBookId(lists.getJSONObject(i).getString("book_id"));
					book.setUserName(lists.getJSONObject(i).getJSONObject("doctorinfo").getString("realname"));
					book.setCreatedTime(lists.getJSONObject(i).getString("created_time"));
					book.setStatus(lists.getJSONObject(i).getString("book_status"));
					// The hospital is set only when the field is non-null and does not print as
					// "[]", which is how getString shows an empty JSON array.
					if (!lists.getJSONObject(i).getJSONObject("doctorinfo").isNull("hospital")) {
						if (!"[]".equals(lists.getJSONObject(i).getJSONObject("doctorinfo").getString("hospital"))) {
							book.setHospital(lists.getJSONObject(i).getJSONObject("doctorinfo").getJSONObject("hospital").getString("title"));
						}
					}
					book.setPeriod(DatetimeUtil.parseDateStr(lists.getJSONObject(i).getString("start_time"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm") + "-"
							+ DatetimeUtil.parseDateStr(lists.getJSONObject(i).getString("end_time"), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
					book.setAmount(lists.getJSONObject(i).getString("total_money"));
				}

				bookList.add(book);
			}
			if (bookList.size() == 0) {
				include_rl_no_content.setVisibility(View.VISIBLE);
			} else {
				include_rl_no_content.setVisibility(View.GONE);
			}
			// The footer stays visible while more rows exist on the server: with total 25 and 20
			// loaded it shows, and with 25 loaded it hides.
			if (total > bookList.size()) {
				customerListView.setFooterVisibility(CustomerListView.VISIBLE);
			} else {
				customerListView.setFooterVisibility(CustomerListView.GONE);
			}
			bookAdatper.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen, started with request code 0, triggers a
		// reload from page 1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 0:
				page = 1;
				loadData();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
