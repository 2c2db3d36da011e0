package com.valrato.meishi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	private static final double EARTH_RADIUS = 6378137; // 米

	public static boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Great-circle distance in metres between two points given in degrees.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}

	/**
	 * The JSON sends flags as 1 and 0.
	 */
	public static boolean getBooleanByInt(int value) {
		return value == 1;
	}

	/**
	 * Accepts both "1"/"0" and "true"/"false".
	 */
	public static boolean getBoolean(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * Body of the response, or null when the request fails.
	 */
	public static String getURLContent(String url) {
		return WebResourceUtils.getJsonData(url);
	}
}
