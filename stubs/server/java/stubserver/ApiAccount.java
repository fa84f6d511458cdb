// Stand-in server (stubs/server) for the consultation service's server: accounts (login, SMS
// codes, register, password reset), devices, the current user, profile updates and notices.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * State (data/users.json): users (doctors carry a "doctorinfo" object of ids and prices; titles
 * are computed on output), devices, smsCodes (issued codes, each valid once; also printed on
 * stdout as the SMS), notices, provinces, cities. Other areas may call the static helpers.
 */
public class ApiAccount {
	private static final Random RANDOM = new Random();
	private static final String[] SELF_FIELDS = { "address", "dme_enable", "group_invater_vip", "balance_fund", "frozen_fund" };
	private static final String[] EDITABLE = { "nickname", "realname", "gender", "birthday", "province", "city", "address" };

	public static void register(StubServer s) throws Exception {
		s.seed("users.json");
		s.route("/member/login", r -> login(r, "pwd", false));
		s.route("/auth/login", r -> login(r, "password", true));
		s.route("/member/verify/sms-register", r -> smsCode(r, "register"));
		s.route("/member/verify/sms-resetpwd", r -> smsCode(r, "reset"));
		s.route("/member/register/tele", ApiAccount::regist);
		s.route("/member/password/reset", ApiAccount::resetPassword);
		s.route("/device/register", ApiAccount::deviceRegister);
		s.route("/api/member/user/current", ApiAccount::current);
		s.route("/member/userinfo/update", ApiAccount::update);
		s.route("/member/userinfo/read/user_id", r -> readUser(r, false));
		s.route("/api/member/user/getUserInfo", r -> readUser(r, true));
		s.route("/notify/pagelist", ApiAccount::notices);
	}

	/** account + pwd (/member/login) or password + a registered device_id (/auth/login); client must match utype */
	static Response login(Request r, String passwordKey, boolean needsDevice) throws Exception {
		JSONObject u = r.server.find("users", "mobile", r.param("account", ""));
		if (u == null || !u.optString("password").equals(r.param(passwordKey, ""))) {
			return Response.fail("40001", "Wrong phone number or password");
		}
		String client = r.param("client", "");
		if (!client.isEmpty() && !client.equals(u.optString("utype"))) {
			return Response.fail("40005", "1".equals(client) ? "This is not a doctor account" : "This is not a patient account");
		}
		if (needsDevice && r.server.find("devices", "device_id", r.param("device_id", "")) == null) {
			return Response.fail("40006", "Unknown device, please try again");
		}
		return session(r.server, u);
	}

	private static Response session(StubServer s, JSONObject u) throws Exception {
		JSONObject data = new JSONObject();
		data.put("userinfo", userInfo(s, u, true));
		data.put("token", s.issueToken(u));
		return Response.ok(data);
	}

	/** issues a new 6-digit code for telephone (replacing an older one of the same purpose) */
	static Response smsCode(Request r, String purpose) throws Exception {
		String tel = r.param("telephone", "");
		if (!tel.matches("1\\d{10}")) {
			return Response.fail("40002", "Please enter a valid phone number");
		}
		boolean known = r.server.find("users", "mobile", tel) != null;
		if (known && "register".equals(purpose)) {
			return Response.fail("40003", "This phone number is already registered");
		}
		if (!known && "reset".equals(purpose)) {
			return Response.fail("40004", "This phone number is not registered");
		}
		takeCode(r.server, tel, purpose, null);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.server.table("smsCodes").put(new JSONObject().put("telephone", tel).put("purpose", purpose).put("code", code));
		System.out.println("stand-in SMS to " + tel + ": verification code " + code);
		return Response.ok(new JSONObject().put("telephone", tel));
	}

	/** removes the code issued to tel for purpose; true when it equals code (any code when code is null) */
	static boolean takeCode(StubServer s, String tel, String purpose, String code) {
		JSONArray codes = s.table("smsCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.optJSONObject(i);
			if (tel.equals(c.optString("telephone")) && purpose.equals(c.optString("purpose"))
					&& (code == null || code.equals(c.optString("code")))) {
				codes.remove(i);
				return true;
			}
		}
		return false;
	}

	static Response regist(Request r) throws Exception {
		StubServer s = r.server;
		String tel = r.param("telephone", "");
		if (s.find("users", "mobile", tel) != null) {
			return Response.fail("40003", "This phone number is already registered");
		}
		if (!takeCode(s, tel, "register", r.param("code", ""))) {
			return Response.fail("40008", "Wrong or expired verification code");
		}
		String utype = "1".equals(r.param("client")) ? "1" : "2";
		JSONArray sameType = new JSONArray();
		for (int i = 0; i < s.table("users").length(); i++) {
			if (utype.equals(s.table("users").getJSONObject(i).optString("utype"))) {
				sameType.put(s.table("users").getJSONObject(i));
			}
		}
		// patients are numbered 1xxx, doctors 2xxx
		JSONObject u = new JSONObject().put("user_id", nextId(sameType, "user_id")).put("mobile", tel)
				.put("password", r.param("pwd", "")).put("utype", utype)
				.put("realname", "").put("nickname", "").put("head", "").put("gender", "0").put("birthday", "")
				.put("province", "").put("city", "");
		if ("1".equals(utype)) {
			u.put("doctorinfo", new JSONObject());
		}
		s.table("users").put(u);
		return session(s, u);
	}

	static Response resetPassword(Request r) throws Exception {
		String tel = r.param("telephone", "");
		JSONObject u = r.server.find("users", "mobile", tel);
		if (u == null) {
			return Response.fail("40004", "This phone number is not registered");
		}
		if (!takeCode(r.server, tel, "reset", r.param("code", ""))) {
			return Response.fail("40008", "Wrong or expired verification code");
		}
		u.put("password", r.param("pwd", ""));
		return Response.ok(new JSONObject());
	}

	/** one device per device_uuid and app_id; answers its device_id */
	static Response deviceRegister(Request r) throws Exception {
		String uuid = r.param("device_uuid", ""), app = r.param("app_id", "");
		if (uuid.isEmpty()) {
			return Response.fail("40009", "device_uuid is missing");
		}
		JSONArray devices = r.server.table("devices");
		JSONObject d = null;
		for (int i = 0; i < devices.length() && d == null; i++) {
			JSONObject o = devices.getJSONObject(i);
			d = uuid.equals(o.optString("device_uuid")) && app.equals(o.optString("app_id")) ? o : null;
		}
		if (d == null) {
			d = new JSONObject().put("device_id", nextId(devices, "device_id"));
			devices.put(d);
		}
		for (String k : new String[] { "app_id", "device_uuid", "device_token", "device_model", "device_type", "sys_version", "app_version" }) {
			if (r.param(k) != null) {
				d.put(k, r.param(k));
			}
		}
		return Response.ok(new JSONObject().put("device_id", d.getString("device_id")));
	}

	static Response current(Request r) throws Exception {
		JSONObject u = r.user();
		if (u == null) {
			return Response.tokenExpired();
		}
		JSONObject data = new JSONObject().put("userinfo", userInfo(r.server, u, false));
		if (isDoctor(u)) {
			data.put("doctorinfo", ApiDoctors.doctorInfo(r.server, u, false));
		}
		return Response.ok(data);
	}

	/** the sent fields and/or the avatar "file"; a nickname is taken from the real name while it is empty */
	static Response update(Request r) throws Exception {
		JSONObject u = r.user();
		if (u == null) {
			return Response.tokenExpired();
		}
		for (String k : EDITABLE) {
			if (r.param(k) != null) {
				u.put(k, r.param(k).trim());
			}
		}
		if (u.optString("nickname").isEmpty()) {
			u.put("nickname", u.optString("realname"));
		}
		Request.Upload file = r.files.get("file");
		if (file != null) {
			u.put("head", file.url);
		}
		return Response.ok(userInfo(r.server, u, true));
	}

	/** another user's public profile; getUserInfo adds the remark the logged-in doctor keeps on a fan */
	static Response readUser(Request r, boolean withRemark) throws Exception {
		JSONObject me = r.user();
		if (me == null) {
			return Response.tokenExpired();
		}
		JSONObject u = r.server.find("users", "user_id", r.param("user_id", ""));
		if (u == null) {
			return Response.fail("40400", "No such user");
		}
		JSONObject data = publicUser(r.server, u);
		if (withRemark) {
			JSONObject f = ApiDoctors.follow(r.server, u.getString("user_id"), me.getString("user_id"));
			data.put("remark", f == null ? "" : f.optString("remark"));
		}
		return Response.ok(data);
	}

	/** the logged-in user's notices, newest first; a link (type 5) given as a path points at this server */
	static Response notices(Request r) throws Exception {
		JSONObject u = r.user();
		if (u == null) {
			return Response.tokenExpired();
		}
		JSONArray notices = r.server.table("notices"), mine = new JSONArray();
		for (int i = notices.length() - 1; i >= 0; i--) {
			JSONObject n = notices.getJSONObject(i);
			if (u.getString("user_id").equals(n.optString("user_id"))) {
				n = new JSONObject(n.toString());
				if ("5".equals(n.optString("type"))) {
					n.put("extra", abs(r.server, n.optString("extra")));
				}
				mine.put(n);
			}
		}
		return Response.ok(page(mine, r, Math.max(1, mine.length())));
	}

	// ---- helpers (also used by ApiDoctors) ----

	public static boolean isDoctor(JSONObject u) {
		return "1".equals(u.optString("utype"));
	}

	/** what the user sees of themself: public fields, phone, address, funds, and (withDoctor) doctorinfo with plain ids */
	public static JSONObject userInfo(StubServer s, JSONObject u, boolean withDoctor) throws Exception {
		JSONObject o = publicUser(s, u);
		o.remove("doctorinfo");
		o.put("telephone", u.optString("mobile"));
		for (String k : SELF_FIELDS) {
			o.put(k, u.optString(k, k.endsWith("fund") ? "0.00" : "address".equals(k) ? "" : "0"));
		}
		o.getJSONObject("location").put("address", u.optString("address"));
		if (withDoctor && isDoctor(u)) {
			o.put("doctorinfo", ApiDoctors.doctorInfo(s, u, false));
		}
		return o;
	}

	/** what others see of a user; doctors carry doctorinfo with nested hospital/poffice/office/rank */
	public static JSONObject publicUser(StubServer s, JSONObject u) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "user_id", "realname", "nickname", "gender", "birthday", "utype", "province", "city" }) {
			o.put(k, u.optString(k));
		}
		o.put("head", abs(s, u.optString("head")));
		JSONObject province = place(s, "provinces", u.optString("province"));
		JSONObject city = place(s, "cities", u.optString("city"));
		o.put("province_title", province.getString("title"));
		o.put("city_title", city.getString("title"));
		o.put("location", new JSONObject().put("province", province).put("city", city));
		if (isDoctor(u)) {
			o.put("doctorinfo", ApiDoctors.doctorInfo(s, u, true));
		}
		return o;
	}

	/** {code, title} of a province or city code ("" title when unknown) */
	public static JSONObject place(StubServer s, String table, String code) throws Exception {
		JSONObject p = s.find(table, "code", code);
		return new JSONObject().put("code", code).put("title", p == null ? "" : p.optString("title"));
	}

	/** an URL for a stored path such as "/files/x.png" (absolute URLs stay) */
	public static String abs(StubServer s, String url) {
		return url.startsWith("/") ? s.url() + url : url;
	}

	/** largest numeric value of field in table, plus one */
	public static String nextId(JSONArray table, String field) {
		long max = 0;
		for (int i = 0; i < table.length(); i++) {
			try {
				max = Math.max(max, Long.parseLong(table.getJSONObject(i).optString(field, "0")));
			} catch (Exception e) {
				// a non-numeric id does not count
			}
		}
		return String.valueOf(max + 1);
	}

	/** {page, size, total, list} of the page asked for by "page" and "size" (default defaultSize) */
	public static JSONObject page(JSONArray all, Request r, int defaultSize) throws Exception {
		int page = Math.max(1, intParam(r, "page", 1)), size = Math.max(1, intParam(r, "size", defaultSize));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			list.put(all.get(i));
		}
		return new JSONObject().put("page", page).put("size", size).put("total", all.length()).put("list", list);
	}

	static int intParam(Request r, String name, int def) {
		try {
			return Integer.parseInt(r.param(name, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
