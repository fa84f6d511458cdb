package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.service.ServiceTask;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ApiChat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests: the app's ServiceSocketConnect built once and handed every start the app asks for
 * (Robolectric starts no service by itself), and other users on plain websockets.
 */
public abstract class ChatAppTest extends AppTest {
	private ServiceController<ServiceSocketConnect> socket;
	private int starts;
	private ServiceTask task;
	private final List<Peer> peers = new ArrayList<>();
	/** the main screen that openGroup logged in to */
	protected ActivityMain main;

	/** delivers the starts of ServiceSocketConnect and ServiceTask that the app asked for, as the system would */
	protected void pump() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (ServiceSocketConnect.class.getName().equals(i.getComponent().getClassName())) {
				if (socket == null) {
					socket = Robolectric.buildService(ServiceSocketConnect.class, i).create();
				}
				socket.withIntent(i).startCommand(0, ++starts);
			} else if (ServiceTask.class.getName().equals(i.getComponent().getClassName())) {
				if (task == null || !(Boolean) ReflectionHelpers.getField(task, "isCycle")) {
					task = Robolectric.buildService(ServiceTask.class, i).create().get();
				}
				task.onStartCommand(i, 0, 1);
			}
		}
	}

	/** runs the main looper, with the socket service fed, until the condition holds */
	protected void awaitSocket(BooleanSupplier condition) throws InterruptedException {
		await(() -> {
			pump();
			return condition.getAsBoolean();
		});
	}

	@After
	public void stopSocket() throws InterruptedException {
		if (socket != null) {
			// the process would end here: its polling thread and link must not outlive this test
			ReflectionHelpers.setField(socket.get(), "isCycle", false);
			Thread polling = ReflectionHelpers.getField(socket.get(), "pollThread");
			polling.interrupt(); // a sleeping poll wakes and ends without connecting again
			polling.join(10000);
			WebSocketConnection link = ReflectionHelpers.getField(socket.get(), "wsc");
			ReflectionHelpers.setField(socket.get(), "wsc", new WebSocketConnection() {
				@Override
				public void connect(String uri, WebSocketHandler handler) {
				}
			});
			WebSocketClient client = ReflectionHelpers.getField(link, "client");
			if (client != null) {
				client.closeBlocking(); // its close reaches the service now, not in the next test
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		for (Peer p : peers) {
			p.close();
		}
	}

	/** logs in, opens the contacts tab and its group row, and picks the group at index from the list */
	protected ActivityGroupChat openGroup(String mobile, int index) throws Exception {
		main = (ActivityMain) login(mobile, "123456");
		click(main, R.id.main_rb_contact);
		click(main, R.id.contact_rl_group_chat);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(groups).clickOnItem(index);
		ActivityGroupChat chat = next(main, ActivityGroupChat.class);
		pump();
		return chat;
	}

	protected static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	protected static List<ChatMsgEntity> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		List<ChatMsgEntity> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof ChatMsgEntity) {
				rows.add((ChatMsgEntity) o);
			}
		}
		return rows;
	}

	protected static ChatMsgEntity last(Activity chat) {
		List<ChatMsgEntity> rows = rows(chat);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/** another user, logged in through /member/login, on the chat socket */
	protected Peer peer(String mobile) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/member/login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("account=" + mobile + "&pwd=123456").getBytes(StandardCharsets.UTF_8));
		}
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		String token = new JSONObject(body).getJSONObject("data").getString("token");
		Peer p = new Peer(URI.create(ApiChat.socketUrl(server) + "?ticket="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(token.getBytes()), "UTF-8")));
		p.connectBlocking(10, TimeUnit.SECONDS);
		peers.add(p);
		return p;
	}

	protected static class Peer extends WebSocketClient {
		private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

		Peer(URI uri) {
			super(uri);
		}

		/** the next frame of cmd (others skipped), its result */
		public JSONObject next(String cmd) throws Exception {
			for (JSONObject f; (f = frames.poll(10, TimeUnit.SECONDS)) != null;) {
				if (cmd.equals(f.optString("cmd"))) {
					return f.getJSONObject("result");
				}
			}
			assertNotNull("no " + cmd, null);
			return null;
		}

		public void send(String cmd, JSONObject params) throws Exception {
			send(new JSONObject().put("cmd", cmd).put("params", params).toString());
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				frames.add(new JSONObject(message));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
