// Stand-in server (stubs/server) for the consultation service's server, which cannot be had:
// a small working replacement on the JDK HTTP server, on 127.0.0.1 only, with state seeded from
// stubs/server/data/seed.json. Areas add their endpoints in classes named Api* in this package.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Usage: {@code StubServer s = StubServer.start(0);} (0 = a free port), {@code s.url()} gives
 * "http://127.0.0.1:PORT", {@code s.stop()} ends it. Endpoints: {@code s.route(path, handler)}.
 * Every handler runs under the server's lock, so state changes need no further locking.
 */
public class StubServer {
	/** one endpoint */
	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	public static final File DATA_DIR = new File(System.getProperty("stubserver.data", "stubs/server/data"));

	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final AtomicInteger fileCounter = new AtomicInteger();
	private final java.util.List<Runnable> stopHooks = new java.util.ArrayList<Runnable>();
	/** the whole state: the seed file's JSON, changed in place by the endpoints */
	public final JSONObject state;
	/** where uploads are stored; served under /files/, like DATA_DIR/files */
	public final File filesDir;

	private StubServer(int port, File seed) throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		filesDir = Files.createTempDirectory("stubserver-files").toFile();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::dispatch);
		routePrefix("/files/", this::serveFile);
		registerAreas();
	}

	/** starts on 127.0.0.1 with the state of DATA_DIR/seed.json */
	public static StubServer start(int port) throws Exception {
		return start(port, new File(DATA_DIR, "seed.json"));
	}

	public static StubServer start(int port, File seed) throws Exception {
		StubServer s = new StubServer(port, seed);
		s.http.start();
		return s;
	}

	/** run at stop(), e.g. to close an area's websocket server */
	public synchronized void onStop(Runnable hook) {
		stopHooks.add(hook);
	}

	public void stop() {
		for (Runnable hook : stopHooks) {
			hook.run();
		}
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public synchronized void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** a handler for every path that starts with prefix */
	public synchronized void routePrefix(String prefix, Handler handler) {
		prefixRoutes.put(prefix, handler);
	}

	/** a new token for the user object (what Request.user() gives back) */
	public synchronized String issueToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	public synchronized void revokeToken(String token) {
		tokens.remove(token);
	}

	public synchronized JSONObject userForToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/**
	 * Merges DATA_DIR/name (an area's own data file) into state: arrays are appended to the table of
	 * the same name, other values set.
	 */
	public synchronized void seed(String name) throws Exception {
		JSONObject more = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8));
		java.util.Iterator<String> keys = more.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray rows = more.optJSONArray(key);
			if (rows != null) {
				JSONArray table = table(key);
				for (int i = 0; i < rows.length(); i++) {
					table.put(rows.get(i));
				}
			} else {
				state.put(key, more.get(key));
			}
		}
	}

	/** the array state[name], created when missing */
	public synchronized JSONArray table(String name) {
		JSONArray a = state.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				state.put(name, a);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** first object of table whose field equals value (compared as text), or null */
	public synchronized JSONObject find(String table, String field, Object value) {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(field, null))) {
				return o;
			}
		}
		return null;
	}

	/** stores data under a fresh name and returns its absolute URL under /files/ */
	public String storeFile(String fileName, byte[] data) throws IOException {
		String name = fileCounter.incrementAndGet() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(new File(filesDir, name).toPath(), data);
		return fileUrl(name);
	}

	public String fileUrl(String name) {
		return url() + "/files/" + name;
	}

	private Response serveFile(Request r) throws IOException {
		String name = r.path.substring("/files/".length());
		if (name.contains("/") || name.contains("..")) {
			return Response.notFound(r.path);
		}
		for (File dir : new File[] { filesDir, new File(DATA_DIR, "files") }) {
			File f = new File(dir, name);
			if (f.isFile()) {
				String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
						: java.net.URLConnection.guessContentTypeFromName(name);
				return Response.bytes(Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
			}
		}
		return Response.notFound(r.path);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Response response;
		try {
			Request r = new Request(this, ex.getRequestMethod(), ex.getRequestURI().getPath());
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			r.body = readAll(ex.getRequestBody());
			r.parseQuery(ex.getRequestURI().getRawQuery());
			r.parseBody(r.header("content-type"));
			synchronized (this) {
				Handler h = routes.get(r.path);
				if (h == null) {
					for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
						if (r.path.startsWith(e.getKey())) {
							h = e.getValue();
							break;
						}
					}
				}
				response = h == null ? Response.notFound(r.path) : h.handle(r);
			}
		} catch (Exception e) {
			Response f = Response.fail("50000", "Server error: " + e);
			response = new Response(500, f.contentType, f.body);
		}
		ex.getResponseHeaders().set("Content-Type", response.contentType);
		ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(response.body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Calls the static register(StubServer) of every class named Api* in this package, so an area
	 * adds its endpoints with one new file and no edit here.
	 */
	private void registerAreas() throws Exception {
		URL dir = StubServer.class.getResource("/stubserver/");
		if (dir == null || !"file".equals(dir.getProtocol())) {
			return;
		}
		String[] names = new File(dir.toURI()).list();
		java.util.Arrays.sort(names);
		for (String n : names) {
			if (n.startsWith("Api") && n.endsWith(".class") && !n.contains("$")) {
				Class<?> c = Class.forName("stubserver." + n.substring(0, n.length() - 6), true, StubServer.class.getClassLoader());
				c.getMethod("register", StubServer.class).invoke(null, this);
			}
		}
	}

	// The app's websocket (SOCKET_URL) gets its stand-in beside this class, on Java-WebSocket,
	// started by an Api* class's register() on its own loopback port and closed through onStop.

	/** runs alone: StubServer [port [seed.json]] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println("stand-in server on " + s.url());
		Thread.currentThread().join();
	}
}
