// Stand-in server (stubs/server) for the consultation service's chat websocket (the app's
// SOCKET_URL): relays group and private messages between the users' sockets, on Java-WebSocket,
// on 127.0.0.1 and a free port. Started and stopped by ApiChat.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connect: "?ticket=<Base64 of a login token>&device=..&version=..". Frames in: {"cmd","params"};
 * out: {"cmd","result":{"stat","msg","data"}}. chatMessages rows: {message_id, group_id (group)
 * or to_uid (private), user_id (sender), content (a picture/voice upload id becomes its url),
 * type, extend, extra (without the sender's db_id), voice_length, created_time, created_ip,
 * unread (recipients that have not acked it; pushed again when they connect), deleted}. A send
 * whose extra carries "revoke" withdraws that message of the sender (type "100", a notice text).
 */
public class ChatSocket extends WebSocketServer {
	private final StubServer s;
	private final Map<String, List<WebSocket>> online = new HashMap<String, List<WebSocket>>();
	private final CountDownLatch started = new CountDownLatch(1);
	private Exception failure;

	ChatSocket(StubServer s) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		this.s = s;
		setReuseAddr(true);
		setDaemon(true);
	}

	void begin() throws Exception {
		start();
		started.await(10, TimeUnit.SECONDS);
		if (failure != null) {
			throw failure;
		}
	}

	void end() {
		try {
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	String url() {
		return "ws://127.0.0.1:" + getPort();
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			failure = ex;
			started.countDown();
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		synchronized (s) {
			JSONObject u = s.userForToken(token(handshake.getResourceDescriptor()));
			if (u == null) {
				conn.close(4001, "Please log in again");
				return;
			}
			String me = u.optString("user_id");
			conn.setAttachment(me);
			if (!online.containsKey(me)) {
				online.put(me, new ArrayList<WebSocket>());
			}
			online.get(me).add(conn);
			try {
				deliverUnread(me);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (s) {
			List<WebSocket> list = online.get((String) conn.getAttachment());
			if (list != null) {
				list.remove(conn);
			}
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		String me = conn.getAttachment();
		synchronized (s) {
			try {
				JSONObject frame = new JSONObject(text);
				String cmd = str(frame, "cmd");
				JSONObject p = frame.optJSONObject("params");
				p = p == null ? new JSONObject() : p;
				if (cmd.equals("group.send") || cmd.equals("private.send")) {
					send(conn, me, cmd, p);
				} else if (cmd.equals("group.getOldMessage")) {
					history(conn, me, cmd, p);
				} else if (cmd.equals("group.recv") || cmd.equals("private.recv")) {
					for (String id : str(p, "message_id").split(",")) {
						JSONObject m = s.find("chatMessages", "message_id", id.trim());
						if (m != null) {
							ApiChat.set(m, "unread", me, false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** the token inside the ticket of "/?ticket=..&device=..", or null */
	private static String token(String resource) {
		int q = resource.indexOf('?');
		for (String pair : q < 0 ? new String[0] : resource.substring(q + 1).split("&")) {
			if (pair.startsWith("ticket=")) {
				try {
					String ticket = URLDecoder.decode(pair.substring(7).replace("+", "%2B"), "UTF-8").trim();
					return new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}

	private static String frame(String cmd, boolean stat, String msg, Object data) throws Exception {
		JSONObject result = new JSONObject().put("stat", stat).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
		return new JSONObject().put("cmd", cmd).put("result", result).toString();
	}

	private void sendTo(String userId, String cmd, Object data) throws Exception {
		List<WebSocket> list = online.get(userId);
		for (WebSocket c : list == null ? new ArrayList<WebSocket>() : list) {
			c.send(frame(cmd, true, "ok", data));
		}
	}

	/** group.send / private.send: stores (or withdraws), echoes to the sender, pushes to the recipients */
	private void send(WebSocket conn, String me, String cmd, JSONObject p) throws Exception {
		boolean group = cmd.startsWith("group");
		String extra = str(p, "extra");
		JSONObject m;
		try {
			String revoke = "";
			try {
				revoke = str(new JSONObject(extra), "revoke");
			} catch (Exception e) {
				// a bare db_id or no extra: an ordinary message
			}
			m = revoke.isEmpty() ? store(conn, me, group, p, extra) : withdraw(me, group, revoke);
		} catch (ApiChat.Fail f) {
			conn.send(frame(cmd, false, f.getMessage(), new JSONObject().put("extra", extra)));
			return;
		}
		conn.send(frame(cmd, true, "ok", view(m, me, extra)));
		for (String id : ApiChat.ids(m, "unread")) {
			if (group) {
				sendTo(id, "group.push", new JSONArray().put(view(m, id, null)));
			} else {
				sendTo(id, "private.push", view(m, id, null));
			}
		}
	}

	private JSONObject store(WebSocket conn, String me, boolean group, JSONObject p, String extra) throws Exception {
		String type = str(p, "type").isEmpty() ? str(p, "m_type") : str(p, "type"), content = str(p, "content");
		ApiChat.check(!content.trim().isEmpty(), "The message is empty");
		if (type.equals("2") || type.equals("3")) {
			JSONObject f = s.find("chatFiles", "id", content);
			ApiChat.check(f != null, "The file was not uploaded");
			content = f.getString("url");
		}
		JSONArray messages = s.table("chatMessages");
		JSONObject m = new JSONObject().put("message_id", ApiAccount.nextId(messages, "message_id")).put("user_id", me);
		List<String> to = new ArrayList<String>();
		if (group) {
			JSONObject g = ApiChat.group(s, str(p, "group_id"));
			ApiChat.check(ApiChat.has(g, "members", me), "You are not a member of this group");
			m.put("group_id", g.getString("group_id"));
			to.addAll(ApiChat.ids(g, "members"));
			to.remove(me);
		} else {
			String uid = str(p, "to_uid").isEmpty() ? str(p, "user_id") : str(p, "to_uid");
			ApiChat.check(!uid.equals(me), "You cannot write to yourself");
			m.put("to_uid", ApiChat.user(s, uid).getString("user_id"));
			to.add(uid);
		}
		String stored = extra;
		try {
			JSONObject o = new JSONObject(extra);
			o.remove("db_id");
			stored = o.length() == 0 ? "" : o.toString();
		} catch (Exception e) {
			stored = extra.matches("\\d+") ? "" : extra;
		}
		m.put("content", content).put("type", type.isEmpty() ? "1" : type).put("extend", str(p, "extend")).put("extra", stored)
				.put("voice_length", str(p, "voice_length")).put("created_time", ApiChat.now())
				.put("created_ip", conn.getRemoteSocketAddress().getAddress().getHostAddress()).put("unread", new JSONArray(to));
		messages.put(m);
		return m;
	}

	/** the sender's message id becomes a notice of type "100" for everyone in the conversation */
	private JSONObject withdraw(String me, boolean group, String messageId) throws Exception {
		JSONObject m = s.find("chatMessages", "message_id", messageId);
		ApiChat.check(m != null && m.has("group_id") == group, "No such message");
		ApiChat.check(me.equals(m.optString("user_id")), "Only the sender may withdraw a message");
		ApiChat.check(!"100".equals(m.optString("type")), "This message was already withdrawn");
		List<String> to = new ArrayList<String>();
		if (group) {
			JSONObject g = s.find("chatGroups", "group_id", m.getString("group_id"));
			to.addAll(g == null ? new ArrayList<String>() : ApiChat.ids(g, "members"));
			to.remove(me);
		} else {
			to.add(m.getString("to_uid"));
		}
		String name = ApiChat.user(s, me).optString("realname");
		return m.put("type", "100").put("content", name + " withdrew a message").put("extend", "").put("extra", "")
				.put("voice_length", "").put("unread", new JSONArray(to));
	}

	/** group.getOldMessage: the page_size newest messages before last_message_id, oldest first */
	private void history(WebSocket conn, String me, String cmd, JSONObject p) throws Exception {
		JSONArray page = new JSONArray();
		try {
			JSONObject g = ApiChat.group(s, str(p, "group_id"));
			ApiChat.check(ApiChat.has(g, "members", me), "You are not a member of this group");
			long before = Long.MAX_VALUE;
			int size = 30;
			try {
				before = Long.parseLong(str(p, "last_message_id"));
			} catch (NumberFormatException e) {
				// no cursor: the newest messages
			}
			try {
				size = Integer.parseInt(str(p, "page_size"));
			} catch (NumberFormatException e) {
				// default page
			}
			JSONArray messages = s.table("chatMessages");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = messages.length() - 1; i >= 0 && found.size() < size; i--) {
				JSONObject m = messages.getJSONObject(i);
				if (g.getString("group_id").equals(m.optString("group_id")) && Long.parseLong(m.getString("message_id")) < before
						&& !ApiChat.has(m, "deleted", me)) {
					found.add(0, m);
				}
			}
			for (JSONObject m : found) {
				page.put(view(m, me, null));
			}
		} catch (ApiChat.Fail f) {
			conn.send(frame(cmd, false, f.getMessage(), page));
			return;
		}
		conn.send(frame(cmd, true, "ok", page));
	}

	/** pushes what the user has not acked yet: one group.push per group, one private.push per message */
	private void deliverUnread(String me) throws Exception {
		JSONArray messages = s.table("chatMessages");
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (!ApiChat.has(m, "unread", me)) {
				continue;
			}
			if (m.has("group_id")) {
				if (!groups.containsKey(m.getString("group_id"))) {
					groups.put(m.getString("group_id"), new JSONArray());
				}
				groups.get(m.getString("group_id")).put(view(m, me, null));
			} else {
				sendTo(me, "private.push", view(m, me, null));
			}
		}
		for (JSONArray list : groups.values()) {
			sendTo(me, "group.push", list);
		}
	}

	/** the message as the app reads it; extra is the sender's own (with db_id) only in its echo */
	private JSONObject view(JSONObject m, String viewer, String extra) throws Exception {
		JSONObject o = new JSONObject(), u = ApiChat.user(s, m.getString("user_id"));
		for (String k : new String[] { "message_id", "content", "created_time", "created_ip", "type", "extend", "voice_length" }) {
			o.put(k, m.optString(k));
		}
		String read = ApiChat.has(m, "unread", viewer) ? "100" : "200";
		o.put("extra", extra == null ? m.optString("extra") : extra).put("is_read", read).put("is_play", read);
		String head = ApiAccount.abs(s, u.optString("head"));
		if (m.has("group_id")) {
			JSONObject g = s.find("chatGroups", "group_id", m.getString("group_id"));
			o.put("group_id", m.getString("group_id")).put("group_title", g == null ? "" : g.optString("title"))
					.put("group_logo", g == null ? "" : ApiAccount.abs(s, g.optString("logo")));
			return o.put("user_id", u.getString("user_id")).put("user_realname", u.optString("realname")).put("user_head", head)
					.put("user_type", u.optString("utype"));
		}
		return o.put("user_id", m.getString("to_uid")).put("to_uid", m.getString("to_uid")).put("from_uid", u.getString("user_id"))
				.put("from_user_realname", u.optString("realname")).put("from_user_head", head).put("from_user_type", u.optString("utype"));
	}
}
