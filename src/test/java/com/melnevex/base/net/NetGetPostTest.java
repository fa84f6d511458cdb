/*
 * Runs NetGetPost and NetDownloadFile against a local StubServer under Robolectric. The /echo
 * route keeps each request in last and answers with its params as JSON; the GET test expects that
 * JSON under data, next to code 10000. call and download start a task, run the main looper through
 * Await until the listener has a result, and return that result.
 */
package com.melnevex.base.net;

import android.app.Application;

import com.melnevex.base.Await;
import com.melnevex.base.interfaces.InterfacesDownloadFile;
import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.utils.UtilsSDCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Request;
import stubserver.Response;
import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetGetPostTest {
	private StubServer server;
	private Application app;
	/**
	 * Volatile because the server thread writes it and the test thread reads it.
	 */
	private volatile Request last;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0);
		server.route("/echo", r -> {
			last = r;
			return Response.ok(new JSONObject(r.params));
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** runs NetGetPost.execute(args) and returns the body handed to the listener */
	private String call(Object... args) throws Exception {
		// One-element arrays let the anonymous listener hand values back; the wait ends on any
		// non-null body, an empty string included.
		final String[] result = new String[1];
		final Object[] flag = new Object[1];
		new NetGetPost(app, new InterfacesNetGetPostResult() {
			public void onPreExecuteNetGetPostV2Result() {
			}

			public void onProgressUpdateNetGetPostV2Result(Integer progress) {
			}

			public void onPostExecuteNetGetPostV2Result(String body, Object f) {
				result[0] = body;
				flag[0] = f;
			}
		}, "flag-1").execute(args);
		Await.until(() -> result[0] != null);
		// The flag given to the constructor comes back with the body.
		assertEquals("flag-1", flag[0]);
		return result[0];
	}

	private Map<String, Object> params(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys and values alternate: ("a", "1", "b", "x") gives {a=1, b=x} in that order, so
			// the count must be even.
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void getSendsQueryAndHeaders() throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("token", "t1");
		// Arguments are url, params, headers and method; the token header is read back through
		// last.token().
		String body = call(server.url() + "/echo", params("a", "1", "b", "x"), headers, "GET");
		JSONObject json = new JSONObject(body);
		assertEquals("10000", json.getString("code"));
		assertEquals("x", json.getJSONObject("data").getString("b"));
		assertEquals("GET", last.method);
		assertEquals("t1", last.token());
	}

	@Test
	public void postSendsFormFileAndJson() throws Exception {
		File file = new File(app.getCacheDir(), "note.txt");
		Files.write(file.toPath(), "voice bytes".getBytes("UTF-8"));
		// only String and File values are sent as form parts
		call(server.url() + "/echo", params("name", "Ann", "age", 3, "file", file), null, "POST");
		assertEquals("Ann", last.param("name"));
		assertNull(last.param("age"));
		Request.Upload upload = last.files.get("file");
		assertEquals("note.txt", upload.fileName);
		assertEquals("voice bytes", new String(upload.data, "UTF-8"));

		// With the two extra flags false and true, the same kind of POST sends a JSON body, where
		// the Integer arrives as a number.
		call(server.url() + "/echo", params("n", 5, "s", "t"), null, "POST", false, true);
		assertEquals(5, last.json.getInt("n"));
		assertEquals("t", last.json.getString("s"));
	}

	@Test
	public void failedRequestsGiveEmptyBody() throws Exception {
		// An unknown route and an unsupported method both reach the listener as an empty string,
		// not null.
		assertEquals("", call(server.url() + "/missing", null, null, "GET"));
		assertEquals("", call(server.url() + "/echo", null, null, "PUT"));
	}

	/** runs NetDownloadFile and returns {size, path} */
	private Object[] download(String url) throws Exception {
		final Object[] out = new Object[2];
		new NetDownloadFile(app, new InterfacesDownloadFile() {
			public void onPreExecute() {
			}

			public void onPostExecute(Long result, String filePathName) {
				out[1] = filePathName;
				// out[0] is set last because the wait checks it, so the path is in place once the
				// wait ends.
				out[0] = result;
			}

			public void onProgressUpdate(Integer value) {
			}
		}).execute(url);
		Await.until(() -> out[0] != null);
		return out;
	}

	@Test
	public void downloadFileStoresUnderMd5OfUrl() throws Exception {
		byte[] data = new byte[20000];
		Arrays.fill(data, (byte) 7);
		String url = server.storeFile("a.amr", data);
		Object[] r = download(url);
		assertEquals(20000L, r[0]);
		// The file is named by the MD5 of the full url, inside the app's music folder.
		assertEquals(UtilsSDCard.getExternalFilesDirMusic(app) + UtilsSDCard.MD5(url), r[1]);
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File((String) r[1]).toPath())));
	}
}
