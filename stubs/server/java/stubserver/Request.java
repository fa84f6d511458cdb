// Stand-in server (stubs/server) for the consultation service's server: one parsed HTTP request.
package stubserver;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, path, headers (lower-case names) and parameters merged from the query, an urlencoded or
 * multipart form and the top-level fields of a JSON body. Uploaded files are stored by the server
 * and listed in files.
 */
public class Request {
	/** one uploaded multipart file, already stored under /files/ */
	public static class Upload {
		public String field;
		public String fileName;
		public String contentType;
		public byte[] data;
		/** absolute URL on this server where the stored copy is served */
		public String url;
	}

	public final StubServer server;
	public final String method;
	public final String path;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	/** the body when it was JSON, else null */
	public JSONObject json;
	public byte[] body = new byte[0];

	Request(StubServer server, String method, String path) {
		this.server = server;
		this.method = method;
		this.path = path;
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** the token from the "token" header, the "token" parameter or "Authorization: Bearer" */
	public String token() {
		String t = header("token");
		if (t == null || t.isEmpty()) {
			t = param("token");
		}
		String auth = header("authorization");
		if ((t == null || t.isEmpty()) && auth != null && auth.startsWith("Bearer ")) {
			t = auth.substring(7);
		}
		return t == null || t.isEmpty() ? null : t;
	}

	/** the logged-in user (the object given to StubServer.issueToken), null without a valid token */
	public JSONObject user() {
		return server.userForToken(token());
	}

	void parseQuery(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(decode(k), decode(v));
		}
	}

	void parseBody(String contentType) throws Exception {
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("application/json") || (type.isEmpty() && body.length > 0 && body[0] == '{')) {
			json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				params.put(k, String.valueOf(json.get(k)));
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
			parseMultipart(boundary);
		}
	}

	private void parseMultipart(String boundary) throws Exception {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Upload u = new Upload();
				u.field = name;
				u.fileName = fileName;
				u.data = data;
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						u.contentType = line.substring(13).trim();
					}
				}
				u.url = server.storeFile(fileName, data);
				files.put(name, u);
			}
			pos = next;
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** the app sends GET values unencoded: decode what decodes, keep the rest as it is */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}
}
