// Stand-in server (stubs/server) for the consultation service's server: doctors' free times
// (calendar events) and bookings of them (门诊预订), with the helpers ApiOrders and ApiPayment share.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * State (data/book.json): events {event_id, doctor_id, start_time, end_time, book_id ("" = free)},
 * books {book_id, user_id, doctor_id, event_id, start_time, end_time, book_status, total_money,
 * transfer_money, paid, verify, content, case [ids], record [{id, record_file, time}], created_time,
 * user_del, doctor_del}. Statuses: 0 unpaid, 1 booked, 2 waiting for the doctor, 3 moved by the
 * doctor (waiting for the patient), 4 refused by the doctor, 5 refused by the patient, 6 cancelled,
 * 7 expired. A booking holds its free time until it is cancelled or refused.
 */
public class ApiBook {
	private static final Random RANDOM = new Random();

	/** a refused request: answered with code 40001 and the message */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	interface Action {
		Object run(Request r, JSONObject me) throws Exception;
	}

	public static void register(StubServer s) throws Exception {
		s.seed("book.json");
		Files.write(new File(s.filesDir, "book-record.wav").toPath(), tone(2));
		route(s, "/calendar/event/list", ApiBook::events);
		route(s, "/book/add", (r, me) -> take(r, me, null));
		route(s, "/book/modify", (r, me) -> take(r, me, mine(r.server, "books", "book_id", r.param("book_id", ""), me)));
		route(s, "/book/bookinfo", ApiBook::info);
		route(s, "/book/listofuser", (r, me) -> list(r, me, "books", "user_id"));
		route(s, "/book/listofdoctor", (r, me) -> list(r, me, "books", "doctor_id"));
		route(s, "/book/supply", ApiBook::supply);
		route(s, "/book/pay", ApiBook::pay);
		route(s, "/book/cancel", (r, me) -> {
			JSONArray ids = ids(r.param("ids", ""));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject b = mine(r.server, "books", "book_id", ids.getString(i), me);
				check("user".equals(side(b, me)) && in(b, "book_status", "0123"), "This booking can't be cancelled");
				end(r.server, b, "6");
			}
			return null;
		});
		route(s, "/book/delete", (r, me) -> delete(mine(r.server, "books", "book_id", r.param("book_id", ""), me), me, "book_status"));
		route(s, "/book/confirm", (r, me) -> answer(r, me, true));
		route(s, "/book/refuse", (r, me) -> answer(r, me, false));
	}

	// ---- shared helpers (also used by ApiOrders and ApiPayment) ----

	static void route(StubServer s, String path, Action a) {
		s.route(path, r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Response.tokenExpired();
			}
			try {
				Object data = a.run(r, u);
				return Response.ok(data == null ? new JSONObject() : data);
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

	/** whether o[field] is one of the one-letter statuses in set */
	static boolean in(JSONObject o, String field, String set) {
		String v = o.optString(field);
		return v.length() == 1 && set.contains(v);
	}

	static String id(JSONObject u) {
		return u.optString("user_id");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.replace(",", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "[1,2]", "1,2" or "" as an array of ids */
	static JSONArray ids(String raw) {
		JSONArray a = new JSONArray();
		for (String p : raw.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (!p.isEmpty()) {
				a.put(p);
			}
		}
		return a;
	}

	/** a row of table that the user is the patient or doctor of, and has not deleted */
	static JSONObject mine(StubServer s, String table, String field, String value, JSONObject me) {
		JSONObject o = s.find(table, field, value);
		check(o != null && !"1".equals(o.optString(side(o, me) + "_del")), "This record does not exist");
		return o;
	}

	/** "doctor" when me is the row's doctor, "user" when its patient */
	static String side(JSONObject o, JSONObject me) {
		if (id(me).equals(o.optString("doctor_id"))) {
			return "doctor";
		}
		check(id(me).equals(o.optString("user_id")), "This record does not exist");
		return "user";
	}

	/** a doctor user by id, checked */
	static JSONObject doctor(StubServer s, String id) throws Exception {
		JSONObject u = s.find("users", "user_id", id);
		check(u != null && ApiAccount.isDoctor(u), "No such doctor");
		return u;
	}

	/** {user_id, doctor_id, realname, hospital:{title}} */
	static JSONObject doctorBrief(StubServer s, String id) throws Exception {
		JSONObject u = s.find("users", "user_id", id);
		JSONObject d = u == null ? new JSONObject() : ApiDoctors.doctorInfo(s, u, false);
		return new JSONObject().put("user_id", id).put("doctor_id", id).put("realname", u == null ? "" : u.optString("realname"))
				.put("hospital", new JSONObject().put("title", d.optString("hospital_title")));
	}

	static JSONObject userBrief(StubServer s, String id) throws Exception {
		JSONObject u = s.find("users", "user_id", id);
		return new JSONObject().put("user_id", id).put("realname", u == null ? "" : u.optString("realname"));
	}

	/** the linked cases as [{case_id, title}] (titles from the cases table), or null when none */
	static Object cases(StubServer s, JSONArray ids) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = s.find("cases", "case_id", ids.getString(i));
			out.put(new JSONObject().put("case_id", ids.getString(i)).put("title", c == null ? "" : c.optString("title")));
		}
		return out.length() == 0 ? JSONObject.NULL : out;
	}

	/** the user's rows of table (as patient: field user_id, as doctor: doctor_id), newest first, paged */
	static JSONObject list(Request r, JSONObject me, String table, String field) throws Exception {
		JSONArray rows = r.server.table(table), all = new JSONArray();
		String del = "user_id".equals(field) ? "user_del" : "doctor_del";
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject o = rows.getJSONObject(i);
			if (id(me).equals(o.optString(field)) && !"1".equals(o.optString(del))) {
				JSONObject row = new JSONObject(o.toString());
				row.remove("verify");
				row.put("doctorinfo", doctorBrief(r.server, o.optString("doctor_id")));
				row.put("userinfo", userBrief(r.server, o.optString("user_id"))).put("userInfo", row.get("userinfo"));
				all.put(row);
			}
		}
		return ApiAccount.page(all, r, 10);
	}

	/** hides a finished row (status 3 to 7) from the user's side */
	static Object delete(JSONObject o, JSONObject me, String statusField) throws Exception {
		check(in(o, statusField, "34567"), "Only finished records can be deleted");
		o.put(side(o, me) + "_del", "1");
		return null;
	}

	// ---- events and bookings ----

	/** the doctor's free times: [{event_id, start_time, end_time}] by start */
	static Object events(Request r, JSONObject me) throws Exception {
		String doctorId = r.param("doctor_id", "");
		JSONArray events = r.server.table("events");
		java.util.List<JSONObject> free = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			if (doctorId.equals(e.optString("doctor_id")) && e.optString("book_id").isEmpty()) {
				free.add(new JSONObject(e, new String[] { "event_id", "doctor_id", "start_time", "end_time" }));
			}
		}
		free.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
		return new JSONArray(free);
	}

	/** books a free time (b null: a new unpaid booking) or moves booking b to it */
	static Object take(Request r, JSONObject me, JSONObject b) throws Exception {
		StubServer s = r.server;
		String doctorId = b == null ? r.param("doctor_id", "") : b.optString("doctor_id");
		JSONObject doctor = doctor(s, doctorId);
		JSONObject e = s.find("events", "event_id", r.param("event_id", ""));
		check(e != null && doctorId.equals(e.optString("doctor_id")) && e.optString("book_id").isEmpty(), "This time is no longer free");
		if (b == null) {
			check(!ApiAccount.isDoctor(me), "Only patients can book");
			JSONObject d = ApiDoctors.doctorInfo(s, doctor, false);
			check("1".equals(d.optString("tel_enable")), "This doctor takes no bookings");
			JSONArray books = s.table("books");
			double price = num(d.optString("tel_price"));
			b = new JSONObject().put("book_id", ApiAccount.nextId(books, "book_id")).put("user_id", id(me)).put("doctor_id", doctorId)
					.put("book_status", "0").put("total_money", money(price))
					.put("transfer_money", money(price * (100 - num(d.optString("tel_commission"))) / 100)).put("paid", "0")
					.put("verify", String.format("%04d", RANDOM.nextInt(10000))).put("content", "").put("case", new JSONArray())
					.put("record", new JSONArray()).put("created_time", now());
			books.put(b);
		} else {
			boolean byDoctor = "doctor".equals(side(b, me));
			check(in(b, "book_status", byDoctor ? "12" : "3"), "This booking can't be moved now");
			free(s, b);
			b.put("book_status", byDoctor ? "3" : "2");
		}
		e.put("book_id", b.getString("book_id"));
		b.put("event_id", e.getString("event_id")).put("start_time", e.getString("start_time")).put("end_time", e.getString("end_time"));
		return new JSONObject(b, new String[] { "book_id", "book_status", "total_money" });
	}

	/** gives the booking's free time back to the doctor */
	static void free(StubServer s, JSONObject b) throws Exception {
		JSONObject e = s.find("events", "event_id", b.optString("event_id"));
		if (e != null && b.optString("book_id").equals(e.optString("book_id"))) {
			e.put("book_id", "");
		}
	}

	/** ends a booking with status: its time is freed and a paid amount goes back to the patient */
	static void end(StubServer s, JSONObject b, String status) throws Exception {
		free(s, b);
		if ("1".equals(b.optString("paid"))) {
			ApiPayment.add(s, b.optString("user_id"), num(b.optString("total_money")));
			b.put("paid", "0");
		}
		b.put("book_status", status);
	}

	static Object info(Request r, JSONObject me) throws Exception {
		JSONObject b = mine(r.server, "books", "book_id", r.param("book_id", ""), me);
		JSONObject o = new JSONObject(b, new String[] { "book_id", "book_status", "start_time", "end_time", "total_money",
				"transfer_money", "verify", "content", "created_time" });
		if (!"1".equals(b.optString("book_status"))) {
			o.put("verify", "");
		}
		JSONArray records = new JSONArray();
		for (int i = 0; i < b.optJSONArray("record").length(); i++) {
			JSONObject rec = b.getJSONArray("record").getJSONObject(i);
			records.put(new JSONObject(rec.toString()).put("record_file", ApiAccount.abs(r.server, rec.optString("record_file"))));
		}
		return o.put("doctorInfo", doctorBrief(r.server, b.optString("doctor_id"))).put("userinfo", userBrief(r.server, b.optString("user_id")))
				.put("case", cases(r.server, b.optJSONArray("case"))).put("record", records);
	}

	/** the note and linked cases of the patient's unpaid bookings */
	static Object supply(Request r, JSONObject me) throws Exception {
		JSONArray books = ids(r.param("bookids", ""));
		check(books.length() > 0, "No booking given");
		for (int i = 0; i < books.length(); i++) {
			JSONObject b = mine(r.server, "books", "book_id", books.getString(i), me);
			check("user".equals(side(b, me)) && "0".equals(b.optString("book_status")), "This booking can't be changed now");
			b.put("content", r.param("content", "").trim()).put("case", ids(r.param("case", "")));
		}
		return null;
	}

	static Object pay(Request r, JSONObject me) throws Exception {
		JSONArray books = ids(r.param("bookids", ""));
		check(books.length() > 0, "No booking given");
		double sum = 0;
		for (int i = 0; i < books.length(); i++) {
			JSONObject b = mine(r.server, "books", "book_id", books.getString(i), me);
			check("user".equals(side(b, me)) && "0".equals(b.optString("book_status")), "This booking is not waiting for payment");
			sum += num(b.optString("total_money"));
		}
		ApiPayment.charge(r.server, id(me), r.param("password", ""), sum);
		for (int i = 0; i < books.length(); i++) {
			r.server.find("books", "book_id", books.getString(i)).put("book_status", "2").put("paid", "1");
		}
		return null;
	}

	/** the doctor answers a paid booking (status 2), the patient a moved one (status 3) */
	static Object answer(Request r, JSONObject me, boolean yes) throws Exception {
		JSONObject b = mine(r.server, "books", "book_id", r.param("book_id", ""), me);
		boolean byDoctor = "doctor".equals(side(b, me));
		check(b.optString("book_status").equals(byDoctor ? "2" : "3"), "This booking is not waiting for your answer");
		if (yes) {
			b.put("book_status", "1");
		} else {
			end(r.server, b, byDoctor ? "4" : "5");
		}
		return null;
	}

	/** seconds of a 440 Hz tone as an 8 kHz 8-bit mono WAV (the seeded call record) */
	static byte[] tone(int seconds) {
		int n = 8000 * seconds;
		byte[] w = new byte[44 + n];
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		for (int i = 0; i < n; i++) {
			w[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		return w;
	}
}
