package com.melraro.base.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Map;

import android.content.Context;
import android.net.Uri;

import com.melnevex.base.utils.UtilsNetwork;

public class NetworkUtil {

	/** Silent check: true when any network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		return UtilsNetwork.isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable2(Context context) {
		return UtilsNetwork.isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable3(Context context) {
		return UtilsNetwork.isNetworkAvailable(context);
	}

	/** IPv4 address of the device, "" when none. */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Drops an empty query and a trailing "?" or "&" so that parameters can be appended. */
	public static String detectionUrlParams(String url) {
		if (url == null) {
			return "";
		}
		while (url.endsWith("?") || url.endsWith("&")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/** Sets each parameter in the url's query, replacing one of the same name. */
	public static String setUrlParams(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for (String name : uri.getQueryParameterNames()) {
			if (!params.containsKey(name)) {
				for (String v : uri.getQueryParameters(name)) {
					builder.appendQueryParameter(name, v);
				}
			}
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		return builder.build().toString();
	}
}
