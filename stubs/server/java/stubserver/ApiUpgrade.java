// Stand-in server (stubs/server) for the consultation service's server: the app-upgrade check.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NetAppUpgrade.getUpdateVersion: GET (or POST) with clientId, clientVersion, status, OSVersion,
 * imei. Answers {code, description, result}: code 1 with the newest version of state.appVersions
 * for that clientId and status when it is newer than clientVersion (required is "1" when any
 * skipped version is required), code 1 with an empty result when the client is up to date.
 */
public class ApiUpgrade {
	public static final String PATH = "/portal/service/rest/us.AppVer/collection/getUpdateVersion";

	public static void register(StubServer s) {
		s.route(PATH, ApiUpgrade::getUpdateVersion);
	}

	public static Response getUpdateVersion(Request r) throws Exception {
		int client;
		try {
			client = Integer.parseInt(r.param("clientVersion", ""));
		} catch (NumberFormatException e) {
			return answer(0, "clientVersion is missing", JSONObject.NULL);
		}
		String clientId = r.param("clientId", "");
		String status = r.param("status", "PRD");
		JSONArray versions = r.server.table("appVersions");
		JSONObject newest = null;
		boolean required = false;
		for (int i = 0; i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (!clientId.equals(v.optString("clientId")) || !status.equals(v.optString("status"))) {
				continue;
			}
			int version = v.getInt("clientVersion");
			if (version > client) {
				required |= "1".equals(v.optString("required"));
				if (newest == null || version > newest.getInt("clientVersion")) {
					newest = v;
				}
			}
		}
		JSONObject result = new JSONObject();
		if (newest != null) {
			String file = newest.optString("file");
			result.put("clientVersion", String.valueOf(newest.getInt("clientVersion")));
			result.put("clientVersionName", newest.optString("clientVersionName"));
			result.put("releaseNotes", newest.optString("releaseNotes"));
			result.put("required", required ? "1" : "0");
			result.put("downloadURL", file.isEmpty() ? newest.optString("downloadURL") : r.server.fileUrl(file));
		}
		return answer(1, newest == null ? "up to date" : "new version", result);
	}

	private static Response answer(int code, String description, Object result) throws Exception {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("description", description);
		json.put("result", result);
		return Response.json(json);
	}
}
