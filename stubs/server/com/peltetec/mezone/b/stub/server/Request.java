// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as endpoints see it: the parameters of the query string and of the body
 * (form-urlencoded or multipart) together, the uploaded files, the cookies and the session.
 * Names sent as name[] or name[0], name[1] (loopj's lists) are read under name.
 */
public class Request {
	private final StubServer server;
	private final String method;
	private final String path;
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	final List<String> setCookies = new ArrayList<String>();

	Request(StubServer server, String method, String path, String query, List<String> cookieHeaders,
			String contentType, byte[] body) {
		this.server = server;
		this.method = method;
		this.path = path;
		parseUrlEncoded(query);
		if (contentType != null && body != null && body.length > 0) {
			String ct = contentType.toLowerCase();
			if (ct.startsWith("application/x-www-form-urlencoded")) {
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
			} else if (ct.startsWith("multipart/form-data")) {
				parseMultipart(body, boundaryOf(contentType));
			}
		}
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String c : header.split(";")) {
					int eq = c.indexOf('=');
					String name = eq < 0 ? c.trim() : c.substring(0, eq).trim();
					if (name.length() > 0 && !name.startsWith("$")) {
						cookies.put(name, eq < 0 ? "" : c.substring(eq + 1).trim());
					}
				}
			}
		}
	}

	public StubServer server() {
		return server;
	}

	public Store store() {
		return server.store();
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	/** The first value sent under name, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public String param(String name, String fallback) {
		String v = param(name);
		return v == null ? fallback : v;
	}

	/** Every value sent under name (repeated keys and list entries), in order. */
	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
	}

	/** Whether a non-empty value was sent under name. */
	public boolean has(String name) {
		String v = param(name);
		return v != null && v.length() > 0;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The value of a field the form needs; a missing or empty one answers a form error. */
	public String require(String name) throws ApiError {
		if (!has(name)) {
			throw ApiError.form(name, "这个字段是必填项。");
		}
		return param(name);
	}

	/** The file uploaded under name, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	public Map<String, Upload> files() {
		return Collections.unmodifiableMap(files);
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	/** Sets a cookie on the answer (path /, for the session). */
	public void setCookie(String name, String value) {
		setCookies.add(name + "=" + value + "; Path=/");
	}

	/** The phone of the account logged in by this request's session cookie, or null. */
	public String sessionPhone() {
		return server.sessionPhone(cookie(StubServer.SESSION_COOKIE));
	}

	/**
	 * A page of records as the lists answer it ({has_next, num_items, num_pages, page, items}),
	 * chosen by the parameters page (from 1, default 1) and page_size (default 10).
	 */
	public JsonObject page(List<? extends JsonElement> records) {
		return Store.page(records, intParam("page", 1), intParam("page_size", 10));
	}

	private void addParam(String name, String value) {
		int bracket = name.indexOf('[');
		if (bracket > 0 && name.endsWith("]")) {
			name = name.substring(0, bracket);
		}
		List<String> values = params.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(name, values);
		}
		values.add(value);
	}

	private void parseUrlEncoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			addParam(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/**
	 * Parts lie between "--boundary" lines; each has headers, an empty line, then its content up to
	 * the CRLF before the next boundary.
	 */
	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int contentStart;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) {
				return;
			}
			contentStart = headerEnd + 2;
		} else {
			contentStart = headerEnd + 4;
		}
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String filename = null;
		String type = null;
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String key = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (key.equals("content-disposition")) {
				name = attribute(value, "name");
				filename = attribute(value, "filename");
			} else if (key.equals("content-type")) {
				type = value;
			}
		}
		if (name == null) {
			return;
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(body, contentStart, Math.max(0, end - contentStart));
		if (filename != null) {
			files.put(name, new Upload(filename, type, content.toByteArray()));
		} else {
			addParam(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String attr) {
		for (String part : header.split(";")) {
			String p = part.trim();
			if (p.startsWith(attr + "=")) {
				String v = p.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
