/*
 * Sends HTTP POST requests and returns the whole reply body as bytes. Both public methods only
 * build a body and a content type, then hand them to post. post opens the connection, writes the
 * body with a fixed length, reads the reply to its end and disconnects.
 */
package com.elravo.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class NetUtils {

	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds, so each is ten
	 * seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Posts body as is and returns the reply's bytes. A reply status of 400 or more throws
	 * IOException.
	 */
	public static byte[] requestPost(String url, byte[] body) throws IOException {
		return post(url, body, "application/octet-stream");
	}

	/**
	 * Posts the properties as an application/x-www-form-urlencoded form (UTF-8) and returns the
	 * reply's bytes.
	 */
	public static byte[] requestPostForm(String url, Properties form) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined in whatever order stringPropertyNames returns. Each name and value is
		// URL-encoded, so the value "a b" is sent as a+b.
		for (String name : form.stringPropertyNames()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(form.getProperty(name), "UTF-8"));
		}
		return post(url, sb.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	private static byte[] post(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// The exact byte count is sent up front, so the body is neither buffered nor chunked.
			// An empty body is sent with a length of 0.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// For an error status getInputStream throws IOException, so a failed request never
			// reaches the read loop.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = is.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			is.close();
			return bos.toByteArray();
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
