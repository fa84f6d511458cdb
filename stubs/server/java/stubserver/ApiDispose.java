// Stand-in server (stubs/server) for the consultation service's server: image dispose, the reading of
// fundus photograph batches by doctors with image reading enabled (dme_enable "1").
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * State (data/cases.json): dmeBatches {id, number, patient_id, hospital_id, filming_time, status
 * ("100" waiting, "200" being read, "300" read), doctor_id, lock_start_time, lock_end_time,
 * finish_time, films [{url, eye "100" right / "200" left}], diagnosis {the posted opinion}, ...};
 * dmePatients (the fields JSONToImageDisposePatientInfo reads); dmeIop {patient_id, created_time, IOP}.
 * A doctor holds one batch at a time, locked for LOCK minutes (is_overtime "1" once that passed).
 */
public class ApiDispose {
	private static final String BATCH = "/api/dme/batch/";
	private static final long LOCK = 30 * 60000L;

	public static void register(StubServer s) {
		ApiCases.route(s, BATCH + "getPrompt", ApiDispose::prompt);
		ApiCases.route(s, BATCH + "allocation", ApiDispose::allocation);
		ApiCases.route(s, BATCH + "extendedProcessingTime", (r, me) -> json(r.server, lock(batch(r, me, "200"))));
		ApiCases.route(s, BATCH + "cancelHandle", (r, me) -> json(r.server, batch(r, me, "200").put("status", "100").put("doctor_id", "")
				.put("lock_start_time", "").put("lock_end_time", "").put("update_time", ApiCases.now())));
		ApiCases.route(s, BATCH + "getPatient", ApiDispose::patient);
		ApiCases.route(s, BATCH + "listIntraocularPressureHistory", ApiDispose::iop);
		ApiCases.route(s, BATCH + "getFilmList", ApiDispose::films);
		ApiCases.route(s, BATCH + "diagnosis", ApiDispose::diagnosis);
		ApiCases.route(s, BATCH + "getDiagnosis", (r, me) -> batch(r, me, "300").optJSONObject("diagnosis"));
		ApiCases.route(s, BATCH + "historyPaginator", ApiDispose::history);
	}

	static String me(JSONObject me) {
		ApiCases.check(ApiAccount.isDoctor(me) && "1".equals(me.optString("dme_enable")), "Image reading is not enabled for this account");
		return ApiCases.me(me);
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static JSONObject lock(JSONObject b) throws Exception {
		long now = System.currentTimeMillis();
		return b.put("lock_start_time", format(now)).put("lock_end_time", format(now + LOCK)).put("update_time", format(now));
	}

	static JSONObject json(StubServer s, JSONObject b) throws Exception {
		JSONObject out = new JSONObject(b.toString());
		out.remove("films");
		out.remove("diagnosis");
		Date end = ApiCases.time(b.optString("lock_end_time"));
		return out.put("server_time", ApiCases.now())
				.put("is_overtime", "200".equals(b.optString("status")) && end != null && end.before(new Date()) ? "1" : "0");
	}

	/** the batch the doctor is reading now, or null */
	static JSONObject current(StubServer s, String doctor) {
		JSONArray mine = ApiCases.where(s, "dmeBatches", "doctor_id", doctor);
		for (int i = 0; i < mine.length(); i++) {
			if ("200".equals(mine.optJSONObject(i).optString("status"))) {
				return mine.optJSONObject(i);
			}
		}
		return null;
	}

	/** the doctor's batch named by batch_id, in the status given */
	static JSONObject batch(Request r, JSONObject me, String status) {
		JSONObject b = r.server.find("dmeBatches", "id", r.param("batch_id", ""));
		ApiCases.check(b != null && me(me).equals(b.optString("doctor_id")), "The batch does not exist or is not yours");
		ApiCases.check(status == null || status.equals(b.optString("status")),
				"200".equals(status) ? "This batch is no longer being read by you" : "This batch has not been read yet");
		return b;
	}

	static Object prompt(Request r, JSONObject me) throws Exception {
		JSONObject cur = current(r.server, me(me));
		int waiting = ApiCases.where(r.server, "dmeBatches", "status", "100").length();
		JSONObject out = new JSONObject().put("prompt", waiting + " batch(es) waiting to be read");
		return cur == null ? out : out.put("batch", json(r.server, cur));
	}

	static Object allocation(Request r, JSONObject me) throws Exception {
		JSONObject cur = current(r.server, me(me));
		if (cur == null) {
			JSONArray waiting = ApiCases.where(r.server, "dmeBatches", "status", "100");
			ApiCases.check(waiting.length() > 0, "No batch is waiting to be read");
			cur = lock(waiting.getJSONObject(0).put("status", "200").put("doctor_id", ApiCases.me(me)));
		}
		return json(r.server, cur);
	}

	static JSONObject patientOf(Request r, JSONObject me) {
		JSONObject p = r.server.find("dmePatients", "id", batch(r, me, null).optString("patient_id"));
		ApiCases.check(p != null, "The patient of this batch is unknown");
		return p;
	}

	static Object patient(Request r, JSONObject me) throws Exception {
		JSONObject p = new JSONObject(patientOf(r, me).toString());
		return p.put("age", ApiCases.age(p.optString("birthday"))).put("doctor_id", ApiCases.me(me));
	}

	static Object iop(Request r, JSONObject me) throws Exception {
		return new JSONObject().put("list", ApiCases.reversed(ApiCases.where(r.server, "dmeIop", "patient_id", patientOf(r, me).getString("id"))));
	}

	static Object films(Request r, JSONObject me) throws Exception {
		JSONArray films = batch(r, me, null).optJSONArray("films"), list = new JSONArray();
		for (int i = 0; films != null && i < films.length(); i++) {
			JSONObject f = films.getJSONObject(i);
			list.put(new JSONObject().put("url", ApiAccount.abs(r.server, f.optString("url"))).put("eye", f.optString("eye")));
		}
		return new JSONObject().put("list", list);
	}

	/** stores the opinion (every posted field) and marks the batch read */
	static Object diagnosis(Request r, JSONObject me) throws Exception {
		JSONObject b = batch(r, me, "200"), d = new JSONObject();
		for (Iterator<String> it = r.params.keySet().iterator(); it.hasNext();) {
			String k = it.next();
			if (!"token".equals(k)) {
				d.put(k, r.params.get(k));
			}
		}
		b.put("diagnosis", d).put("status", "300").put("finish_time", ApiCases.now()).put("update_time", ApiCases.now());
		return json(r.server, b);
	}

	/** the batches the doctor has read, the latest first */
	static Object history(Request r, JSONObject me) throws Exception {
		JSONArray mine = ApiCases.where(r.server, "dmeBatches", "doctor_id", me(me));
		java.util.List<JSONObject> done = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < mine.length(); i++) {
			if ("300".equals(mine.getJSONObject(i).optString("status"))) {
				done.add(json(r.server, mine.getJSONObject(i)));
			}
		}
		done.sort((a, b) -> b.optString("finish_time").compareTo(a.optString("finish_time")));
		return ApiAccount.page(new JSONArray(done), r, 20);
	}
}
