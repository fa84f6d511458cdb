/*
 * Appends each map entry to the url as key=value, choosing "?" or "&" by whether the url already
 * contains "?"; a null url starts from an empty string and a null map leaves the url as it is.
 */
package com.melraro.base.utils;

import java.net.URLEncoder;
import java.util.Map;

public class UtilsNet {

	/** url + "?k=v&k=v" ("&" when the url already has a query). */
	public static String get(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url == null ? "" : url);
		if (params != null) {
			boolean first = sb.indexOf("?") < 0;
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(first ? "?" : "&");
				first = false;
				sb.append(e.getKey()).append("=");
				try {
					// Only values are encoded; keys go in raw, and a null value gives "key=".
					sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				} catch (Exception ex) {
					sb.append(e.getValue());
				}
			}
		}
		return sb.toString();
	}
}
