// Stand-in server (stubs/server) for the consultation service's server: plus-sign orders (a patient
// asks a doctor for an extra visit, pays, the doctor accepts with a visit time or rejects).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * State (data/cases.json): plusOrders {order_id, user_id, doctor_id, visit_time, remark, note, status,
 * total_money, paid, hidden [user ids that deleted it], created_time, updated_time}. Status: 100 to
 * pay, 200 cancelled by the patient, 300 paid and waiting for the doctor, 400 accepted, 500 rejected,
 * 600 expired (visit time passed while 100/300), 700 deleted (as seen by who deleted it). A paid
 * amount goes back to the patient when the order is cancelled, rejected or expires.
 */
public class ApiPlusSign {
	private static final String PLUS = "/api/order/plus/";
	private static final int LIMIT = 20;

	public static void register(StubServer s) {
		ApiCases.route(s, PLUS + "create", ApiPlusSign::create);
		ApiCases.route(s, PLUS + "paginator", (r, me) -> list(r, me, "user_id"));
		ApiCases.route(s, PLUS + "doctor-paginator", (r, me) -> list(r, me, "doctor_id"));
		ApiCases.route(s, PLUS + "orderinfo", (r, me) -> json(r.server, order(r, me, null, null), me));
		ApiCases.route(s, PLUS + "pay", ApiPlusSign::pay);
		ApiCases.route(s, PLUS + "cancel", (r, me) -> json(r.server, end(r.server, order(r, me, "user_id", "100 300"), "200"), me));
		ApiCases.route(s, PLUS + "reject", (r, me) -> json(r.server, end(r.server, order(r, me, "doctor_id", "300"), "500"), me));
		ApiCases.route(s, PLUS + "accept", ApiPlusSign::accept);
		ApiCases.route(s, PLUS + "delete", ApiPlusSign::delete);
	}

	static Object create(Request r, JSONObject me) throws Exception {
		ApiCases.check(!ApiAccount.isDoctor(me), "Only patients can ask for a plus-sign visit");
		JSONObject d = r.server.find("users", "user_id", r.param("doctor_id", ""));
		ApiCases.check(d != null && ApiAccount.isDoctor(d), "No such doctor");
		JSONObject info = d.optJSONObject("doctorinfo") == null ? new JSONObject() : d.optJSONObject("doctorinfo");
		ApiCases.check("1".equals(info.optString("plus_enable")), "This doctor takes no plus-sign visits");
		Date visit = ApiCases.time(r.param("visit_time", ""));
		ApiCases.check(visit != null && visit.after(new Date()), "Choose a visit time in the future");
		JSONArray orders = r.server.table("plusOrders");
		JSONObject o = new JSONObject().put("order_id", ApiAccount.nextId(orders, "order_id")).put("user_id", ApiCases.me(me))
				.put("doctor_id", d.getString("user_id")).put("visit_time", r.param("visit_time")).put("remark", r.param("remark", ""))
				.put("note", "").put("status", "100").put("total_money", info.optString("plus_price", "50")).put("paid", false)
				.put("hidden", new JSONArray()).put("created_time", ApiCases.now()).put("updated_time", ApiCases.now());
		orders.put(o);
		return json(r.server, o, me);
	}

	/** expires an order whose visit time passed before it was accepted */
	static void expire(StubServer s, JSONObject o) throws Exception {
		Date visit = ApiCases.time(o.optString("visit_time"));
		if ("100 300".contains(o.optString("status")) && visit != null && visit.before(new Date())) {
			end(s, o, "600");
		}
	}

	static JSONObject end(StubServer s, JSONObject o, String status) throws Exception {
		if (o.optBoolean("paid")) {
			ApiPayment.add(s, o.getString("user_id"), Double.parseDouble(o.optString("total_money", "0")));
			o.put("paid", false);
		}
		return o.put("status", status).put("updated_time", ApiCases.now());
	}

	static boolean hidden(JSONObject o, JSONObject me) {
		return o.optJSONArray("hidden").toString().contains("\"" + ApiCases.me(me) + "\"");
	}

	static JSONObject json(StubServer s, JSONObject o, JSONObject me) throws Exception {
		JSONObject u = s.find("users", "user_id", o.optString("user_id")), d = s.find("users", "user_id", o.optString("doctor_id"));
		JSONObject out = new JSONObject();
		for (String k : new String[] { "order_id", "remark", "total_money", "visit_time", "note", "created_time", "updated_time" }) {
			out.put(k, o.optString(k));
		}
		return out.put("status", hidden(o, me) ? "700" : o.optString("status"))
				.put("realname", u == null ? "" : u.optString("realname")).put("doctor_name", d == null ? "" : d.optString("realname"));
	}

	/**
	 * the order named by order_id; side: the field that must hold the user ("user_id" patient,
	 * "doctor_id" doctor; null: either), statuses: those the action needs (null: any)
	 */
	static JSONObject order(Request r, JSONObject me, String side, String statuses) throws Exception {
		JSONObject o = r.server.find("plusOrders", "order_id", r.param("order_id", ""));
		String id = ApiCases.me(me);
		ApiCases.check(o != null && (side == null ? id.equals(o.optString("user_id")) || id.equals(o.optString("doctor_id"))
				: id.equals(o.optString(side))), "The order does not exist");
		expire(r.server, o);
		ApiCases.check(statuses == null || (statuses.contains(o.optString("status")) && !hidden(o, me)), "This order can't be changed now");
		return o;
	}

	/** the user's orders (the doctor sees those that were paid), newest first, from offset, {limit, total, list} */
	static Object list(Request r, JSONObject me, String side) throws Exception {
		JSONArray all = ApiCases.reversed(ApiCases.where(r.server, "plusOrders", side, ApiCases.me(me))), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			expire(r.server, o);
			if (!hidden(o, me) && (o.has("paid_time") || "user_id".equals(side))) {
				mine.put(json(r.server, o, me));
			}
		}
		int offset = Math.max(0, ApiAccount.intParam(r, "offset", 0));
		JSONArray list = new JSONArray();
		for (int i = offset; i < Math.min(mine.length(), offset + LIMIT); i++) {
			list.put(mine.get(i));
		}
		return new JSONObject().put("limit", LIMIT).put("total", mine.length()).put("list", list);
	}

	static Object pay(Request r, JSONObject me) throws Exception {
		JSONObject o = order(r, me, "user_id", "100");
		Response f = ApiPayment.pay(r.server, ApiCases.me(me), r.param("password", ""), Double.parseDouble(o.optString("total_money", "0")));
		if (f != null) {
			throw new ApiCases.Fail(new JSONObject(new String(f.body, "UTF-8")).optString("msg"));
		}
		o.put("status", "300").put("paid", true).put("paid_time", ApiCases.now()).put("updated_time", ApiCases.now());
		return json(r.server, o, me);
	}

	static Object accept(Request r, JSONObject me) throws Exception {
		JSONObject o = order(r, me, "doctor_id", "300");
		Date visit = ApiCases.time(r.param("visit_time", ""));
		ApiCases.check(visit != null && visit.after(new Date()), "Choose a visit time in the future");
		o.put("status", "400").put("visit_time", r.param("visit_time")).put("note", r.param("note", o.optString("note")));
		return json(r.server, o.put("updated_time", ApiCases.now()), me);
	}

	/** hides a finished order (cancelled, rejected, expired) from the user's side */
	static Object delete(Request r, JSONObject me) throws Exception {
		JSONObject o = order(r, me, null, "200 500 600");
		o.getJSONArray("hidden").put(ApiCases.me(me));
		return json(r.server, o, me);
	}
}
