// Stand-in server (stubs/server) for the consultation service's server: consultation groups
// (info, members, applications, settings, reports), chat uploads, and the chat websocket (ChatSocket).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * State (data/chat.json): chatGroups {group_id, title, logo, intro, user_id (owner), is_restrict,
 * members, administrators, fazed (ids of members who muted it)}, chatMessages (see ChatSocket),
 * chatApplies {apply_id, group_id, user_id, content, status "100" pending / "200" consented /
 * "300" refused}, chatFiles {id, url} (uploads, their id stands for the url in messages),
 * chatReports. Member remarks are the fans' remarks of ApiDoctors' follows.
 */
public class ApiChat {
	private static final String GROUP = "/api/talk/group/";
	private static final Map<StubServer, ChatSocket> SOCKETS = new IdentityHashMap<StubServer, ChatSocket>();

	/** a refused request: answered with code 40001 and the message */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	interface Action {
		Object run(Request r, String me) throws Exception;
	}

	public static void register(StubServer s) throws Exception {
		s.seed("chat.json");
		route(s, GROUP + "getGroupInfo", (r, me) -> info(r.server, member(r, me), me));
		route(s, GROUP + "member-paginator", ApiChat::members);
		route(s, GROUP + "member-uid", (r, me) -> member(r, me).getJSONArray("members"));
		route(s, GROUP + "delMember", ApiChat::delMember);
		route(s, GROUP + "editGroupInfo", ApiChat::edit);
		route(s, GROUP + "fazed", (r, me) -> info(r.server, set(member(r, me), "fazed", me, "200".equals(r.param("fazed"))), me));
		route(s, GROUP + "quit", ApiChat::quit);
		route(s, GROUP + "dissolve", ApiChat::dissolve);
		route(s, GROUP + "join", (r, me) -> add(r, me, "patient_user_ids", "2"));
		route(s, GROUP + "invite", (r, me) -> add(r, me, "doctor_user_ids", "1"));
		route(s, GROUP + "setAdministrators", ApiChat::setAdministrators);
		route(s, GROUP + "groupDoctorPaginator", ApiChat::doctors);
		route(s, GROUP + "mygroup", ApiChat::mygroup);
		route(s, GROUP + "showGroupInfo", (r, me) -> show(r.server, group(r.server, r.param("group_id", ""))));
		route(s, GROUP + "applyJoin", ApiChat::applyJoin);
		route(s, GROUP + "applyPaginator", ApiChat::applies);
		route(s, GROUP + "consentApply", (r, me) -> decide(r, me, "200"));
		route(s, GROUP + "refuseApply", (r, me) -> decide(r, me, "300"));
		route(s, GROUP + "getUntreated", ApiChat::untreated);
		route(s, GROUP + "delMsg", ApiChat::delMsg);
		route(s, "/api/report/report/postReport", ApiChat::report);
		route(s, "/talk/upload/pic", ApiChat::upload);
		route(s, "/talk/upload/voice", ApiChat::upload);
		ChatSocket socket = new ChatSocket(s);
		socket.begin();
		synchronized (SOCKETS) {
			SOCKETS.put(s, socket);
		}
		s.onStop(() -> {
			synchronized (SOCKETS) {
				SOCKETS.remove(s);
			}
			socket.end();
		});
	}

	/** "ws://127.0.0.1:PORT", the value of the app's SOCKET_URL setting for this server */
	public static String socketUrl(StubServer s) {
		synchronized (SOCKETS) {
			return SOCKETS.get(s).url();
		}
	}

	private static void route(StubServer s, String path, Action a) {
		s.route(path, r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Response.tokenExpired();
			}
			try {
				return Response.ok(a.run(r, u.getString("user_id")));
			} catch (Fail f) {
				return Response.fail("40001", f.getMessage());
			}
		});
	}

	static void check(boolean ok, String msg) {
		if (!ok) {
			throw new Fail(msg);
		}
	}

	// ---- helpers (also used by ChatSocket) ----

	static JSONObject group(StubServer s, String groupId) {
		JSONObject g = s.find("chatGroups", "group_id", groupId);
		check(g != null, "This group does not exist");
		return g;
	}

	static boolean has(JSONObject o, String key, String id) {
		return ids(o, key).contains(id);
	}

	static List<String> ids(JSONObject o, String key) {
		List<String> list = new ArrayList<String>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	/** adds id to (on) or removes it from (off) the id list o[key] */
	static JSONObject set(JSONObject o, String key, String id, boolean on) throws Exception {
		List<String> list = ids(o, key);
		list.remove(id);
		if (on) {
			list.add(id);
		}
		o.put(key, new JSONArray(list));
		return o;
	}

	static JSONObject user(StubServer s, String id) {
		JSONObject u = s.find("users", "user_id", id);
		check(u != null, "No such user");
		return u;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject member(Request r, String me) {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(has(g, "members", me), "You are not a member of this group");
		return g;
	}

	private static boolean manages(JSONObject g, String me) {
		return me.equals(g.optString("user_id")) || has(g, "administrators", me);
	}

	private static JSONObject owned(Request r, String me) {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(me.equals(g.optString("user_id")), "Only the group owner may do this");
		return g;
	}

	private static JSONObject info(StubServer s, JSONObject g, String me) throws Exception {
		JSONObject o = show(s, g);
		o.put("is_restrict", g.optString("is_restrict", "100"));
		o.put("is_fazed", has(g, "fazed", me) ? "200" : "100");
		JSONArray admins = new JSONArray();
		for (String id : ids(g, "administrators")) {
			admins.put(new JSONObject().put("user_id", id).put("realname", user(s, id).optString("realname")));
		}
		return o.put("administrators", admins);
	}

	private static JSONObject show(StubServer s, JSONObject g) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "group_id", "title", "intro", "user_id" }) {
			o.put(k, g.optString(k));
		}
		o.put("logo", ApiAccount.abs(s, g.optString("logo")));
		o.put("member_count", String.valueOf(ids(g, "members").size()));
		return o.put("realname", user(s, g.optString("user_id")).optString("realname"));
	}

	// ---- endpoints ----

	/** owner first, then administrators, then the others in joining order */
	private static Object members(Request r, String me) throws Exception {
		JSONObject g = member(r, me);
		List<String> order = new ArrayList<String>(), all = ids(g, "members");
		order.add(g.optString("user_id"));
		for (String id : ids(g, "administrators")) {
			order.add(order.contains(id) || !all.contains(id) ? null : id);
		}
		for (String id : all) {
			order.add(order.contains(id) ? null : id);
		}
		JSONArray list = new JSONArray();
		for (String id : order) {
			if (id != null) {
				JSONObject u = user(r.server, id), f = ApiDoctors.follow(r.server, id, me);
				list.put(new JSONObject().put("user_id", id).put("realname", u.optString("realname"))
						.put("head", ApiAccount.abs(r.server, u.optString("head"))).put("utype", u.optString("utype"))
						.put("identify", has(g, "administrators", id) ? "200" : "100").put("remark", f == null ? "" : f.optString("remark")));
			}
		}
		// the app asks for all members with size Long.MAX_VALUE
		String size = r.param("size", "20").trim();
		r.params.put("size", size.matches("\\d{10,}") ? String.valueOf(Integer.MAX_VALUE / 2) : size);
		return ApiAccount.page(list, r, 20);
	}

	private static Object delMember(Request r, String me) throws Exception {
		JSONObject g = group(r.server, r.param("group_id", ""));
		String id = r.param("member_user_id", "");
		check(manages(g, me), "Only the group owner or an assistant may remove members");
		check(has(g, "members", id), "This user is not a member of the group");
		check(!id.equals(g.optString("user_id")) && (!has(g, "administrators", id) || me.equals(g.optString("user_id"))),
				"You may not remove this member");
		leave(g, id);
		return info(r.server, g, me);
	}

	private static void leave(JSONObject g, String id) throws Exception {
		set(g, "members", id, false);
		set(g, "administrators", id, false);
		set(g, "fazed", id, false);
	}

	private static Object edit(Request r, String me) throws Exception {
		JSONObject g = owned(r, me);
		if (r.param("name") != null) {
			check(!r.param("name").trim().isEmpty(), "The group name may not be empty");
			g.put("title", r.param("name").trim());
		} else if (r.param("intro") != null) {
			g.put("intro", r.param("intro").trim());
		} else if (r.param("cover") != null) {
			JSONObject f = r.server.find("chatFiles", "id", r.param("cover"));
			check(f != null, "The picture was not uploaded");
			g.put("logo", f.getString("url"));
		} else {
			String restrict = r.param("is_restrict", "");
			check(restrict.equals("100") || restrict.equals("200"), "Nothing to change");
			g.put("is_restrict", restrict);
		}
		return info(r.server, g, me);
	}

	private static Object quit(Request r, String me) throws Exception {
		JSONObject g = member(r, me);
		check(!me.equals(g.optString("user_id")), "The owner dissolves the group instead");
		leave(g, me);
		return new JSONObject().put("group_id", g.getString("group_id"));
	}

	private static Object dissolve(Request r, String me) throws Exception {
		JSONObject g = owned(r, me);
		JSONArray groups = r.server.table("chatGroups");
		for (int i = groups.length() - 1; i >= 0; i--) {
			if (groups.getJSONObject(i) == g) {
				groups.remove(i);
			}
		}
		return new JSONObject().put("group_id", g.getString("group_id"));
	}

	/** a doctor member adds users of utype (ids comma separated) to the group */
	private static Object add(Request r, String me, String key, String utype) throws Exception {
		JSONObject g = member(r, me);
		check(ApiAccount.isDoctor(user(r.server, me)), "Only doctors may add members");
		String[] ids = r.param(key, "").split(",");
		for (String id : ids) {
			check(utype.equals(user(r.server, id.trim()).optString("utype")), "Wrong kind of user: " + id);
		}
		for (String id : ids) {
			set(g, "members", id.trim(), true);
		}
		return info(r.server, g, me);
	}

	/** the owner names up to 5 doctor members as assistants (an empty list removes all) */
	private static Object setAdministrators(Request r, String me) throws Exception {
		JSONObject g = owned(r, me);
		JSONArray admins = new JSONArray();
		for (String id : r.param("administrator_ids", "").split(",")) {
			if (!id.trim().isEmpty()) {
				check(has(g, "members", id.trim()) && ApiAccount.isDoctor(user(r.server, id.trim())) && !id.trim().equals(me),
						"Assistants are chosen among the doctors of the group");
				admins.put(id.trim());
			}
		}
		check(admins.length() <= 5, "A group has at most 5 assistants");
		g.put("administrators", admins);
		return info(r.server, g, me);
	}

	private static Object doctors(Request r, String me) throws Exception {
		JSONArray all = new JSONArray();
		for (String id : ids(member(r, me), "members")) {
			JSONObject u = user(r.server, id);
			if (ApiAccount.isDoctor(u)) {
				all.put(ApiDoctors.doctorInfo(r.server, u, false).put("realname", u.optString("realname"))
						.put("head", ApiAccount.abs(r.server, u.optString("head"))));
			}
		}
		return ApiAccount.page(all, r, 20);
	}

	private static Object mygroup(Request r, String me) throws Exception {
		JSONArray groups = r.server.table("chatGroups"), mine = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			if (has(groups.getJSONObject(i), "members", me)) {
				mine.put(show(r.server, groups.getJSONObject(i)));
			}
		}
		return new JSONObject().put("groups", mine);
	}

	private static Object applyJoin(Request r, String me) throws Exception {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(!has(g, "members", me), "You are already a member of this group");
		JSONArray applies = r.server.table("chatApplies");
		for (int i = 0; i < applies.length(); i++) {
			JSONObject a = applies.getJSONObject(i);
			check(!(a.optString("group_id").equals(g.optString("group_id")) && me.equals(a.optString("user_id"))
					&& "100".equals(a.optString("status"))), "Your application is waiting for review");
		}
		JSONObject a = new JSONObject().put("apply_id", ApiAccount.nextId(applies, "apply_id")).put("group_id", g.getString("group_id"))
				.put("user_id", me).put("content", r.param("content", "").trim()).put("status", "100").put("created_time", now());
		applies.put(a);
		return a;
	}

	/** the group's applications, newest first, with the applicant's name and head */
	private static Object applies(Request r, String me) throws Exception {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(manages(g, me), "Only the group owner or an assistant may see applications");
		JSONArray applies = r.server.table("chatApplies"), all = new JSONArray();
		for (int i = applies.length() - 1; i >= 0; i--) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optString("group_id").equals(g.getString("group_id"))) {
				JSONObject u = user(r.server, a.optString("user_id"));
				all.put(new JSONObject(a.toString()).put("realname", u.optString("realname"))
						.put("head", ApiAccount.abs(r.server, u.optString("head"))));
			}
		}
		return ApiAccount.page(all, r, 20);
	}

	private static Object decide(Request r, String me, String status) throws Exception {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(manages(g, me), "Only the group owner or an assistant may handle applications");
		JSONObject a = r.server.find("chatApplies", "apply_id", r.param("apply_id", ""));
		check(a != null && a.optString("group_id").equals(g.getString("group_id")), "No such application");
		check("100".equals(a.optString("status")), "This application was already handled");
		a.put("status", status);
		if ("200".equals(status)) {
			set(g, "members", a.getString("user_id"), true);
		}
		return a;
	}

	/** ids of the groups the user owns or assists with applications waiting */
	private static Object untreated(Request r, String me) throws Exception {
		JSONArray applies = r.server.table("chatApplies"), ids = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < applies.length(); i++) {
			JSONObject a = applies.getJSONObject(i), g = r.server.find("chatGroups", "group_id", a.optString("group_id"));
			if (g != null && "100".equals(a.optString("status")) && manages(g, me) && !seen.contains(g.getString("group_id"))) {
				seen.add(g.getString("group_id"));
				ids.put(g.getString("group_id"));
			}
		}
		return new JSONObject().put("groupIdList", ids);
	}

	/** hides the messages from the user's history (others keep them) */
	private static Object delMsg(Request r, String me) throws Exception {
		JSONObject g = member(r, me);
		for (String id : r.param("message_ids", "").split(",")) {
			JSONObject m = r.server.find("chatMessages", "message_id", id.trim());
			check(m != null && g.getString("group_id").equals(m.optString("group_id")), "No such message: " + id);
			set(m, "deleted", me, true);
		}
		return new JSONObject().put("message_ids", r.param("message_ids"));
	}

	private static Object report(Request r, String me) throws Exception {
		JSONObject g = group(r.server, r.param("group_id", ""));
		check(!r.param("content", "").trim().isEmpty(), "Choose a reason");
		JSONArray reports = r.server.table("chatReports");
		JSONObject o = new JSONObject().put("report_id", ApiAccount.nextId(reports, "report_id")).put("group_id", g.getString("group_id"))
				.put("user_id", me).put("content", r.param("content").trim()).put("created_time", now());
		reports.put(o);
		return o;
	}

	private static Object upload(Request r, String me) throws Exception {
		Request.Upload u = r.files.get("file");
		check(u != null && u.data.length > 0, "No file was uploaded");
		JSONArray files = r.server.table("chatFiles");
		JSONObject f = new JSONObject().put("id", ApiAccount.nextId(files, "id")).put("url", u.url).put("user_id", me);
		files.put(f);
		return new JSONObject().put("id", f.getString("id")).put("url", u.url);
	}
}
