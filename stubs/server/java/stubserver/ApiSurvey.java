// Stand-in server (stubs/server) for the consultation service's server: research surveys (templates a
// doctor sends to patients, questionnaires, statistical cycles) and the questionnaire pages shown in
// the in-app browser.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * State (data/cases.json): srtTemplates {templateId, name, type "1" ZABS / "2" NPI / "3" jsk, operator
 * (the doctor), createTime, questions [text]}; srtSurveys {survey_id, template_id, sender_id, user_id,
 * title, templateType, begin_time, state, answers {question number: option 0-3}}; srtPeriods
 * {period_id, template_id, sender_id, user_id, name, begin_time, end_time} (one a month for jsk
 * surveys). State: "0" new, "1" opened by the patient, "2" submitted (unread by the doctor), "3" read.
 */
public class ApiSurvey {
	private static final String SURVEY = "/profile-survey/";
	private static final String[] OPTIONS = { "Never", "Sometimes", "Often", "Always" };
	private static final String[] STATES = { "<font color=\"#e5534b\">Not filled in</font>", "<font color=\"#e5534b\">Not submitted</font>",
			"<font color=\"#2a9d8f\">Submitted</font>", "<font color=\"#888888\">Read</font>" };

	public static void register(StubServer s) {
		ApiCases.route(s, SURVEY + "template/list", (r, me) -> ApiAccount.page(filter(r, "srtTemplates", "operator", r.param("operator", ApiCases.me(me)),
				null, null, "templateId", "name", "type", "operator", "createTime"), r, 20));
		ApiCases.route(s, SURVEY + "template/listPeriod", (r, me) -> ApiAccount.page(filter(r, "srtPeriods", "sender_id", ApiCases.me(me), "user_id",
				"template_id", "period_id", "begin_time", "end_time", "name"), r, 20));
		ApiCases.route(s, SURVEY + "template/send", ApiSurvey::send);
		ApiCases.route(s, SURVEY + "survey/list", ApiSurvey::list);
		ApiCases.route(s, SURVEY + "survey/read", ApiSurvey::read);
		ApiCases.route(s, SURVEY + "survey/exist", ApiSurvey::exist);
		s.routePrefix("/questions/", ApiSurvey::page);
	}

	/** rows of table with field = value (and, when given, optional filters f1, f2 from the params), newest first, with keys */
	static JSONArray filter(Request r, String table, String field, String value, String f1, String f2, String... keys) throws Exception {
		JSONArray all = ApiCases.reversed(ApiCases.where(r.server, table, field, value)), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if ((f1 == null || r.param(f1, o.optString(f1)).equals(o.optString(f1))) && (f2 == null || r.param(f2, o.optString(f2)).equals(o.optString(f2)))) {
				out.put(keys.length == 0 ? o : new JSONObject(o, keys));
			}
		}
		return out;
	}

	static JSONObject state(JSONObject sv) throws Exception {
		int st = Integer.parseInt(sv.optString("state", "0"));
		return new JSONObject().put("state", String.valueOf(st)).put("stateMessage", STATES[st]);
	}

	static Object send(Request r, JSONObject me) throws Exception {
		JSONObject t = r.server.find("srtTemplates", "templateId", r.param("template_id", ""));
		ApiCases.check(t != null && ApiCases.me(me).equals(t.optString("operator")), "The template does not exist");
		JSONObject u = r.server.find("users", "user_id", r.param("user_id", ""));
		ApiCases.check(u != null && !ApiAccount.isDoctor(u), "No such patient");
		String now = ApiCases.now();
		JSONArray surveys = r.server.table("srtSurveys");
		surveys.put(new JSONObject().put("survey_id", ApiAccount.nextId(surveys, "survey_id")).put("template_id", t.getString("templateId"))
				.put("sender_id", ApiCases.me(me)).put("user_id", u.getString("user_id")).put("title", t.optString("name"))
				.put("templateType", t.optString("type")).put("begin_time", now).put("state", "0").put("answers", new JSONObject()));
		if ("3".equals(t.optString("type"))) {
			JSONArray periods = r.server.table("srtPeriods");
			boolean found = false;
			for (int i = 0; i < periods.length(); i++) {
				JSONObject p = periods.getJSONObject(i);
				found |= p.optString("template_id").equals(t.getString("templateId")) && p.optString("sender_id").equals(ApiCases.me(me))
						&& p.optString("user_id").equals(u.getString("user_id")) && p.optString("name").equals(now.substring(0, 7));
			}
			if (!found) {
				java.util.Calendar c = java.util.Calendar.getInstance();
				periods.put(new JSONObject().put("period_id", ApiAccount.nextId(periods, "period_id")).put("template_id", t.getString("templateId"))
						.put("sender_id", ApiCases.me(me)).put("user_id", u.getString("user_id")).put("name", now.substring(0, 7))
						.put("begin_time", now.substring(0, 8) + "01 00:00:00")
						.put("end_time", now.substring(0, 8) + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + " 23:59:59"));
			}
		}
		return new JSONObject().put("message", "Sent \"" + t.optString("name") + "\" to " + u.optString("realname"));
	}

	/** a doctor sees the surveys they sent, a patient those sent to them */
	static Object list(Request r, JSONObject me) throws Exception {
		boolean doctor = ApiAccount.isDoctor(me);
		JSONArray rows = filter(r, "srtSurveys", doctor ? "sender_id" : "user_id", ApiCases.me(me), doctor ? "user_id" : "sender_id", "template_id"),
				out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject sv = rows.getJSONObject(i);
			out.put(new JSONObject(sv, new String[] { "survey_id", "title", "begin_time", "templateType" }).put("state", state(sv).get("state"))
					.put("stateMessage", state(sv).get("stateMessage")));
		}
		return ApiAccount.page(out, r, 20);
	}

	static JSONObject survey(Request r, JSONObject me) {
		JSONObject sv = r.server.find("srtSurveys", "survey_id", r.param("survey_id", ""));
		ApiCases.check(sv != null && (ApiCases.me(me).equals(sv.optString("sender_id")) || ApiCases.me(me).equals(sv.optString("user_id"))),
				"The questionnaire does not exist");
		return sv;
	}

	/** the patient opening a new questionnaire, or the doctor a submitted one, moves it on */
	static Object read(Request r, JSONObject me) throws Exception {
		JSONObject sv = survey(r, me);
		String st = sv.optString("state");
		if (ApiCases.me(me).equals(sv.optString("user_id")) && "0".equals(st)) {
			sv.put("state", "1");
		} else if (ApiCases.me(me).equals(sv.optString("sender_id")) && "2".equals(st)) {
			sv.put("state", "3");
		}
		return state(sv);
	}

	/** what waits for the user: a doctor's submitted unread surveys, a patient's new ones ({userIds, templateIds}) */
	static Object exist(Request r, JSONObject me) throws Exception {
		boolean doctor = ApiAccount.isDoctor(me);
		JSONArray all = ApiCases.where(r.server, "srtSurveys", doctor ? "sender_id" : "user_id", ApiCases.me(me));
		JSONArray userIds = new JSONArray(), templateIds = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject sv = all.getJSONObject(i);
			if (sv.optString("state").equals(doctor ? "2" : "0")) {
				String other = sv.optString(doctor ? "user_id" : "sender_id");
				if (!userIds.toString().contains("\"" + other + "\"")) {
					userIds.put(other);
				}
				if (!templateIds.toString().contains("\"" + sv.optString("template_id") + "\"")) {
					templateIds.put(sv.optString("template_id"));
				}
			}
		}
		return new JSONObject().put("userIds", userIds).put("templateIds", templateIds);
	}

	// ---- pages for the in-app browser (no token: the ids in the URL must match) ----

	static Response page(Request r) throws Exception {
		String name = r.path.substring("/questions/".length());
		if (name.equals("tongji.html")) {
			return statistics(r);
		}
		if (!name.matches("question(Zabs|NPI|jsk)_(preview|get|save)\\.html")) {
			return Response.notFound(r.path);
		}
		if (name.contains("_preview")) {
			JSONObject t = r.server.find("srtTemplates", "templateId", r.param("template_id", ""));
			return t == null ? html("Not found", "<p>The template does not exist.</p>") : html(t.optString("name"), questions(t, null, false));
		}
		JSONObject sv = r.server.find("srtSurveys", "survey_id", r.param("survey_id", ""));
		if (sv == null || !(sv.optString("user_id").equals(r.param("user_id")) || sv.optString("sender_id").equals(r.param("sender_id")))) {
			return html("Not found", "<p>The questionnaire does not exist.</p>");
		}
		JSONObject t = r.server.find("srtTemplates", "templateId", sv.optString("template_id"));
		boolean open = "01".contains(sv.optString("state")) && name.contains("_save") && sv.optString("user_id").equals(r.param("user_id"));
		if (open && "POST".equals(r.method)) {
			JSONObject answers = new JSONObject();
			for (int i = 1; i <= t.getJSONArray("questions").length(); i++) {
				String a = r.param("q" + i, "");
				if (!a.matches("[0-3]")) {
					return html(sv.optString("title"), "<p id=\"error\">Please answer every question.</p>" + questions(t, null, true));
				}
				answers.put(String.valueOf(i), a);
			}
			sv.put("answers", answers).put("state", "2");
			return html(sv.optString("title"), "<p id=\"done\">Thank you, your answers were sent.</p>"
					+ "<p><a id=\"close\" href=\"javascript:melnevex.close()\">Close</a></p>");
		}
		String body = open ? questions(t, null, true) : "0".equals(sv.optString("state")) || "1".equals(sv.optString("state"))
				? "<p id=\"empty\">Not filled in yet.</p>" : "<p>Submitted " + score(t, sv) + "</p>" + questions(t, sv.getJSONObject("answers"), false);
		return html(sv.optString("title"), body);
	}

	/** the questions with their options: a form to fill, or the answers given (checked, disabled) */
	static String questions(JSONObject t, JSONObject answers, boolean form) throws Exception {
		JSONArray qs = t.getJSONArray("questions");
		StringBuilder b = new StringBuilder(form ? "<form method=\"post\">" : "<div>");
		for (int i = 1; i <= qs.length(); i++) {
			b.append("<p>").append(i).append(". ").append(ApiDoctors.esc(qs.getString(i - 1))).append("<br>");
			for (int o = 0; o < OPTIONS.length; o++) {
				boolean checked = answers != null && String.valueOf(o).equals(answers.optString(String.valueOf(i)));
				b.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(o).append('"')
						.append(checked ? " checked" : "").append(form ? "" : " disabled").append("> ").append(OPTIONS[o]).append("</label> ");
			}
			b.append("</p>");
		}
		return b.append(form ? "<input type=\"submit\" id=\"submit\" value=\"Submit\"></form>" : "</div>").toString();
	}

	static String score(JSONObject t, JSONObject sv) throws Exception {
		int sum = 0;
		JSONObject a = sv.optJSONObject("answers");
		for (int i = 1; a != null && i <= t.getJSONArray("questions").length(); i++) {
			sum += a.optInt(String.valueOf(i));
		}
		return "(score " + sum + " of " + 3 * t.getJSONArray("questions").length() + ")";
	}

	/** the scores of the patient's submitted surveys in one statistical cycle */
	static Response statistics(Request r) throws Exception {
		JSONObject p = r.server.find("srtPeriods", "period_id", r.param("period_id", ""));
		if (p == null || !p.optString("sender_id").equals(r.param("sender_id"))) {
			return html("Not found", "<p>The statistical cycle does not exist.</p>");
		}
		JSONObject t = r.server.find("srtTemplates", "templateId", p.optString("template_id"));
		JSONArray all = ApiCases.where(r.server, "srtSurveys", "template_id", p.optString("template_id"));
		StringBuilder b = new StringBuilder("<p>" + p.optString("begin_time") + " ~ " + p.optString("end_time") + "</p><table id=\"stats\">");
		for (int i = 0; i < all.length(); i++) {
			JSONObject sv = all.getJSONObject(i);
			String begin = sv.optString("begin_time");
			if (sv.optString("sender_id").equals(p.optString("sender_id")) && sv.optString("user_id").equals(p.optString("user_id"))
					&& begin.compareTo(p.optString("begin_time")) >= 0 && begin.compareTo(p.optString("end_time")) <= 0) {
				b.append("<tr><td>").append(begin).append("</td><td>")
						.append("23".contains(sv.optString("state")) ? score(t, sv) : "not submitted").append("</td></tr>");
			}
		}
		return html(t.optString("name") + " " + p.optString("name"), b.append("</table>").toString());
	}

	static Response html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ApiDoctors.esc(title) + "</title></head><body><h1>"
				+ ApiDoctors.esc(title) + "</h1>" + body + "</body></html>";
		return new Response(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
