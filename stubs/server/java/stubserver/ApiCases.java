// Stand-in server (stubs/server) for the consultation service's server: medical cases, their records
// and fields (text, pictures, voice), uploads for them, sickness search and a doctor's case patients.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * State (data/cases.json): cases {case_id, user_id, doctor_id ("" for a patient's own case), title,
 * created_time}; a doctor's case has a case patient {id, doctor_id, name, gender, birthday} as user_id.
 * caseRecords {record_id, case_id, cat_id, user_id, time, created_time, values {field key: attr_val
 * JSON text}}; caseCategories {cat_id, name, fields [[key, fieldname, kind]]}; sicknesses.
 * The helpers route/Fail/check/now serve the other areas of this file set too.
 */
public class ApiCases {
	private static final String ANAMNESIS = "/anamnesis/";

	/** a handler for a logged-in user; what it returns is the envelope's data */
	interface Action {
		Object run(Request r, JSONObject me) throws Exception;
	}

	/** a refusal whose message the user sees */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	public static void register(StubServer s) throws Exception {
		s.seed("cases.json");
		route(s, "/search/sickness", ApiCases::sickness);
		route(s, ANAMNESIS + "case/list", (r, me) -> ApiAccount.page(cases(r, me, false), r, 10));
		route(s, ANAMNESIS + "case/paginator", (r, me) -> ApiAccount.page(cases(r, me, true), r, 10));
		route(s, ANAMNESIS + "case/caseinfo", (r, me) -> caseJson(r.server, readable(r, me)));
		route(s, ANAMNESIS + "case/add", ApiCases::addCase);
		route(s, ANAMNESIS + "case/update", (r, me) -> caseJson(r.server, title(owned(r, me), r.param("title"))));
		route(s, ANAMNESIS + "case/copy", ApiCases::copyCase);
		route(s, ANAMNESIS + "case/delete", ApiCases::deleteCase);
		route(s, ANAMNESIS + "case/recordofcase", ApiCases::records);
		route(s, ANAMNESIS + "category/listcategory", ApiCases::categories);
		route(s, ANAMNESIS + "category/addrecord", ApiCases::addRecord);
		route(s, ANAMNESIS + "category/listofrecord", ApiCases::fields);
		route(s, ANAMNESIS + "category/updatefield", ApiCases::updateField);
		route(s, ANAMNESIS + "category/deleterecord", ApiCases::deleteRecord);
		route(s, ANAMNESIS + "upload/pic", (r, me) -> upload(r, me, "pic"));
		route(s, ANAMNESIS + "upload/voice", (r, me) -> upload(r, me, "voice"));
		route(s, ANAMNESIS + "patient/paginator", ApiCases::patients);
		route(s, ANAMNESIS + "patient/add", (r, me) -> savePatient(r, me, null));
		route(s, ANAMNESIS + "patient/update", (r, me) -> savePatient(r, me, patient(r, me, r.param("id", ""))));
	}

	// ---- shared helpers ----

	static void route(StubServer s, String path, Action a) {
		s.route(path, r -> {
			JSONObject me = r.user();
			if (me == null) {
				return Response.tokenExpired();
			}
			try {
				return Response.ok(a.run(r, me));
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

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Date time(String text) {
		try {
			return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** rows of table whose field equals value */
	static JSONArray where(StubServer s, String table, String field, String value) {
		JSONArray all = s.table(table), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (value.equals(all.optJSONObject(i).optString(field))) {
				out.put(all.opt(i));
			}
		}
		return out;
	}

	static void remove(StubServer s, String table, JSONObject row) {
		JSONArray a = s.table(table);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.opt(i) == row) {
				a.remove(i);
			}
		}
	}

	/** the newest rows first */
	static JSONArray reversed(JSONArray a) {
		JSONArray out = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) {
			out.put(a.opt(i));
		}
		return out;
	}

	static String me(JSONObject me) {
		return me.optString("user_id");
	}

	static String age(String birthday) {
		Date d = time(birthday);
		if (d == null || birthday.startsWith("1900")) {
			return "";
		}
		Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
		b.setTime(d);
		int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return String.valueOf(Math.max(0, age));
	}

	// ---- sickness search ----

	static Object sickness(Request r, JSONObject me) throws Exception {
		String k = r.param("keyword", "").trim().toLowerCase();
		JSONArray all = r.server.table("sicknesses"), list = new JSONArray();
		for (int i = 0; i < all.length() && !k.isEmpty() && list.length() < 20; i++) {
			JSONObject o = all.getJSONObject(i);
			if ((o.optString("title") + " " + o.optString("pinyin") + " " + o.optString("short_pinyin")).toLowerCase().contains(k)) {
				list.put(o);
			}
		}
		return new JSONObject().put("list", list);
	}

	// ---- cases ----

	/** the patient of a case: the app user for a patient's own case, else the doctor's case patient */
	static JSONObject person(StubServer s, JSONObject c) {
		JSONObject p = c.optString("doctor_id").isEmpty() ? s.find("users", "user_id", c.optString("user_id"))
				: s.find("casePatients", "id", c.optString("user_id"));
		return p == null ? new JSONObject() : p;
	}

	static JSONObject caseJson(StubServer s, JSONObject c) throws Exception {
		JSONObject p = person(s, c);
		String birthday = p.optString("birthday");
		return new JSONObject().put("case_id", c.getString("case_id")).put("user_id", c.optString("user_id"))
				.put("name", p.has("realname") ? p.optString("realname") : p.optString("name")).put("title", c.optString("title"))
				.put("gender", p.optString("gender")).put("age", age(birthday)).put("birthday", birthday)
				.put("created_time", c.optString("created_time"));
	}

	/** the patient's own cases, or (doctor) the doctor's cases filtered by title, name, created_time, patient */
	static JSONArray cases(Request r, JSONObject me, boolean doctor) throws Exception {
		JSONArray all = r.server.table("cases"), out = new JSONArray();
		String title = r.param("title", ""), name = r.param("name", ""), day = r.param("created_time", ""), patient = r.param("patient", "");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			boolean mine = doctor ? me(me).equals(c.optString("doctor_id"))
					: c.optString("doctor_id").isEmpty() && me(me).equals(c.optString("user_id"));
			JSONObject j = caseJson(r.server, c);
			if (mine && j.getString("title").contains(title) && j.getString("name").contains(name)
					&& j.getString("created_time").startsWith(day) && (patient.isEmpty() || patient.equals(c.optString("user_id")))) {
				out.put(j);
			}
		}
		return out;
	}

	/** any logged-in user may read a case by id (cases are shown to doctors in consultations) */
	static JSONObject readable(Request r, JSONObject me) {
		JSONObject c = r.server.find("cases", "case_id", r.param("case_id", ""));
		check(c != null, "The case does not exist");
		return c;
	}

	/** a case the user may change: the patient's own case or the doctor's */
	static JSONObject owned(Request r, JSONObject me) {
		JSONObject c = readable(r, me);
		String owner = c.optString("doctor_id").isEmpty() ? c.optString("user_id") : c.optString("doctor_id");
		check(me(me).equals(owner), "This case is not yours");
		return c;
	}

	static JSONObject title(JSONObject c, String title) throws Exception {
		title = title == null ? "" : title.trim();
		check(!title.isEmpty() && title.length() <= 50, "Give the case a name of at most 50 characters");
		return c.put("title", title);
	}

	static JSONObject newCase(Request r, JSONObject me, String patient) throws Exception {
		JSONObject c = new JSONObject().put("case_id", ApiAccount.nextId(r.server.table("cases"), "case_id"))
				.put("user_id", me(me)).put("doctor_id", "").put("created_time", now());
		if (ApiAccount.isDoctor(me)) {
			patient(r, me, patient);
			c.put("user_id", patient).put("doctor_id", me(me));
		}
		return c;
	}

	static Object addCase(Request r, JSONObject me) throws Exception {
		JSONObject c = title(newCase(r, me, r.param("patient", "")), r.param("title"));
		r.server.table("cases").put(c);
		return caseJson(r.server, c);
	}

	/** a new case with the same title and records, for the patient given (default: the same one) */
	static Object copyCase(Request r, JSONObject me) throws Exception {
		JSONObject from = readable(r, me);
		JSONObject c = newCase(r, me, r.param("patient", from.optString("doctor_id").isEmpty() ? "" : from.optString("user_id")));
		c.put("title", from.optString("title"));
		r.server.table("cases").put(c);
		JSONArray records = where(r.server, "caseRecords", "case_id", from.getString("case_id"));
		for (int i = 0; i < records.length(); i++) {
			JSONObject rec = new JSONObject(records.getJSONObject(i).toString());
			rec.put("record_id", ApiAccount.nextId(r.server.table("caseRecords"), "record_id")).put("case_id", c.getString("case_id"))
					.put("user_id", c.getString("user_id")).put("created_time", now());
			r.server.table("caseRecords").put(rec);
		}
		return caseJson(r.server, c);
	}

	static Object deleteCase(Request r, JSONObject me) throws Exception {
		JSONObject c = owned(r, me);
		JSONArray records = where(r.server, "caseRecords", "case_id", c.getString("case_id"));
		for (int i = 0; i < records.length(); i++) {
			remove(r.server, "caseRecords", records.getJSONObject(i));
		}
		remove(r.server, "cases", c);
		return new JSONObject().put("case_id", c.getString("case_id"));
	}

	// ---- records and fields ----

	static JSONObject category(StubServer s, String catId) {
		JSONObject cat = s.find("caseCategories", "cat_id", catId);
		check(cat != null, "No such kind of record");
		return cat;
	}

	static Object categories(Request r, JSONObject me) throws Exception {
		JSONArray all = r.server.table("caseCategories"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			out.put(new JSONObject().put("cat_id", all.getJSONObject(i).getInt("cat_id")).put("name", all.getJSONObject(i).getString("name")));
		}
		return out;
	}

	static JSONObject recordJson(StubServer s, JSONObject rec) throws Exception {
		return new JSONObject().put("record_id", rec.getInt("record_id")).put("case_id", rec.getInt("case_id"))
				.put("cat_id", rec.getInt("cat_id")).put("user_id", rec.optInt("user_id")).put("time", rec.optString("time"))
				.put("is_delete", 0).put("created_time", rec.optString("created_time"))
				.put("catname", category(s, rec.getString("cat_id")).getString("name"));
	}

	static Object records(Request r, JSONObject me) throws Exception {
		JSONArray records = where(r.server, "caseRecords", "case_id", readable(r, me).getString("case_id")), out = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			out.put(recordJson(r.server, records.getJSONObject(i)));
		}
		return out;
	}

	static Object addRecord(Request r, JSONObject me) throws Exception {
		JSONObject c = owned(r, me);
		category(r.server, r.param("cat_id", ""));
		JSONObject rec = new JSONObject().put("record_id", ApiAccount.nextId(r.server.table("caseRecords"), "record_id"))
				.put("case_id", c.getString("case_id")).put("cat_id", r.param("cat_id")).put("user_id", c.optString("user_id"))
				.put("time", now().substring(0, 10)).put("created_time", now()).put("values", new JSONObject());
		r.server.table("caseRecords").put(rec);
		return new JSONObject().put("record_id", rec.getInt("record_id"));
	}

	/** the record named by record_id; owned: its case must be the user's */
	static JSONObject record(Request r, JSONObject me, boolean owned) {
		JSONObject rec = r.server.find("caseRecords", "record_id", r.param("record_id", ""));
		check(rec != null, "The record does not exist");
		r.params.put("case_id", rec.optString("case_id"));
		if (owned) {
			owned(r, me);
		} else {
			readable(r, me);
		}
		return rec;
	}

	/** every field of the record's kind, keyed by field key, with its value (attr_val JSON text or "") */
	static Object fields(Request r, JSONObject me) throws Exception {
		JSONObject rec = record(r, me, false), values = rec.getJSONObject("values"), out = new JSONObject();
		JSONObject cat = category(r.server, rec.getString("cat_id"));
		JSONArray fields = cat.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONArray f = fields.getJSONArray(i);
			String id = String.valueOf(cat.getInt("cat_id") * 100 + i + 1);
			out.put(f.getString(0), new JSONObject().put("attr_id", id).put("id", id).put("sort", String.valueOf(i + 1))
					.put("attr_val", values.optString(f.getString(0)).replace("\"/files/", "\"" + r.server.url() + "/files/"))
					.put("kind", f.getString(2)).put("fieldname", f.getString(1)).put("record_id", rec.getString("record_id")));
		}
		return out;
	}

	static Object updateField(Request r, JSONObject me) throws Exception {
		JSONObject rec = record(r, me, true);
		String key = r.param("field", ""), value = r.param(key, "");
		JSONArray fields = category(r.server, rec.getString("cat_id")).getJSONArray("fields");
		String kind = null;
		for (int i = 0; i < fields.length(); i++) {
			if (fields.getJSONArray(i).getString(0).equals(key)) {
				kind = fields.getJSONArray(i).getString(2);
			}
		}
		check(kind != null, "No such field in this record");
		JSONObject v;
		try {
			v = new JSONObject(value.isEmpty() ? "{}" : value);
		} catch (org.json.JSONException e) {
			throw new Fail("The field's value is not valid");
		}
		rec.getJSONObject("values").put(key, v.toString());
		if ("5".equals(kind) && time(v.optString("text")) != null) {
			rec.put("time", v.optString("text"));
		}
		return new JSONObject().put("record_id", rec.getString("record_id")).put("field", key);
	}

	static Object deleteRecord(Request r, JSONObject me) throws Exception {
		JSONObject rec = record(r, me, true);
		remove(r.server, "caseRecords", rec);
		return new JSONObject().put("record_id", rec.getString("record_id"));
	}

	/** a picture or voice file for a case field: {url, id} */
	static Object upload(Request r, JSONObject me, String kind) throws Exception {
		Request.Upload u = r.files.get("file");
		check(u != null && u.data.length > 0, "No file was uploaded");
		JSONArray files = r.server.table("caseFiles");
		JSONObject f = new JSONObject().put("id", ApiAccount.nextId(files, "id")).put("url", u.url).put("kind", kind).put("user_id", me(me));
		files.put(f);
		return new JSONObject().put("id", f.getString("id")).put("url", u.url);
	}

	// ---- a doctor's case patients ----

	static JSONObject patient(Request r, JSONObject me, String id) {
		JSONObject p = r.server.find("casePatients", "id", id);
		check(p != null && me(me).equals(p.optString("doctor_id")), "The patient does not exist");
		return p;
	}

	static JSONObject patientJson(StubServer s, JSONObject p) throws Exception {
		int cases = 0;
		JSONArray all = where(s, "cases", "user_id", p.getString("id"));
		for (int i = 0; i < all.length(); i++) {
			cases += p.optString("doctor_id").equals(all.getJSONObject(i).optString("doctor_id")) ? 1 : 0;
		}
		return new JSONObject().put("id", p.getString("id")).put("name", p.optString("name")).put("gender", p.optString("gender"))
				.put("age", age(p.optString("birthday"))).put("case_num", String.valueOf(cases)).put("birthday", p.optString("birthday"));
	}

	static Object patients(Request r, JSONObject me) throws Exception {
		check(ApiAccount.isDoctor(me), "Only doctors keep case patients");
		JSONArray mine = reversed(where(r.server, "casePatients", "doctor_id", me(me))), out = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			out.put(patientJson(r.server, mine.getJSONObject(i)));
		}
		return ApiAccount.page(out, r, 20);
	}

	static Object savePatient(Request r, JSONObject me, JSONObject p) throws Exception {
		check(ApiAccount.isDoctor(me), "Only doctors keep case patients");
		String name = r.param("name", "").trim();
		check(!name.isEmpty(), "Give the patient's name");
		if (p == null) {
			p = new JSONObject().put("id", String.valueOf(Math.max(3001, Integer.parseInt(ApiAccount.nextId(r.server.table("casePatients"), "id")))))
					.put("doctor_id", me(me)).put("created_time", now());
			r.server.table("casePatients").put(p);
		}
		p.put("name", name).put("gender", r.param("gender", p.optString("gender", "-1")))
				.put("birthday", r.param("birthday", p.optString("birthday", "1900-01-01")));
		return patientJson(r.server, p);
	}
}
