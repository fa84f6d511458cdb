/*
 * Central HTTP layer. Every request carries the headers from UtilsHttpHeaders and goes through
 * NetHttpGetPost. GET and form POST percent-encode the URL with encodeUrl. POST sends multipart
 * when asked or when any value is a File, and otherwise builds a UTF-8 form entity sent with
 * openConnect. setToken stores the login identity in MyApplication, in preferences and in
 * ApplicationConstants.
 */
package com.melraro.base.utils;

import android.content.Context;

import com.melnevex.base.net.NetHttpGetPost;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.ui.activity.MyApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP GET / POST of the app with its headers (UtilsHttpHeaders). Returns the body of a 200
 * reply, "" otherwise.
 */
public class HttpClientUtil {

	public static String get(String url, Context context) throws ClientProtocolException, IOException {
		return NetHttpGetPost.get(encodeUrl(url), null, UtilsHttpHeaders.getHeaders(context));
	}

	public static String post(String url, Map<?, ?> params, Context context) throws ClientProtocolException,
			IOException {
		return post(url, params, context, false);
	}

	/**
	 * With file, or when a value is a File, the body is multipart (File values as file parts);
	 * otherwise a URL-encoded form.
	 */
	@SuppressWarnings("unchecked")
	public static String post(String url, Map<?, ?> params, Context context, boolean file)
			throws ClientProtocolException, IOException {
		Map<String, String> headers = UtilsHttpHeaders.getHeaders(context);
		// Multipart needs a non-null map. With file set to true but null params, the form branch
		// runs with an empty body.
		if (params != null && (file || hasFile(params))) {
			// The multipart branch passes the URL as given, without encodeUrl.
			return NetHttpGetPost.post(url, (Map<String, Object>) params, headers, false, false, context);
		}
		HttpPost httpPost = new HttpPost(encodeUrl(url));
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				// Null values are left out, and keys and values go through toString, so {"page":
				// 2} sends page=2.
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
				}
			}
		}
		// The form is encoded as UTF-8 so that non-ASCII values survive.
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		for (Map.Entry<String, String> header : headers.entrySet()) {
			httpPost.setHeader(header.getKey(), header.getValue());
		}
		return NetHttpGetPost.openConnect(httpPost, false);
	}

	private static boolean hasFile(Map<?, ?> params) {
		for (Object value : params.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** Percent-encodes a URL that holds characters a URI may not (spaces, Chinese text). */
	private static String encodeUrl(String url) {
		try {
			// A URL that already parses as a URI is returned untouched, so encoded text is not
			// encoded twice.
			new URI(url);
			return url;
		} catch (URISyntaxException e) {
			try {
				URL u = new URL(url);
				// The multi-argument URI constructor quotes illegal characters and toASCIIString
				// escapes non-ASCII ones. For example, a space in the path becomes %20.
				return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef())
						.toASCIIString();
			} catch (Exception e1) {
				// Input that cannot be parsed as a URL is returned as given.
				return url;
			}
		}
	}

	public static void setToken(String token, String userId, Context context) {
		// The user id is kept in memory and in preferences before the token is stored.
		MyApplication.loginUserId = userId;
		SharedPreferencesUtil.setSharedPreferences(context, "userinfo_userId", userId);
		setToken(token, context);
	}

	public static void setToken(String token, Context context) {
		ApplicationConstants.getInstant(context).setToken(token);
	}
}
