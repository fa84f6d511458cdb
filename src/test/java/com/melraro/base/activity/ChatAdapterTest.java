/*
 * Checks the rows ChatMsgViewAdapter builds for a group chat: which views each message kind shows,
 * incoming and outgoing, the long-press menu with copy, withdraw and delete, and sends the server
 * refuses. Each test opens the group through openGroup and waits with awaitSocket, which keeps
 * delivering the services the app starts; another user acts through a Peer on its own websocket.
 * Rows are built fresh from the adapter with getView, so they reflect its current data whether or
 * not the list has laid them out.
 */
package com.melraro.base.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.adapter.ChatMsgViewAdapter;
import com.melraro.base.application.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the chat: each kind in and out, send states, the long-press menu and the avatars. */
public class ChatAdapterTest extends ChatAppTest {
	/**
	 * The list wraps the chat adapter in a HeaderViewListAdapter, so it is unwrapped to reach
	 * ChatMsgViewAdapter.
	 */
	private static ChatMsgViewAdapter adapter(ActivityGroupChat chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		return (ChatMsgViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ActivityGroupChat chat, int index) {
		// Passing no recycled view makes a new row for the index, independent of what the list has
		// laid out.
		return adapter(chat).getView(index, null, (ListView) chat.findViewById(R.id.listview));
	}

	private static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void eachKindInAndOutAndAvatars() throws Exception {
		// The voice file only has to be stored and given a url; a picture message and a case card
		// go straight into the table before the chat opens.
		String voice = server.storeFile("v.amr", "#!AMR\n0000".getBytes());
		JSONArray messages = server.table("chatMessages");
		messages.put(new JSONObject().put("message_id", "11").put("group_id", "1").put("user_id", "2001").put("type", "2")
				.put("content", server.storeFile("p.png", new byte[] { 1 })).put("created_time", "2026-12-05 08:00:00"));
		messages.put(new JSONObject().put("message_id", "13").put("group_id", "1").put("user_id", "1002").put("type", "4").put("content", "Retina scan")
				.put("extend", "5").put("extra", "{\"case_id\":\"5\",\"case_user_name\":\"Han Mei\",\"case_user_gender\":\"2\",\"case_user_age\":\"30\"}")
				.put("created_time", "2026-12-05 08:02:00"));
		// The peer connects before the group opens, so its later send reaches the open chat.
		Peer zhao = peer("13900000002");
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 6);
		// a voice message arrives while the chat is open (its upload stands in the server's files)
		server.table("chatFiles").put(new JSONObject().put("id", "90").put("url", voice));
		zhao.send("group.send", new JSONObject().put("group_id", "1").put("content", "90").put("type", "3").put("voice_length", "3").put("extra", "8"));
		awaitSocket(() -> rows(chat).size() == 7);
		List<ChatMsgEntity> rows = rows(chat);

		// Indexes follow message order: 0 is the first incoming text, 1 the own reply, 4 the
		// picture, 5 the case card and 6 the voice just received.
		View out = row(chat, 1), text = row(chat, 0), picture = row(chat, 4), card = row(chat, 5), audio = row(chat, 6);
		// getMsgType false marks an outgoing row, which shows no sender name.
		assertTrue(rows.get(1).getText().startsWith("Thank you") && !rows.get(1).getMsgType());
		assertFalse(shows(out, R.id.chat_item_tv_name));
		assertEquals("Dr. Wang", ((TextView) text.findViewById(R.id.chat_item_tv_name)).getText().toString());
		assertTrue(shows(text, R.id.chat_item_tv_content) && !shows(text, R.id.chat_item_iv_picture));
		assertTrue(shows(picture, R.id.chat_item_iv_picture) && !shows(picture, R.id.chat_item_tv_content));
		// A voice not yet heard shows the unread dot, and its length 3 is followed by a double
		// quote.
		assertTrue(shows(audio, R.id.chat_item_ll_voice) && shows(audio, R.id.chat_item_iv_voice_unread));
		assertEquals("3\"", ((TextView) audio.findViewById(R.id.chat_item_tv_voice_length)).getText().toString());
		assertTrue(shows(card, R.id.chat_item_ll_case));
		// The case card joins name, gender text and age, separated by two spaces.
		assertEquals("Han Mei  " + app.getString(R.string.female) + "  30", ((TextView) card.findViewById(R.id.chat_item_tv_case_info)).getText().toString());
		// Dr. Zhao is an assistant of the group
		assertTrue(shows(row(chat, 2), R.id.chat_item_tv_admin) && !shows(text, R.id.chat_item_tv_admin));

		// a voice message plays after its download and is marked heard
		audio.findViewById(R.id.chat_item_ll_bubble).performClick();
		// The playing url is set at once, while is_play turns 200 only after the download.
		assertEquals(voice, adapter(chat).getPlayingUrl());
		await(() -> "200".equals(rows(chat).get(6).getIs_play()));
		// The card's bubble opens ActivityCaseDetail for the case_id held in its extra.
		card.findViewById(R.id.chat_item_ll_bubble).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityCaseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("case_id"));

		// the patient opens a doctor's page from the avatar, but not another patient's
		text.findViewById(R.id.chat_item_iv_head).performClick();
		Intent doctor = shadowOf(chat).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
		assertEquals("2001", doctor.getStringExtra("doctorId"));
		card.findViewById(R.id.chat_item_iv_head).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
		assertEquals(chat.getString(R.string.group_chat_setting_no_right), toast());
	}

	/** long-presses the bubble of a row: the items of its menu */
	private static List<String> menu(ActivityGroupChat chat, int index) {
		// The long press opens an AlertDialog, whose item labels are collected in order.
		row(chat, index).findViewById(R.id.chat_item_ll_bubble).performLongClick();
		List<String> items = new java.util.ArrayList<>();
		for (CharSequence c : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			items.add(c.toString());
		}
		return items;
	}

	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void longPressCopyRevokeDelete() throws Exception {
		Peer zhao = peer("13900000002");
		ActivityGroupChat chat = openGroup("13800000001", 0);
		// A text sent here becomes the fifth row, and the server's message id is read only once
		// its send status is 1.
		awaitSocket(() -> rows(chat).size() == 4);
		type(chat, R.id.chat_message, "Typo here");
		click(chat, R.id.chat_send);
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		String sentId = last(chat).getMessageId();
		// The peer's push for this text is taken off its queue, so the later next call finds the
		// withdraw notice.
		zhao.next("group.push");

		// someone else's text: copy and delete only
		assertEquals(java.util.Arrays.asList(chat.getString(R.string.chat_menu_copy), chat.getString(R.string.chat_menu_delete)), menu(chat, 0));
		choose(0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Welcome to the eye care group.", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// the own sent text can be taken back: everyone sees the notice instead
		assertEquals(3, menu(chat, 4).size());
		choose(1);
		awaitSocket(() -> MessageType.SYSTEM_TEXT.equals(last(chat).getMessageType()));
		assertEquals("Li Lei withdrew a message", last(chat).getText());
		assertEquals("100", server.find("chatMessages", "message_id", sentId).getString("type"));
		assertEquals("Li Lei withdrew a message", zhao.next("group.push").getJSONArray("data").getJSONObject(0).getString("content"));

		// delete: gone here and from this user's history on the server
		menu(chat, 0);
		choose(1);
		await(() -> rows(chat).size() == 4);
		assertEquals("Thank you, doctor. My left eye is still blurry.", rows(chat).get(0).getText());
		await(() -> server.find("chatMessages", "message_id", "1").optJSONArray("deleted") != null
				&& server.find("chatMessages", "message_id", "1").optJSONArray("deleted").toString().contains("1001"));
	}

	/** refused sends: the row is marked failed with its resend icon; a refused revoke shows the server's reason */
	@Test
	public void failedSendResendsAndRefusedRevoke() throws Exception {
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		JSONObject group = server.find("chatGroups", "group_id", "1");
		JSONArray members = group.getJSONArray("members");
		// With a member list that lacks 1001, the server refuses the send, and the row gets status
		// 2 and the failed icon.
		group.put("members", new JSONArray().put("2001").put("2002").put("1002"));
		type(chat, R.id.chat_message, "Are you there?");
		click(chat, R.id.chat_send);
		awaitSocket(() -> "2".equals(last(chat).getSendStatus()));
		View failed = row(chat, 4).findViewById(R.id.chat_item_iv_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());

		// With the members restored, the failed icon resends: the status goes to 0 at once, then
		// to 1, and no row is added.
		group.put("members", members);
		failed.performClick();
		assertEquals("0", last(chat).getSendStatus());
		awaitSocket(() -> "1".equals(last(chat).getSendStatus()));
		assertEquals(5, rows(chat).size());
		String id = last(chat).getMessageId();
		assertEquals("Are you there?", server.find("chatMessages", "message_id", id).getString("content"));

		// Marking the server row as type 100 makes the next withdraw fail with the server's reason
		// as a toast, and the text stays.
		server.find("chatMessages", "message_id", id).put("type", "100");
		menu(chat, 4);
		choose(1);
		awaitSocket(() -> "This message was already withdrawn".equals(toast()));
		assertEquals("Are you there?", last(chat).getText());
	}
}
