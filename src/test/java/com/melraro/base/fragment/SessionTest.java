/*
 * Drives the sessions tab of the main screen end to end after a real login against the fake
 * server. Each test seeds local GreenDao rows or server tables, runs the queued tasks, and then
 * reads the list the way a user sees it through rows, which renders every adapter row and collects
 * its name. The first test covers ordering, the unread badge, search, pull-to-refresh, opening
 * chats and deleting by long press. The other tests cover the system-message screen marking
 * notices read, and a revoked token sending the app back to the login screen.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityGroupChat;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.SystemMessageScreen;
import com.melraro.base.database.GreenDaoMessageGroupRepository;
import com.melraro.base.database.GreenDaoMessageSessionRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessageSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sessions tab (FragmentSession) of the main screen, after login. */
public class SessionTest extends AppTest {

	/** the rows' names as the list shows them */
	static List<String> rows(ListView list) {
		// Items that are null are skipped, so the returned names exclude the header and the footer
		// even though adapter positions still count them.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item == null) continue; // header and footer
			// A fresh view is built for each position with no recycled view, so the text read is
			// exactly what the adapter binds for that row.
			View v = list.getAdapter().getView(i, null, list);
			names.add(((TextView) v.findViewById(R.id.adapter_session_tv_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Stores one session for the logged-in user 1001; a group session passes groupId and title
	 * with null user fields, and a private one passes the reverse.
	 */
	private void session(Activity a, String groupId, String title, String userId, String name, long time) {
		MessageSession s = new MessageSession();
		s.setLogin_user_id("1001");
		s.setGroup_id(groupId);
		s.setGroup_title(title);
		s.setPrivate_user_id(userId);
		s.setPrivate_user_name(name);
		s.setType("1");
		s.setContent("hello");
		s.setIs_placed_top(0);
		// The created time orders the list, newest first: with times 2000 and 1000 the group row
		// comes before the private row, and the system row stays last.
		s.setCreated_time(new Date(time));
		// The row goes straight into the local database, so the list shows it only after the
		// fragment reloads, either from the first task run or from a pull.
		new GreenDaoMessageSessionRepository(a).insertOrUpdate(s);
	}

	/**
	 * All three events share one timestamp and move the finger 800 px straight down from the top,
	 * a drag long enough to fire the list's refresh.
	 */
	private void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	@Test
	public void sessionsListSearchOpenAndDelete() throws Exception {
		// The nickname is set on the server before login, so the assertion below proves the first
		// task fetched it and saved it to the local user table.
		server.find("users", "user_id", "1001").put("nickname", "Leilei");
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		session(main, "1", "Eye care group", null, null, 2000);
		session(main, null, null, "2001", "Dr. Wang", 1000);
		// The single MessageGroup row stored for group 1 is what the badge below counts, which is
		// why the badge shows 1.
		MessageGroup unread = new MessageGroup();
		unread.setLogin_user_id("1001");
		unread.setGroup_id("1");
		unread.setIs_read("100");
		new GreenDaoMessageGroupRepository(main).insertOrReplace(unread);
		runTasks(); // task 1: the current user, then the list
		assertEquals("Leilei", new GreenDaoUserInfoRepository(main).getUserInfo("1001").getUserNameNickname());
		ListView list = (ListView) main.findViewById(R.id.message_listview);
		assertEquals(java.util.Arrays.asList("Eye care group", "Dr. Wang", main.getString(R.string.system_message)), rows(list));
		TextView badge = (TextView) main.findViewById(R.id.main_tv_unread);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		type(main, R.id.include_search_et, "Wang");
		assertEquals(java.util.Arrays.asList("Dr. Wang"), rows(list));
		// Cancelling the search restores the full list of three rows: the group, the private chat
		// and the system entry.
		click(main, R.id.include_search_iv_cancel);
		assertEquals(3, rows(list).size());

		session(main, null, null, "2002", "Dr. Zhao", 3000);
		pull(list);
		// The condition is already true, so the call counts only for whatever await does before it
		// checks; the next assertion needs the reload to have run.
		await(() -> true);
		// The new session, created at time 3000, is newer than both others and therefore lands at
		// the top.
		assertEquals("Dr. Zhao", rows(list).get(0));

		// Positions count the header, so position 2 is the second visible row, the group session;
		// position 3 is the private session.
		list.performItemClick(null, 2, 0);
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), group.getComponent().getClassName());
		assertEquals("1", group.getStringExtra("groupId"));
		assertEquals("Eye care group", group.getStringExtra("groupName"));
		list.performItemClick(null, 3, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("2001", chat.getStringExtra("userid"));
		assertEquals("Dr. Wang", chat.getStringExtra("username"));

		// long press on a private chat: confirm deletes it here
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		clickConfirm(confirm);
		await(() -> true);
		// After the delete, position 3 now holds the system entry, which the final long press uses
		// to show that this entry gets no dialog.
		assertEquals(java.util.Arrays.asList("Dr. Zhao", "Eye care group", main.getString(R.string.system_message)), rows(list));
		// The session is gone from the local database as well as from the list.
		assertNull(new GreenDaoMessageSessionRepository(main).getMessageSession("1001", "2001"));
		// the system session can't be deleted
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void clickConfirm(Dialog d) {
		// The button id comes from the com.melnevex.base library's R rather than the app's,
		// because the confirm dialog's layout lives in that library.
		d.findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_right).performClick();
	}

	@Test
	public void systemMessagesFromNotices() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		runTasks();
		ListView list = (ListView) main.findViewById(R.id.message_listview);
		// With no sessions seeded, the only row is the system entry at position 1, just after the
		// header.
		list.performItemClick(null, 1, 0);
		SystemMessageScreen system = next(main, SystemMessageScreen.class);
		runTasks(); // task 5: the notices
		ListView notices = (ListView) system.findViewById(R.id.system_message_lv);
		int mine = 0;
		// Counts the server's notices addressed to user 1001, so the screen is checked against
		// exactly the notices that belong to this user.
		for (int i = 0; i < server.table("notices").length(); i++)
			if ("1001".equals(server.table("notices").getJSONObject(i).optString("user_id"))) mine++;
		// A positive count keeps the next equality from passing on an empty server table and an
		// empty list.
		assertTrue(mine > 0);
		assertEquals(mine, notices.getAdapter().getCount());
		View first = notices.getAdapter().getView(0, null, notices);
		assertEquals(oldest("1001"), ((TextView) first.findViewById(R.id.adapter_system_message_tv_content)).getText().toString());
		await(() -> true);
		// Opening the system screen marks its notices read, so the badge on the main screen is
		// hidden afterwards.
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_unread).getVisibility()); // read now
	}

	/**
	 * Returns the content of the user's first notice in table order, or null when the user has
	 * none; the list is expected to show that same notice first.
	 */
	private String oldest(String user) throws Exception {
		for (int i = 0; i < server.table("notices").length(); i++) {
			JSONObject n = server.table("notices").getJSONObject(i);
			if (user.equals(n.optString("user_id"))) return n.optString("content");
		}
		return null;
	}

	/** task 1 with a login the server no longer knows: back to the login screen, with the server's message */
	@Test
	public void expiredLoginGoesBackToLogin() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		// Revoking the live token on the server makes the first task's request fail as an expired
		// login.
		server.revokeToken(com.melraro.base.application.ApplicationConstants.getInstant(main).getToken());
		runTasks();
		// The login screen is started on the application rather than the activity, so the intent
		// is read from the application's shadow.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(com.melraro.base.activity.LoginScreen.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getStringExtra("msg").isEmpty());
		assertEquals("", com.melraro.base.application.ApplicationConstants.getInstant(main).getToken());
	}
}
