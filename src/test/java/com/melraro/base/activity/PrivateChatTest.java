package com.melraro.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melraro.base.R;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.database.GreenDaoMessagePrivateRepository;
import com.melraro.greenrobot.dao.MessagePrivate;
import com.melraro.greenrobot.dao.MessageSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The private chat from the start: a doctor's message reaches the session list, opens there, and is answered. */
public class PrivateChatTest extends ChatAppTest {
	@Test
	public void privateMessageFromSessionsAndReply() throws Exception {
		Peer wang = peer("13900000001");
		wang.send("private.send", new JSONObject().put("to_uid", "1001").put("content", "How is your eye today?").put("type", "1").put("extra", "3"));
		assertTrue(wang.next("private.send").getBoolean("stat"));
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		// the socket delivers what came while the patient was away: a session and the unread badge
		ListView sessions = (ListView) main.findViewById(R.id.message_listview);
		awaitSocket(() -> main.findViewById(R.id.main_tv_unread).getVisibility() == View.VISIBLE && sessions.getAdapter() != null);
		assertEquals("1", text(main, R.id.main_tv_unread));
		shadowOf(sessions).performItemClick(1);
		ActivityGroupChat chat = next(main, ActivityGroupChat.class);
		pump();
		assertEquals("Dr. Wang", text(chat, R.id.navigate_bar_title));
		assertEquals("How is your eye today?", last(chat).getText());
		assertTrue(last(chat).getMsgType());

		type(chat, R.id.chat_message, "Much better, thank you");
		click(chat, R.id.chat_send);
		assertEquals("0", last(chat).getSendStatus());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		JSONObject push = wang.next("private.push").getJSONObject("data");
		assertEquals("Much better, thank you", push.getString("content"));
		assertEquals("1001", push.getString("from_uid"));
		assertEquals(2, rows(chat).size());

		// the doctor writes again
		wang.send("private.send", new JSONObject().put("to_uid", "1001").put("content", "Good").put("type", "1").put("extra", "4"));
		awaitSocket(() -> rows(chat).size() == 3);
		ChatMsgEntity in = last(chat);
		assertEquals("Good", in.getText());

		// the person icon opens the private chat settings with the doctor
		click(chat, R.id.navigate_bar_person);
		Intent settings = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatSettingScreen.class.getName(), settings.getComponent().getClassName());
		assertEquals("2001", settings.getStringExtra("userId"));
		assertEquals("Dr. Wang", settings.getStringExtra("userName"));
		// the address is the doctor's hospital, read from the server's user info
		assertEquals("Beijing Central Hospital",
				settings.getStringExtra("address"));
		ChatSettingScreen screen = launch(ChatSettingScreen.class, settings);
		assertEquals(settings.getStringExtra("address"), text(screen, R.id.chat_setting_tv_address));
		screen.onClickClearRecord(null);
		ShadowDialog.getLatestDialog().findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_right).performClick();
		assertEquals(0, new GreenDaoMessagePrivateRepository(screen).getAll("1001", "2001", 1, 30).size());
	}

	/** the doctor's side: a patient's avatar opens the patient's page, where the remark is changed */
	@Test
	public void doctorOpensThePatientAndRemarks() throws Exception {
		asDoctor();
		Peer li = peer("13800000001");
		li.send("private.send", new JSONObject().put("to_uid", "2001").put("content", "Doctor, a question").put("type", "1").put("extra", "2"));
		ActivityMain main = (ActivityMain) login("13900000001", "123456");
		ListView sessions = (ListView) main.findViewById(R.id.message_listview);
		int[] i = { 0 };
		// the session of Li Lei's message, once the socket has delivered it
		awaitSocket(() -> {
			for (i[0] = 1; sessions.getAdapter() != null && i[0] < sessions.getAdapter().getCount(); i[0]++) {
				Object row = sessions.getAdapter().getItem(i[0]);
				if (row instanceof MessageSession && "2001".equals(((MessageSession) row).getLogin_user_id())
						&& "1001".equals(((MessageSession) row).getPrivate_user_id())) {
					return true;
				}
			}
			return false;
		});
		shadowOf(sessions).performItemClick(i[0]);
		ActivityGroupChat chat = next(main, ActivityGroupChat.class);
		pump();
		assertEquals("Doctor, a question", last(chat).getText());
		// doctors send no case cards in private chats
		assertEquals(View.GONE, chat.findViewById(R.id.chat_message_layout_case).getVisibility());
		chat.onClickFriendDetail(last(chat));
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals("1001", intent.getStringExtra("userId"));
		FriendDetail friend = launch(FriendDetail.class, intent);
		await(() -> "Li Lei".equals(text(friend, R.id.friend_detail_tv_name)));
		friend.onClickRemark(null);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_confirm_edit_et)).setText("Left eye");
		edit.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		await(() -> "Left eye".equals(server.find("follows", "user_id", "1001").optString("remark")));
		settle();
		assertEquals("Left eye", text(friend, R.id.friend_detail_tv_remark));
		assertEquals("Left eye", shadowOf(friend).getResultIntent().getStringExtra("userNote"));
	}

	/** a pushed message whose extra carries the sender's own row id is stored as a new row, not over the patient's row of that id */
	@Test
	public void pushWithTheSendersDbIdKeepsTheStoredRow() throws Exception {
		Peer wang = peer("13900000001");
		wang.send("private.send", new JSONObject().put("to_uid", "1001").put("content", "How is your eye today?").put("type", "1").put("extra", "3"));
		assertTrue(wang.next("private.send").getBoolean("stat"));
		// Dr. Zhao's message as a server that keeps his extra has it: db_id 1 is his device's row
		server.table("chatMessages").put(new JSONObject().put("message_id", "900").put("to_uid", "1001").put("user_id", "2002")
				.put("content", "Rest your eyes tonight").put("type", "1").put("extend", "").put("extra", "{\"db_id\":\"1\"}")
				.put("voice_length", "").put("created_time", "2026-12-04 08:00:00").put("created_ip", "127.0.0.1")
				.put("unread", new JSONArray().put("1001")));
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		// both are pushed on connecting, Dr. Wang's first (the patient's row 1); the app acknowledges Dr. Zhao's
		awaitSocket(() -> server.find("chatMessages", "message_id", "900").optJSONArray("unread").length() == 0);
		GreenDaoMessagePrivateRepository db = new GreenDaoMessagePrivateRepository(main);
		assertEquals("How is your eye today?", db.getMessagePrivate(1).getContent());
		assertEquals("2001", db.getMessagePrivate(1).getPrivate_user_id());
		List<MessagePrivate> zhao = db.getAll("1001", "2002", 1, 30);
		assertEquals(1, zhao.size());
		assertEquals("Rest your eyes tonight", zhao.get(0).getContent());
		assertNotEquals(1L, (long) zhao.get(0).getId());
	}
}
