// Stand-in server (stubs/server) for the consultation service's server: one HTTP answer.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of one answer. */
public class Response {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** any JSON object as it is (e.g. the upgrade check's {code, description, result}) */
	public static Response json(JSONObject json) {
		return new Response(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** the team envelope, success: data is a JSONObject, JSONArray, String or null */
	public static Response ok(Object data) {
		return envelope("10000", true, "0", "ok", data);
	}

	/** the team envelope, failure with a non-10000 code and a message for the user */
	public static Response fail(String code, String msg) {
		return envelope(code, false, "1", msg, null);
	}

	/** token missing or expired */
	public static Response tokenExpired() {
		return fail("49010", "Please log in again");
	}

	public static Response bytes(byte[] data, String contentType) {
		return new Response(200, contentType, data);
	}

	public static Response notFound(String path) {
		Response r = fail("40400", "Not found: " + path);
		return new Response(404, r.contentType, r.body);
	}

	private static Response envelope(String code, boolean stat, String err, String msg, Object data) {
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("stat", stat);
			json.put("err", err);
			json.put("msg", msg);
			json.put("data", data == null ? JSONObject.NULL : data);
			return json(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
