/*
 * Drives the group chat screen end to end against the test server and its socket. Peers stand for
 * other users: they read the pushes the socket delivers or send group messages for the chat to
 * receive. In these tests, openGroup with 0 opens group 1 and with 1 opens group 2. Each test
 * checks the chat's rows, the send status of the last row, the pushes a peer sees and the server's
 * tables. The private helpers fake touch input and let time pass both on the main looper and on
 * the wall clock.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.view.KeyEvent;

import com.melraro.greenrobot.dao.GroupMembers;

import com.melraro.base.R;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.application.MessageType;
import com.melraro.base.widgets.ChatListView;
import com.melraro.base.widgets.CustomerListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The group chat from the start: history, text both ways, pictures, voice, cases, and what the server keeps. */
public class GroupChatTest extends ChatAppTest {
	@Test
	public void groupHistorySendAndReceive() throws Exception {
		Peer zhao = peer("13900000002");
		ActivityGroupChat chat = openGroup("13800000001", 0);
		assertEquals("Eye care group", text(chat, R.id.navigate_bar_title));
		// the history comes from the server and is kept in the database
		awaitSocket(() -> rows(chat).size() == 4);
		assertEquals("Can I bring my old reports?", last(chat).getText());
		// the disclaimer on top slides away when tapped
		View disclaimer = chat.findViewById(R.id.chat_tv_disclaimer);
		assertEquals(chat.getString(R.string.group_chat_tv_disclaimer_patient), text(chat, R.id.chat_tv_disclaimer));
		// The tap must move the disclaimer up by exactly its own height within about a second. The
		// 0.5 px tolerance absorbs float rounding, and the height check keeps a zero-height view
		// from passing.
		float top = disclaimer.getY();
		disclaimer.performClick();
		hold(1100);
		assertEquals(top - disclaimer.getHeight(), disclaimer.getY(), 0.5f);
		assertTrue(disclaimer.getHeight() > 0);

		type(chat, R.id.chat_message, "Monday is fine");
		click(chat, R.id.chat_send);
		assertEquals("Monday is fine", last(chat).getText());
		// Right after the click, the row shows with send status "0". It turns "1" once the socket
		// round trip completes, giving 4 history rows plus this one.
		assertEquals("0", last(chat).getSendStatus());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		assertEquals(5, rows(chat).size());
		// Zhao's push carries the text and sender 1001, the user id of 13800000001.
		JSONObject push = zhao.next("group.push").getJSONArray("data").getJSONObject(0);
		assertEquals("Monday is fine", push.getString("content"));
		assertEquals("1001", push.getString("user_id"));

		// A message from the peer arrives as a sixth row whose getMsgType is true and whose user
		// id is 2002.
		zhao.send("group.send", new JSONObject().put("group_id", "1").put("content", "See you then").put("type", "1").put("extra", "9"));
		awaitSocket(() -> "See you then".equals(last(chat).getText()));
		ChatMsgEntity in = last(chat);
		assertTrue(in.getMsgType());
		assertEquals("2002", in.getUser_id());
		assertEquals(6, rows(chat).size());
	}

	/** group 2 with 35 messages, 34 sent in one second: 30 come on opening, pulling down brings the 5 older ones (server, then local pages offline) */
	@Test
	public void pullDownLoadsOlderPages() throws Exception {
		// Adds 34 messages to group 2, with ids 101 to 134, all sharing one timestamp. Together
		// with the one already there, the group holds 35.
		JSONArray messages = server.table("chatMessages");
		for (int i = 1; i <= 34; i++) {
			messages.put(new JSONObject().put("message_id", String.valueOf(100 + i)).put("group_id", "2").put("user_id", "2001")
					.put("content", "value " + i).put("type", "1").put("created_time", "2026-12-03 08:00:00"));
		}
		ActivityGroupChat chat = openGroup("13800000001", 1);
		// A page is 30 rows, so the first load holds values 5 to 34, with value 5 on top.
		awaitSocket(() -> rows(chat).size() == 30);
		assertEquals("value 5", rows(chat).get(0).getText());
		pull(chat);
		// The pull adds the five older ones, values 1 to 4 and the group's original message, for
		// 35 rows.
		awaitSocket(() -> rows(chat).size() == 35);
		assertEquals("Send me your fasting sugar values every week.", rows(chat).get(0).getText());
		assertEquals("value 34", last(chat).getText());

		// scrolled up, a new message shows as a count; a tap on it goes down to it
		Peer wang = peer("13900000001");
		ChatListView list = (ChatListView) chat.findViewById(R.id.listview);
		// Selecting row 1 takes the list off its bottom, so new messages are counted instead of
		// scrolled to.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Each message is awaited before the next is sent, so both land and the counter reads 2.
		for (int i = 1; i <= 2; i++) {
			wang.send("group.send", new JSONObject().put("group_id", "2").put("content", "new " + i).put("type", "1").put("extra", "1"));
			awaitSocket(() -> last(chat).getText().startsWith("new "));
		}
		awaitSocket(() -> "new 2".equals(last(chat).getText()));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_tv_new_message_num).getVisibility());
		assertEquals("2", text(chat, R.id.chat_tv_new_message_num));
		click(chat, R.id.chat_tv_new_message_num);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isBottom());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_tv_new_message_num).getVisibility());

		// offline, the same chat opened again reads its pages from the database
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The same intent is relaunched with no active network, so the rows come from the
		// database. The 35 messages plus the 2 new ones make 37 stored, and the first page shows
		// 30 of them, ending at new 2.
		ActivityGroupChat again = launch(ActivityGroupChat.class, chat.getIntent());
		await(() -> rows(again).size() == 30);
		assertEquals("new 2", last(again).getText());
		// The refresh listener is read from the list by reflection, so a page loads without a
		// touch gesture. One call brings the remaining 7 rows; a second call finds nothing older
		// and leaves 37.
		CustomerListView.OnRefreshListener refresh = ReflectionHelpers.getField(again.findViewById(R.id.listview), "refreshListener");
		refresh.onRefresh();
		assertEquals(37, rows(again).size());
		refresh.onRefresh();
		assertEquals(37, rows(again).size());
	}

	/**
	 * Fakes a pull-down on the chat list. With the list at the top, a finger goes down at y 10,
	 * drags to y 600 and lifts, a 590 px drag.
	 */
	private static void pull(Activity chat) throws Exception {
		ChatListView list = (ChatListView) chat.findViewById(R.id.listview);
		// a finger on the screen puts the window in touch mode, where the list scrolls up to its pull-down header
		ReflectionHelpers.setField(ReflectionHelpers.getField(list, "mAttachInfo"), "mInTouchMode", true);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** a picture from the gallery and a held voice take go up to the server and out over the socket */
	@Test
	public void pictureAndVoiceMessages() throws Exception {
		Peer zhao = peer("13900000002");
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);

		click(chat, R.id.chat_more);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_layout_more).getVisibility());
		click(chat, R.id.chat_tv_photo);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 40 by 30 PNG is written to the cache, so the pick result points at an image the
		// chat can upload.
		File png = new File(app.getCacheDir(), "eye.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The picture row appears at once. After the upload, its push is type "2" with a URL under
		// the server's files path, and the local row's text is a URL too.
		assertEquals(MessageType.PICTURE, last(chat).getMessageType());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		JSONObject picture = zhao.next("group.push").getJSONArray("data").getJSONObject(0);
		assertEquals("2", picture.getString("type"));
		assertTrue(picture.getString("content").startsWith(server.url() + "/files/"));
		assertTrue(last(chat).getText().startsWith("http"));

		// the camera needs a storage card; its photo goes out the same way
		click(chat, R.id.chat_tv_camera);
		assertEquals(chat.getString(R.string.no_sd_no_camera), toast());
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		click(chat, R.id.chat_tv_camera);
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The test writes a JPEG to the path given in EXTRA_OUTPUT, where the camera app would
		// save its photo. It returns an empty intent because that file already holds the picture.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		assertEquals("2", zhao.next("group.push").getJSONArray("data").getJSONObject(0).getString("type"));

		// hold to talk: a take of 1.5 s is sent, a tap is too short, sliding up cancels
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read waits 20 ms and reports the whole buffer filled, so the recorder gets data
			// at a steady pace for as long as a take runs.
			public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
				sleep(20);
				return size;
			}

			public int readInByteArray(byte[] a, int offset, int size, boolean blocking) {
				sleep(20);
				return size;
			}
		});
		click(chat, R.id.chat_record);
		View talk = chat.findViewById(R.id.chat_talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// Touching down starts the take and relabels the button. After 1.5 s, lifting at the same
		// y sends it as an AUDIO row and a type "3" push.
		touch(talk, MotionEvent.ACTION_DOWN, 400);
		assertEquals(chat.getString(R.string.btn_talk_end), text(chat, R.id.chat_talk));
		hold(1500);
		touch(talk, MotionEvent.ACTION_UP, 400);
		assertEquals(MessageType.AUDIO, last(chat).getMessageType());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		JSONObject voice = zhao.next("group.push").getJSONArray("data").getJSONObject(0);
		assertEquals("3", voice.getString("type"));
		assertTrue(voice.getString("content").startsWith(server.url() + "/files/"));
		// the whole take went up, not a part still being written
		String url = voice.getString("content");
		// Drops the leading digits and underscore from the URL's last segment to get the
		// recording's local file name in the music directory.
		byte[] take = java.nio.file.Files.readAllBytes(new File(com.melnevex.base.utils.UtilsSDCard.getExternalFilesDirMusic(chat),
				url.substring(url.lastIndexOf('/') + 1).replaceFirst("^\\d+_", "")).toPath());
		// The take must be longer than the six-byte AMR header, and the file the server returns
		// must match it byte for byte.
		assertTrue(take.length > "#!AMR\n".length());
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertArrayEquals(take, in.readAllBytes());
		}
		// Row count after the one kept take; neither the tap nor the cancelled take below may
		// change it.
		int sent = rows(chat).size();

		hold(600);
		touch(talk, MotionEvent.ACTION_DOWN, 400);
		hold(300);
		touch(talk, MotionEvent.ACTION_UP, 400);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_iv_voice).getVisibility());
		hold(1100);
		assertEquals(View.GONE, chat.findViewById(R.id.chat_iv_voice).getVisibility());
		hold(600);
		// Moving from y 400 up to 300 before lifting cancels a take that is long enough to send.
		touch(talk, MotionEvent.ACTION_DOWN, 400);
		hold(1500);
		touch(talk, MotionEvent.ACTION_MOVE, 300);
		touch(talk, MotionEvent.ACTION_UP, 300);
		awaitSocket(() -> true);
		assertEquals(sent, rows(chat).size());
		// Three files match the two pictures and the one kept take, so neither the tap nor the
		// cancelled take was uploaded.
		assertEquals(3, server.table("chatFiles").length());
		assertEquals(9, server.table("chatMessages").length());
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/**
	 * Advances the main looper's clock, then sleeps the same time for real. Work on other threads,
	 * such as the audio source's reads, then runs for as long as the looper has moved on.
	 */
	private static void hold(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		sleep(ms);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** the case button opens the case list; the picked case goes out as a case card */
	@Test
	public void caseCardFromTheCaseList() throws Exception {
		Peer wang = peer("13900000001");
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		click(chat, R.id.chat_more);
		click(chat, R.id.chat_message_layout_case);
		// The case list is launched from the intent the chat started for a result, and its result
		// intent is handed back to the chat by hand.
		Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityCaseList cases = launch(ActivityCaseList.class, intent);
		ListView list = ((com.handmark.pulltorefresh.PullToRefreshListView) cases.findViewById(R.id.pull_listview)).getRefreshableView();
		await(() -> list.getAdapter().getCount() > 2);
		shadowOf(list).performItemClick(1);
		assertTrue(cases.isFinishing());
		String caseId = shadowOf(cases).getResultIntent().getStringExtra("caseId");
		String title = shadowOf(cases).getResultIntent().getStringExtra("title");
		shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, shadowOf(cases).getResultIntent());
		assertEquals(MessageType.CASE, last(chat).getMessageType());
		assertEquals(title, last(chat).getText());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		// The case card goes out as type "4", with the case id both in extend and in the extra
		// JSON's case_id.
		JSONObject card = wang.next("group.push").getJSONArray("data").getJSONObject(0);
		assertEquals("4", card.getString("type"));
		assertEquals(caseId, card.getString("extend"));
		assertEquals(caseId, new JSONObject(card.getString("extra")).getString("case_id"));
	}

	/** the doctor's group chat: "@" picks a member, DEL removes the whole mention, the sent text names who is meant */
	@Test
	public void doctorMentionsAMember() throws Exception {
		asDoctor();
		Peer han = peer("13800000002");
		ActivityGroupChat chat = openGroup("13900000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		assertEquals(chat.getString(R.string.group_chat_tv_disclaimer_doctor), text(chat, R.id.chat_tv_disclaimer));
		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		// Han Mei is picked in two rounds. In the first, a single DEL erases the whole "@HanMei "
		// mention; in the second, the mention stays for sending.
		for (int round = 0; round < 2; round++) {
			// Typing "@" starts the member picker for a result and passes 2001 as groupLordId.
			input.append("@");
			Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
			assertEquals("2001", pick.getStringExtra("groupLordId"));
			ActivityGroupMembersAt at = launch(ActivityGroupMembersAt.class, pick);
			ListView members = (ListView) at.findViewById(R.id.activity_group_members_at_lv);
			await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
			int hanRow = 0;
			while (!"1002".equals(((GroupMembers) members.getAdapter().getItem(hanRow)).getUserId())) {
				hanRow++;
			}
			shadowOf(members).performItemClick(hanRow);
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
			assertEquals("@HanMei ", input.getText().toString());
			if (round == 0) {
				input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				assertEquals("", input.getText().toString());
			}
		}
		input.append("please bring the reports");
		click(chat, R.id.chat_send);
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		JSONObject push = han.next("group.push").getJSONArray("data").getJSONObject(0);
		assertEquals("@HanMei please bring the reports", push.getString("content"));
		// The extra JSON lists the mentioned user ids, here only 1002.
		assertEquals("[1002]", new JSONObject(push.getString("extra")).getJSONArray("users").toString());

		// the person icon opens the group's settings
		click(chat, R.id.navigate_bar_person);
		Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ActivityGroupChatSetting.class.getName(), settings.getComponent().getClassName());
		assertEquals("1", settings.getStringExtra("groupId"));
		assertEquals("Eye care group", settings.getStringExtra("groupName"));
	}
}
