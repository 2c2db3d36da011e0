package com.valrato.meishi.util;

import com.valrato.meishi.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every request of the app goes through open(). When the system property meishi.server is set (for
 * example http://127.0.0.1:8080), it replaces the scheme and host of each URL.
 */
public class WebResourceUtils {
	public static final String SERVER_PROPERTY = "meishi.server";

	/**
	 * 返回请求的内容, or null when the request fails.
	 */
	public static String getJsonData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return out.toString(Constant.CODE);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Saves the URL's content at Constant.DIR + url.hashCode(), where ImageLoader reads it.
	 * 
	 * @return 0 failed, 1 fetched, 2 already on disk
	 */
	public static int downloadObj(String url) {
		File file = new File(Constant.DIR + url.hashCode());
		if (file.exists()) {
			return 2;
		}
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			OutputStream out = new FileOutputStream(part);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			return part.renameTo(file) ? 1 : 0;
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Characters a URL may not hold (spaces, Chinese) are sent percent-encoded as UTF-8, as
	 * Android's HttpURLConnection sends them; escapes already there stay as they are.
	 */
	static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			int slash = url.indexOf('/', url.indexOf("://") + 3);
			url = server + (slash < 0 ? "" : url.substring(slash));
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b > ' ' && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0) {
				sb.append((char) b);
			} else {
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
