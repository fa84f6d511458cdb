/*
 * Shows the logged-in user's stored system notices and opens the booking, order, plus sign or page
 * that a tapped notice points to. loadData reads the notices from the local repository, marks the
 * unread ones read, converts them to ChatMsgEntity rows and jumps to the last row. A receiver on
 * ACTION_UP_UNREAD_COUNT reruns loadData whenever the unread count is announced. onCreate also
 * queues the notify-list task and starts ServiceTask. The receiver lives from onCreate to
 * onDestroy.
 */
package com.melraro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.application.Const;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.GreenDaoMessageSystemRepository;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.greenrobot.dao.MessageSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notices (bookings, orders, plus signs, links): fetched by ServiceTask task 5, shown
 * oldest first and marked read; a notice opens what it is about.
 */
public class SystemMessageScreen extends BaseNavigateActivity {

	/**
	 * The same action is sent by loadData and listened for by this screen, so any announcement of
	 * the unread count reloads the list.
	 */
	private static final String ACTION_UP_UNREAD_COUNT = "com.action.BROADCAST_UP_UNREAD_COUNT";
	/**
	 * Passed as the last argument of repository.getAll.
	 */
	private static final int LIMIT = 100;

	private ListView listView;
	private TextView nullTextView;
	/**
	 * Replaced whole by each loadData. The adapter reads this field directly, so it is reassigned
	 * before notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
	private MessageAdapter adapter;
	private GreenDaoMessageSystemRepository repository;
	private UtilsJsonSocket utilsJsonSocket;
	private JSONUtil jsonUtil;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		listView = (ListView) findViewById(R.id.system_message_lv);
		nullTextView = (TextView) findViewById(R.id.system_message_tv_null);
		repository = new GreenDaoMessageSystemRepository(this);
		utilsJsonSocket = new UtilsJsonSocket(this, MyApplication.loginUserId);
		jsonUtil = new JSONUtil(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMessage(messages.get(position));
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadData();
			}
		};
		registerReceiver(receiver, new IntentFilter(ACTION_UP_UNREAD_COUNT));
		loadData();

		// The task id is added only when it is missing, then the service is started. Starting a
		// service that is already running delivers another start request rather than a second
		// instance.
		if (!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_GET_NOTIFY_LIST)) {
			ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_NOTIFY_LIST);
		}
		startService(new Intent(this, ServiceTask.class));
	}

	/**
	 * Reads the stored notices and marks the unread ones read; the unread count is announced only
	 * when something changed, so this screen's own receiver does not loop.
	 */
	private void loadData() {
		List<MessageSystem> list = repository.getAll(MyApplication.loginUserId, 1, LIMIT);
		List<MessageSystem> unread = new ArrayList<MessageSystem>();
		for (MessageSystem messageSystem : list) {
			// An is_read value of "100" counts as unread and is rewritten to "200"; only rewritten
			// rows are saved back.
			if ("100".equals(messageSystem.getIs_read())) {
				messageSystem.setIs_read("200");
				unread.add(messageSystem);
			}
		}
		if (unread.size() > 0) {
			repository.insertOrReplaceInTx(unread);
			utilsJsonSocket.insertOrUpdateMessageSystemToMEssageSession();
			sendBroadcast(new Intent(ACTION_UP_UNREAD_COUNT));
		}
		messages = jsonUtil.messageSystemsToChatMsgEntities(list);
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			// Jumps to the last row, the end of the list as converted.
			listView.setSelection(messages.size() - 1);
		}
		// The empty label takes the place of the list when no notice is stored.
		nullTextView.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The notice's extra (carried as the entity's head) holds the id of the booking, order or plus
	 * sign, or the link.
	 */
	private void openMessage(ChatMsgEntity message) {
		String extra = message.getHead();
		if (TextUtils.isEmpty(extra)) {
			return;
		}
		// Any type not matched below leaves intent null, so the tap does nothing.
		MessageType type = message.getMessageType();
		Intent intent = null;
		if (MessageType.SYSTEM_BOOK.equals(type)) {
			intent = new Intent(this, BookDetailScreen.class);
			intent.putExtra("bookId", extra);
		} else if (MessageType.SYSTEM_ORDER.equals(type)) {
			intent = new Intent(this, OrderDetailScreen.class);
			intent.putExtra("orderId", extra);
		} else if (MessageType.SYSTEM_FREE_CLINIC.equals(type)) {
			intent = new Intent(this, OrderDetailScreen.class);
			intent.putExtra("orderId", extra);
			intent.putExtra("isFreeClinic", true);
		} else if (MessageType.SYSTEM_PLUS_SIGN.equals(type)) {
			intent = new Intent(this, ActivityDetailPlusSign.class);
			intent.putExtra("order_id", extra);
		} else if (MessageType.SYSTEM_WEB_URL.equals(type)) {
			intent = new Intent(this, ActivityWeb.class);
			intent.putExtra(ActivityWeb.WEB_URL, extra);
		}
		if (intent != null) {
			startActivity(intent);
			// Applies the app's screen transition right after the start.
			Const.overridePendingTransition(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the destroyed activity would keep a
		// registered receiver.
		unregisterReceiver(receiver);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both of their texts are set again below, so no old
			// notice shows through.
			if (convertView == null) {
				convertView = LayoutInflater.from(SystemMessageScreen.this).inflate(R.layout.adapter_system_message,
						parent, false);
			}
			ChatMsgEntity message = messages.get(position);
			((TextView) convertView.findViewById(R.id.adapter_system_message_tv_time)).setText(message.getDate());
			// Notice text is HTML. A null text shows as empty instead of being passed to
			// Html.fromHtml.
			String text = message.getText();
			((TextView) convertView.findViewById(R.id.adapter_system_message_tv_content))
					.setText(text == null ? "" : Html.fromHtml(text));
			return convertView;
		}
	}
}
