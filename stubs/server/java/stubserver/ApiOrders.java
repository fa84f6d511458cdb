// Stand-in server (stubs/server) for the consultation service's server: text-consult orders
// (图文咨询), free-clinic orders (义诊) and research sign-ups.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * State (data/book.json): orders {order_id, user_id, doctor_id, is_volunteer "0"/"1", buy_type (days),
 * num, price, order_status, total_money, transfer_money, paid, start_time, end_time, content,
 * case [ids], created_time, user_del, doctor_del}; researchApplies. Statuses: 0 unpaid, 1 consulting,
 * 2 waiting for the doctor, 3 refused, 4 cancelled by the patient, 5 finished, 6/7 expired.
 * /talk/consult/* acts on paid orders, /talk/volunteer/* on free-clinic ones; a confirmed order
 * counts as bought (ApiDoctors' buys) and runs buy_type days from then.
 */
public class ApiOrders {
	private static final String UNSET = "0000-00-00 00:00:00";

	public static void register(StubServer s) {
		for (String kind : new String[] { "consult", "volunteer" }) {
			String p = "/talk/" + kind + "/", v = "volunteer".equals(kind) ? "1" : "0";
			ApiBook.route(s, p + "getorderinfo", (r, me) -> info(r.server, order(r, me, v)));
			ApiBook.route(s, p + "cancelorder", (r, me) -> {
				JSONObject o = order(r, me, v);
				ApiBook.check("user".equals(ApiBook.side(o, me)) && ApiBook.in(o, "order_status", "02"), "This order can't be cancelled");
				return end(r.server, o, "4");
			});
			ApiBook.route(s, p + "deleteorder", (r, me) -> ApiBook.delete(order(r, me, v), me, "order_status"));
			ApiBook.route(s, p + "confirmorder", (r, me) -> {
				JSONObject o = waiting(r, me, v);
				long days = (long) ApiBook.num(o.optString("buy_type"));
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date start = new Date();
				o.put("order_status", "1").put("start_time", f.format(start)).put("end_time", f.format(new Date(start.getTime() + days * 86400000L)));
				if (!ApiDoctors.bought(r.server, o.getString("user_id"), o.getString("doctor_id"))) {
					r.server.table("buys").put(new JSONObject().put("user_id", o.getString("user_id")).put("doctor_id", o.getString("doctor_id")));
				}
				return null;
			});
			ApiBook.route(s, p + "refuseorder", (r, me) -> end(r.server, waiting(r, me, v), "3"));
		}
		ApiBook.route(s, "/talk/consult/listofuser", (r, me) -> ApiBook.list(r, me, "orders", "user_id"));
		ApiBook.route(s, "/talk/consult/listofdoctor", (r, me) -> ApiBook.list(r, me, "orders", "doctor_id"));
		ApiBook.route(s, "/talk/consult/addorder", ApiOrders::addConsult);
		ApiBook.route(s, "/talk/volunteer/addorder", ApiOrders::addVolunteer);
		ApiBook.route(s, "/talk/consult/relatedcase", (r, me) -> {
			JSONObject o = unpaid(r, me);
			o.put("case", ApiBook.ids(r.param("case_id", "")));
			return null;
		});
		ApiBook.route(s, "/talk/consult/pay", (r, me) -> {
			JSONObject o = unpaid(r, me);
			ApiPayment.charge(r.server, ApiBook.id(me), r.param("password", ""), ApiBook.num(o.optString("total_money")));
			o.put("order_status", "2").put("paid", "1");
			return null;
		});
		ApiBook.route(s, "/api/Record/Research/add", (r, me) -> {
			ApiBook.check(!r.param("research_id", "").isEmpty(), "No study given");
			ApiBook.check(!r.param("realname", "").trim().isEmpty() && r.param("telephone", "").trim().matches("1\\d{10}"),
					"Please enter your name and a valid phone number");
			JSONArray applies = r.server.table("researchApplies");
			applies.put(new JSONObject().put("id", ApiAccount.nextId(applies, "id")).put("research_id", r.param("research_id"))
					.put("user_id", ApiBook.id(me)).put("realname", r.param("realname").trim()).put("telephone", r.param("telephone").trim())
					.put("content", r.param("content", "").trim()).put("created_time", ApiBook.now()));
			return null;
		});
	}

	/** the user's order of the kind (volunteer "1" free clinic, "0" paid consult) */
	static JSONObject order(Request r, JSONObject me, String volunteer) {
		JSONObject o = ApiBook.mine(r.server, "orders", "order_id", r.param("order_id", ""), me);
		ApiBook.check(volunteer.equals(o.optString("is_volunteer", "0")), "This record does not exist");
		return o;
	}

	/** an order of the kind that waits for the logged-in doctor's answer */
	static JSONObject waiting(Request r, JSONObject me, String volunteer) {
		JSONObject o = order(r, me, volunteer);
		ApiBook.check("doctor".equals(ApiBook.side(o, me)) && "2".equals(o.optString("order_status")), "This order is not waiting for your answer");
		return o;
	}

	/** the patient's unpaid consult order */
	static JSONObject unpaid(Request r, JSONObject me) {
		JSONObject o = order(r, me, "0");
		ApiBook.check("user".equals(ApiBook.side(o, me)) && "0".equals(o.optString("order_status")), "This order is not waiting for payment");
		return o;
	}

	/** ends an order with status; a paid amount goes back to the patient */
	static Object end(StubServer s, JSONObject o, String status) throws Exception {
		if ("1".equals(o.optString("paid"))) {
			ApiPayment.add(s, o.optString("user_id"), ApiBook.num(o.optString("total_money")));
			o.put("paid", "0");
		}
		o.put("order_status", status);
		return null;
	}

	static Object info(StubServer s, JSONObject o) throws Exception {
		JSONObject out = new JSONObject(o, new String[] { "order_id", "order_status", "buy_type", "total_money", "transfer_money",
				"start_time", "end_time", "created_time", "is_volunteer", "doctor_id" });
		return out.put("content", o.optString("content").isEmpty() ? JSONObject.NULL : o.optString("content"))
				.put("case", ApiBook.cases(s, o.optJSONArray("case"))).put("userinfo", ApiBook.userBrief(s, o.optString("user_id")))
				.put("doctorinfo", ApiBook.doctorBrief(s, o.optString("doctor_id")));
	}

	static JSONObject newOrder(Request r, JSONObject me, JSONObject d, String volunteer, String buyType, double total) throws Exception {
		ApiBook.check(!ApiAccount.isDoctor(me), "Only patients can order");
		JSONArray orders = r.server.table("orders");
		JSONObject o = new JSONObject().put("order_id", ApiAccount.nextId(orders, "order_id")).put("user_id", ApiBook.id(me))
				.put("doctor_id", d.getString("user_id")).put("is_volunteer", volunteer).put("buy_type", buyType).put("paid", "0")
				.put("total_money", ApiBook.money(total)).put("transfer_money", ApiBook.money(total * (100 - ApiBook.num(d.optString("talk_commission"))) / 100))
				.put("start_time", UNSET).put("end_time", UNSET).put("content", "").put("case", new JSONArray()).put("created_time", ApiBook.now());
		orders.put(o);
		return o;
	}

	/** a paid text consult of buy_type days (7, 30, 90 = 1, 4, 12 weeks at talk_price a week) times num */
	static Object addConsult(Request r, JSONObject me) throws Exception {
		JSONObject d = ApiDoctors.doctorInfo(r.server, ApiBook.doctor(r.server, r.param("doctor_id", "")), false);
		ApiBook.check("1".equals(d.optString("talk_enable")), "This doctor takes no text consultations");
		String buyType = r.param("buy_type", "");
		int weeks = "7".equals(buyType) ? 1 : "30".equals(buyType) ? 4 : "90".equals(buyType) ? 12 : 0;
		ApiBook.check(weeks > 0, "Please choose a period");
		int num = Math.max(1, (int) ApiBook.num(r.param("num", "1")));
		double price = ApiBook.num(d.optString("talk_price"));
		JSONObject o = newOrder(r, me, d, "0", buyType, price * weeks * num).put("order_status", "0").put("num", String.valueOf(num))
				.put("price", ApiBook.money(price));
		return new JSONObject(o, new String[] { "order_id", "num", "price", "total_money", "order_status" })
				.put("doctorinfo", new JSONObject().put("talk_price", d.optString("talk_price")));
	}

	/** a free-clinic application: one day, no charge, waiting for the doctor */
	static Object addVolunteer(Request r, JSONObject me) throws Exception {
		JSONObject d = ApiDoctors.doctorInfo(r.server, ApiBook.doctor(r.server, r.param("doctor_id", "")), false);
		ApiBook.check("1".equals(d.optString("is_volunteer")), "This doctor offers no free clinic");
		JSONObject o = newOrder(r, me, d, "1", "1", 0).put("order_status", "2").put("num", "1").put("price", ApiBook.money(0))
				.put("content", r.param("content", "").trim()).put("case", ApiBook.ids(r.param("case_id", "")));
		return new JSONObject().put("order_id", o.getString("order_id"));
	}
}
