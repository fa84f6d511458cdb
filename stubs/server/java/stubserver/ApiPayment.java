// Stand-in server (stubs/server) for the consultation service's server: account balances, pay
// passwords and top-up flows. Top-up billing is a stand-in: its page answers unpaid, nothing pays a flow.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * State (data/book.json): balances {user_id, balance} (kept equal to the user's balance_fund; a user
 * without a row has their balance_fund), paySecrets {user_id, password}, depositFlows {flow_id,
 * user_id, amount, status "0" unpaid, created_time}; reset codes go to ApiAccount's smsCodes
 * (purpose "paysecret"). Other areas pay through {@link #pay}.
 */
public class ApiPayment {
	private static final Random RANDOM = new Random();

	public static void register(StubServer s) throws Exception {
		JSONArray balances = s.table("balances");
		for (int i = 0; i < balances.length(); i++) {
			set(s, balances.getJSONObject(i).getString("user_id"), ApiBook.num(balances.getJSONObject(i).optString("balance")));
		}
		ApiBook.route(s, "/payment/account/issetsecret", (r, me) -> new JSONObject().put("is_set", secret(s, ApiBook.id(me)) == null ? "0" : "1"));
		ApiBook.route(s, "/payment/account/balance", (r, me) -> new JSONObject().put("balance", ApiBook.money(balance(s, ApiBook.id(me)))));
		ApiBook.route(s, "/payment/account/setsecret", (r, me) -> {
			ApiBook.check(secret(s, ApiBook.id(me)) == null, "Your pay password is already set");
			return setSecret(s, me, r.param("password", ""));
		});
		ApiBook.route(s, "/payment/verify/sms-resetsecret", (r, me) -> {
			String tel = me.optString("mobile");
			ApiAccount.takeCode(s, tel, "paysecret", null);
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.table("smsCodes").put(new JSONObject().put("telephone", tel).put("purpose", "paysecret").put("code", code));
			System.out.println("stand-in SMS to " + tel + ": pay password reset code " + code);
			return new JSONObject().put("telephone", tel);
		});
		ApiBook.route(s, "/payment/account/resetsecret", (r, me) -> {
			ApiBook.check(r.param("password", "").matches("\\d{6}"), "The pay password must be 6 digits");
			ApiBook.check(ApiAccount.takeCode(s, me.optString("mobile"), "paysecret", r.param("code", "").trim()), "Wrong verification code");
			return setSecret(s, me, r.param("password", ""));
		});
		ApiBook.route(s, "/api/pay/deposit/genflow", (r, me) -> {
			double amount = ApiBook.num(r.param("amount", ""));
			ApiBook.check(amount > 0, "Please enter an amount");
			JSONArray flows = s.table("depositFlows");
			String id = ApiAccount.nextId(flows, "flow_id");
			flows.put(new JSONObject().put("flow_id", id).put("user_id", ApiBook.id(me)).put("amount", ApiBook.money(amount))
					.put("status", "0").put("created_time", ApiBook.now()));
			return new JSONObject().put("flow_id", id);
		});
		s.route("/payment/pay/flow", r -> {
			JSONObject f = s.find("depositFlows", "flow_id", r.param("flow_id", ""));
			return f == null ? ApiDoctors.html(404, "Not found", "<p>This payment does not exist.</p>")
					: ApiDoctors.html(200, "Top-up", "<h1>Top-up ￥" + f.getString("amount") + "</h1><p id=\"status\">Unpaid</p>"
							+ "<p>Online payment is not available on this server, so this top-up stays unpaid.</p>");
		});
	}

	/** the user's balance */
	public static double balance(StubServer s, String userId) {
		JSONObject b = s.find("balances", "user_id", userId);
		JSONObject u = s.find("users", "user_id", userId);
		return ApiBook.num(b != null ? b.optString("balance") : u == null ? "0" : u.optString("balance_fund", "0"));
	}

	/** adds amount (negative: takes it) to the user's balance */
	public static void add(StubServer s, String userId, double amount) throws Exception {
		set(s, userId, balance(s, userId) + amount);
	}

	static void set(StubServer s, String userId, double value) throws Exception {
		JSONObject b = s.find("balances", "user_id", userId);
		if (b == null) {
			s.table("balances").put(b = new JSONObject().put("user_id", userId));
		}
		b.put("balance", ApiBook.money(value));
		JSONObject u = s.find("users", "user_id", userId);
		if (u != null) {
			u.put("balance_fund", ApiBook.money(value));
		}
	}

	static String secret(StubServer s, String userId) {
		JSONObject p = s.find("paySecrets", "user_id", userId);
		return p == null ? null : p.optString("password");
	}

	static Object setSecret(StubServer s, JSONObject me, String password) throws Exception {
		ApiBook.check(password.matches("\\d{6}"), "The pay password must be 6 digits");
		JSONObject p = s.find("paySecrets", "user_id", ApiBook.id(me));
		if (p == null) {
			s.table("paySecrets").put(p = new JSONObject().put("user_id", ApiBook.id(me)));
		}
		p.put("password", password);
		return null;
	}

	/** takes amount from the user's balance when the pay password is right and the balance covers it; else throws Fail */
	static void charge(StubServer s, String userId, String password, double amount) throws Exception {
		String secret = secret(s, userId);
		ApiBook.check(secret != null, "Please set your pay password first");
		ApiBook.check(secret.equals(password), "Wrong pay password");
		ApiBook.check(balance(s, userId) + 1e-9 >= amount, "Your balance is not enough, please top up");
		add(s, userId, -amount);
	}

	/** pays amount from the user's balance: null when done, else the failure to answer with */
	public static Response pay(StubServer s, String userId, String password, double amount) throws Exception {
		try {
			charge(s, userId, password, amount);
			return null;
		} catch (ApiBook.Fail f) {
			return Response.fail("40001", f.getMessage());
		}
	}
}
