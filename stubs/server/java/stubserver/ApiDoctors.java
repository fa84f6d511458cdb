// Stand-in server (stubs/server) for the consultation service's server: doctors, follows and fans,
// hospitals with their offices, places, share pages and a help page for the in-app browser.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * State (data/users.json): doctors are users with utype "1" and a "doctorinfo" object (hospital,
 * poffice, office, rank_id, prices, flags; missing ones take DEFAULTS), follows {user_id, f_uid,
 * remark}, buys {user_id, doctor_id} (is_buy), hospitals {hospital_id, title, province, city,
 * offices [{id, title, faculty, children [{id, title}]}]}, faculties, ranks, cities.
 */
public class ApiDoctors {
	private static final int PAGE_SIZE = 10;
	private static final String[] DEFAULTS = { "rank_id", "", "rank_remark", "", "is_verified", "0", "start_time", "09:00",
			"end_time", "17:00", "talk_enable", "0", "talk_price", "20", "talk_unit", "700", "talk_price_id", "",
			"tel_enable", "0", "tel_price", "30", "tel_unit", "15", "tel_price_id", "", "plus_enable", "0",
			"plus_price", "50", "plus_price_id", "", "is_volunteer", "0", "is_lecturer", "0", "description", "",
			"talk_commission", "0", "tel_commission", "0", "plus_commission", "0" };

	public static void register(StubServer s) {
		s.route("/member/follow/list", ApiDoctors::followList);
		s.route("/member/follow/add", r -> followChange(r, true));
		s.route("/member/follow/cancel", r -> followChange(r, false));
		s.route("/api/member/follow/fans-paginator", ApiDoctors::fans);
		s.route("/api/member/follow/modifyFansRemark", ApiDoctors::fansRemark);
		s.route("/api/member/doctor/paginator", r -> doctors(r, false));
		s.route("/doctor/profile/searchByRealnameFacultyId", r -> doctors(r, true));
		s.route("/member/doctor/show", ApiDoctors::show);
		s.route("/hospital/faculty/list", r -> Response.ok(r.server.table("faculties")));
		s.route("/hospital/read", ApiDoctors::hospital);
		s.route("/hospital/pagelist", r -> hospitals(r, r.param("city", ""), null));
		s.route("/search/hospital", r -> hospitals(r, null, r.param("keyword", "").trim().toLowerCase()));
		s.route("/location/list-city", ApiDoctors::cities);
		s.routePrefix("/jump/doctor/", r -> sharePage(r, true));
		s.routePrefix("/jump/member/", r -> sharePage(r, false));
		s.routePrefix("/help/", ApiDoctors::helpPage);
	}

	/** the follow row of user_id following f_uid, or null */
	public static JSONObject follow(StubServer s, String userId, String fUid) {
		JSONArray follows = s.table("follows");
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.optJSONObject(i);
			if (userId.equals(f.optString("user_id")) && fUid.equals(f.optString("f_uid"))) {
				return f;
			}
		}
		return null;
	}

	static boolean bought(StubServer s, String userId, String doctorId) {
		JSONArray buys = s.table("buys");
		for (int i = 0; i < buys.length(); i++) {
			JSONObject b = buys.optJSONObject(i);
			if (userId.equals(b.optString("user_id")) && doctorId.equals(b.optString("doctor_id"))) {
				return true;
			}
		}
		return false;
	}

	/** patient's doctors: an array of {is_buy, userinfo (with nested doctorinfo)} */
	static Response followList(Request r) throws Exception {
		JSONObject me = r.user();
		if (me == null) {
			return Response.tokenExpired();
		}
		JSONArray follows = r.server.table("follows"), all = new JSONArray();
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.getJSONObject(i);
			JSONObject d = r.server.find("users", "user_id", f.optString("f_uid"));
			if (d != null && me.getString("user_id").equals(f.optString("user_id"))) {
				all.put(new JSONObject().put("is_buy", bought(r.server, me.getString("user_id"), d.getString("user_id")) ? "1" : "0")
						.put("userinfo", ApiAccount.publicUser(r.server, d)));
			}
		}
		return Response.ok(ApiAccount.page(all, r, 100).getJSONArray("list"));
	}

	static Response followChange(Request r, boolean add) throws Exception {
		JSONObject me = r.user();
		if (me == null) {
			return Response.tokenExpired();
		}
		String uid = me.getString("user_id"), fUid = r.param("f_uid", "");
		JSONObject f = follow(r.server, uid, fUid);
		if (add) {
			if (r.server.find("users", "user_id", fUid) == null || uid.equals(fUid)) {
				return Response.fail("40400", "No such doctor");
			}
			if (f != null) {
				return Response.fail("40010", "Already followed");
			}
			r.server.table("follows").put(new JSONObject().put("user_id", uid).put("f_uid", fUid).put("remark", "")
					.put("created_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		} else {
			if (f == null) {
				return Response.fail("40011", "Not followed");
			}
			JSONArray follows = r.server.table("follows");
			for (int i = 0; i < follows.length(); i++) {
				if (follows.get(i) == f) {
					follows.remove(i);
					break;
				}
			}
		}
		return Response.ok(new JSONObject());
	}

	/** doctor's fans (the users following them), paged */
	static Response fans(Request r) throws Exception {
		JSONObject me = r.user();
		if (me == null) {
			return Response.tokenExpired();
		}
		JSONArray follows = r.server.table("follows"), all = new JSONArray();
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.getJSONObject(i);
			JSONObject u = r.server.find("users", "user_id", f.optString("user_id"));
			if (u != null && me.getString("user_id").equals(f.optString("f_uid"))) {
				JSONObject o = ApiAccount.publicUser(r.server, u);
				o.remove("doctorinfo");
				String birthday = u.optString("birthday");
				o.put("age", birthday.length() >= 4 ? String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
						- Integer.parseInt(birthday.substring(0, 4))) : "");
				all.put(o.put("remark", f.optString("remark")));
			}
		}
		return Response.ok(ApiAccount.page(all, r, 20));
	}

	static Response fansRemark(Request r) throws Exception {
		JSONObject me = r.user();
		if (me == null) {
			return Response.tokenExpired();
		}
		JSONObject f = follow(r.server, r.param("user_id", ""), me.getString("user_id"));
		if (f == null) {
			return Response.fail("40012", "This user does not follow you");
		}
		f.put("remark", r.param("remark", "").trim());
		return Response.ok(new JSONObject());
	}

	/** doctors filtered by hospital, poffice, office, realname (V3: faculty_id, realname), paged */
	static Response doctors(Request r, boolean byFaculty) throws Exception {
		StubServer s = r.server;
		JSONArray users = s.table("users"), all = new JSONArray();
		String name = r.param("realname", "").replace(" ", "").toLowerCase();
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (!ApiAccount.isDoctor(u)) {
				continue;
			}
			JSONObject d = doctorInfo(s, u, false);
			boolean match = u.optString("realname").replace(" ", "").toLowerCase().contains(name);
			for (String k : byFaculty ? new String[] { "faculty_id" } : new String[] { "hospital", "poffice", "office" }) {
				String want = r.param(k, "");
				match &= want.isEmpty() || want.equals(d.optString(k.equals("faculty_id") ? "faculty" : k));
			}
			if (match) {
				d.put("realname", u.optString("realname")).put("head", ApiAccount.abs(s, u.optString("head")));
				JSONObject h = s.find("hospitals", "hospital_id", d.optString("hospital"));
				d.put("province", h == null ? u.optString("province") : h.optString("province"));
				d.put("city", h == null ? u.optString("city") : h.optString("city"));
				d.put("province_title", ApiAccount.place(s, "provinces", d.getString("province")).getString("title"));
				d.put("city_title", ApiAccount.place(s, "cities", d.getString("city")).getString("title"));
				all.put(d);
			}
		}
		return Response.ok(ApiAccount.page(all, r, PAGE_SIZE));
	}

	/** a doctor's page: public user, follow "1"/"0" and is_buy "1"/"0" for the logged-in user */
	static Response show(Request r) throws Exception {
		JSONObject u = r.server.find("users", "user_id", r.param("user_id", ""));
		if (u == null || !ApiAccount.isDoctor(u)) {
			return Response.fail("40400", "No such doctor");
		}
		JSONObject me = r.user(), data = ApiAccount.publicUser(r.server, u);
		String uid = me == null ? "" : me.getString("user_id");
		data.put("follow", follow(r.server, uid, u.getString("user_id")) != null ? "1" : "0");
		data.put("is_buy", bought(r.server, uid, u.getString("user_id")) ? "1" : "0");
		return Response.ok(data);
	}

	/**
	 * A doctor's doctorinfo: stored values over DEFAULTS, user_id, doctor_id (= user_id), titles
	 * and price titles, faculty; hospital/poffice/office as plain ids, or (nested) as objects.
	 */
	public static JSONObject doctorInfo(StubServer s, JSONObject u, boolean nested) throws Exception {
		JSONObject d = new JSONObject();
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			d.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
		JSONObject stored = u.optJSONObject("doctorinfo");
		for (Iterator<String> it = stored == null ? new JSONObject().keys() : stored.keys(); it.hasNext();) {
			String k = it.next();
			d.put(k, stored.get(k));
		}
		d.put("user_id", u.getString("user_id")).put("doctor_id", u.getString("user_id"));
		JSONObject h = s.find("hospitals", "hospital_id", d.optString("hospital", "")), poffice = null, office = null;
		JSONArray offices = h == null ? new JSONArray() : h.optJSONArray("offices");
		for (int i = 0; i < offices.length(); i++) {
			JSONObject p = offices.getJSONObject(i);
			if (p.optString("id").equals(d.optString("poffice"))) {
				poffice = p;
				JSONArray children = p.optJSONArray("children");
				for (int j = 0; children != null && j < children.length(); j++) {
					office = children.getJSONObject(j).optString("id").equals(d.optString("office")) ? children.getJSONObject(j) : office;
				}
			}
		}
		JSONObject rank = s.find("ranks", "id", d.optString("rank_id"));
		d.put("hospital_title", h == null ? "" : h.optString("title"));
		d.put("poffice_title", poffice == null ? "" : poffice.optString("title"));
		d.put("office_title", office == null ? "" : office.optString("title"));
		d.put("rank_title", rank == null ? "" : rank.optString("title"));
		d.put("faculty", poffice == null ? "" : poffice.optString("faculty"));
		d.put("talk_price_title", d.optString("talk_price") + "元/" + d.optInt("talk_unit") / 100 + "天");
		d.put("tel_price_title", d.optString("tel_price") + "元/" + d.optString("tel_unit") + "分钟");
		d.put("plus_price_title", d.optString("plus_price") + "元/次");
		d.put("rank", new JSONObject().put("id", d.optString("rank_id")).put("title", d.getString("rank_title")));
		if (nested) {
			d.put("hospital", new JSONObject().put("hospital_id", d.optString("hospital")).put("title", d.getString("hospital_title"))
					.put("location", new JSONObject().put("province", ApiAccount.place(s, "provinces", h == null ? "" : h.optString("province")))
							.put("city", ApiAccount.place(s, "cities", h == null ? "" : h.optString("city")))));
			d.put("poffice", new JSONObject().put("id", d.optString("poffice")).put("title", d.getString("poffice_title")));
			d.put("office", new JSONObject().put("id", d.optString("office")).put("title", d.getString("office_title")));
		}
		return d;
	}

	static Response hospital(Request r) throws Exception {
		JSONObject h = r.server.find("hospitals", "hospital_id", r.param("id", ""));
		return h == null ? Response.fail("40400", "No such hospital") : Response.ok(h);
	}

	/** hospitals of a city or province code, or whose title contains keyword: {page,size,total,list:[{title,hospital_id}]} */
	static Response hospitals(Request r, String place, String keyword) throws Exception {
		JSONArray hospitals = r.server.table("hospitals"), all = new JSONArray();
		for (int i = 0; i < hospitals.length(); i++) {
			JSONObject h = hospitals.getJSONObject(i);
			if (place != null ? place.equals(h.optString("city")) || place.equals(h.optString("province"))
					: !keyword.isEmpty() && h.optString("title").toLowerCase().contains(keyword)) {
				all.put(new JSONObject().put("title", h.optString("title")).put("hospital_id", h.optString("hospital_id")));
			}
		}
		return Response.ok(ApiAccount.page(all, r, PAGE_SIZE));
	}

	static Response cities(Request r) throws Exception {
		JSONArray cities = r.server.table("cities"), list = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (c.optString("province").equals(r.param("province", ""))) {
				list.put(new JSONObject().put("title", c.optString("title")).put("code", c.optString("code")));
			}
		}
		return Response.ok(list);
	}

	/** the page a share link opens: the doctor's or member's card */
	static Response sharePage(Request r, boolean doctor) throws Exception {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject u = r.server.find("users", "user_id", id);
		if (u == null || (doctor && !ApiAccount.isDoctor(u))) {
			return html(404, "Not found", "<p>This card does not exist.</p>");
		}
		JSONObject p = ApiAccount.publicUser(r.server, u);
		StringBuilder body = new StringBuilder("<img src=\"" + esc(p.getString("head")) + "\" width=\"96\"><h1>" + esc(p.getString("realname")) + "</h1>");
		if (ApiAccount.isDoctor(u)) {
			JSONObject d = p.getJSONObject("doctorinfo");
			body.append("<p>").append(esc(d.getString("hospital_title"))).append("</p><p>").append(esc(d.getString("poffice_title")))
					.append(' ').append(esc(d.getString("office_title"))).append(" · ").append(esc(d.getString("rank_title")))
					.append("</p><p>").append(esc(d.getString("description"))).append("</p>");
		} else {
			body.append("<p>").append(esc(p.getString("province_title") + " " + p.getString("city_title"))).append("</p>");
		}
		return html(200, p.getString("realname"), body.toString());
	}

	/** help center for the in-app browser; talks to the app through the "melnevex" JS object */
	static Response helpPage(Request r) throws Exception {
		String url = r.server.url() + "/help/";
		String head = r.server.fileUrl("avatar-doctor.png");
		return html(200, "Help", "<script>function ready(){if(window.melnevex){melnevex.setTitleJs('Help center');"
				+ "melnevex.setShare('Help center','How to find a doctor and consult online.','" + url + "','" + head + "');}}"
				+ "window.onload=ready;</script><h1>Help center</h1>"
				+ "<p>Search a doctor by name, hospital or office, follow them and start a consultation.</p>"
				+ "<p><a id=\"consult\" href=\"melnevex://consultation/2001\">Consult Dr. Wang</a></p>"
				+ "<p><a id=\"tel\" href=\"tel:4000000000\">Call the service line</a></p>"
				+ "<p><a id=\"mail\" href=\"mailto:help@service.example\">Write to us</a></p>"
				+ "<p><a id=\"close\" href=\"javascript:melnevex.close()\">Close</a></p>");
	}

	static Response html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Response(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
