// Stand-in for the shop's backend server, which can't be had here: an HTTP server on loopback
// (the JDK's com.sun.net.httpserver) with its store in memory, loaded from seed.json beside it.
package com.peltetec.mezone.b.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.peltetec.mezone.b.contants.ResponseCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers in the envelope the app reads: {"status":0,"message":"","form_errors":{},"result":…};
 * a failure has a non-zero status of contants.ResponseCode and its message.
 * Every endpoint but the open ones needs the session cookie that a good /auth/login/ sets;
 * without it the answer is LOGIN_REQUREED.
 * Uploaded files are kept under /media/upload/…; string values of a result that start with
 * /media/ are answered as full URLs of this server, so the store keeps paths only.
 */
public class StubServer {
	/** The API areas; each registers its endpoints. */
	static final Api[] AREAS = {
		new AuthApi(),
		new AppConfigApi(),
		new HomeApi(),
		new ShopApi(),
		new ProductApi(),
		new CouponApi(),
		new CustomerApi(),
		new AdviserApi(),
		new IncomeApi(),
	};

	static final String SESSION_COOKIE = "sessionid";
	static final String CSRF_COOKIE = "csrftoken";
	private static final String MEDIA = "/media/";

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private final Map<String, Boolean> open = new ConcurrentHashMap<String, Boolean>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, Upload> media = new ConcurrentHashMap<String, Upload>();
	private Store store;
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastAnswer;
	private final HttpServer http;
	private final XmppServer xmpp;
	private final ExecutorService worker;
	private int uploads;

	/** On the loopback port (0 for any free one), with the store loaded from seed.json. */
	public StubServer(int port) throws IOException {
		this(port, Store.fromSeed());
	}

	public StubServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(worker);
		// the push server: any free port beside a free HTTP port, else mezone.xmpp.port (5222)
		xmpp = new XmppServer(this, port == 0 ? 0 : Integer.getInteger("mezone.xmpp.port", 5222));
		for (Api area : AREAS) {
			area.register(this);
		}
	}

	public StubServer start() {
		http.start();
		xmpp.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		xmpp.stop();
		worker.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app is given as mezone.root, e.g. http://localhost:8000. */
	public String root() {
		return "http://localhost:" + port();
	}

	public Store store() {
		return store;
	}

	/** The push (XMPP) server, whose port the app is given as mezone.xmpp.port. */
	public XmppServer xmpp() {
		return xmpp;
	}

	/** Puts the store back to the seed. */
	public void reset() {
		store = Store.fromSeed();
	}

	/** True when no request is being answered and none was for the given milliseconds. */
	public boolean quietFor(long millis) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
	}

	/** A GET endpoint that needs a session. */
	public void get(String path, Endpoint endpoint) {
		route("GET", path, endpoint, false);
	}

	/** A POST endpoint that needs a session. */
	public void post(String path, Endpoint endpoint) {
		route("POST", path, endpoint, false);
	}

	/** A GET endpoint open without a session. */
	public void getOpen(String path, Endpoint endpoint) {
		route("GET", path, endpoint, true);
	}

	/** A POST endpoint open without a session. */
	public void postOpen(String path, Endpoint endpoint) {
		route("POST", path, endpoint, true);
	}

	private void route(String method, String path, Endpoint endpoint, boolean isOpen) {
		routes.put(method + " " + path, endpoint);
		open.put(method + " " + path, isOpen);
	}

	/** Keeps an uploaded file; returns its path (/media/upload/n/name), served by GET. */
	public synchronized String saveUpload(Upload file) {
		String name = file.filename == null || file.filename.isEmpty() ? "file" : file.filename;
		String path = MEDIA + "upload/" + (++uploads) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		media.put(path, file);
		return path;
	}

	/** A path of this server as a full URL; other text is returned as it is. */
	public String url(String path) {
		return path != null && path.startsWith("/") ? root() + path : path;
	}

	/** Opens a session for the account's phone and sets its cookie on the answer. */
	public void openSession(Request req, String phone) {
		String id = token();
		sessions.put(id, phone);
		req.setCookie(SESSION_COOKIE, id);
	}

	/** Ends the request's session. */
	public void endSession(Request req) {
		String id = req.cookie(SESSION_COOKIE);
		if (id != null) {
			sessions.remove(id);
		}
		req.setCookie(SESSION_COOKIE, "");
	}

	String sessionPhone(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			String method = ex.getRequestMethod().toUpperCase();
			String path = ex.getRequestURI().getPath();
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Request req = new Request(this, method, path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().get("Cookie"), ex.getRequestHeaders().getFirst("Content-Type"), body);
			if (path.startsWith(MEDIA) && method.equals("GET")) {
				serveMedia(ex, path);
				return;
			}
			String key = method + " " + path;
			Endpoint endpoint = routes.get(key);
			if (endpoint == null) {
				boolean other = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
				ResponseCode code = other ? ResponseCode.BAD_REQUEST : ResponseCode.PAGE_NOT_FOUND;
				send(ex, req, other ? 405 : 404, envelope(code.getStatus(), code.getMsg(), null, null));
				return;
			}
			if (!open.get(key) && req.sessionPhone() == null) {
				ResponseCode code = ResponseCode.LOGIN_REQUREED;
				send(ex, req, 200, envelope(code.getStatus(), code.getMsg(), null, null));
				return;
			}
			Object answer;
			try {
				answer = endpoint.answer(req);
			} catch (ApiError e) {
				send(ex, req, 200, envelope(e.status, e.getMessage(), e.formErrors, null));
				return;
			}
			if (answer instanceof Raw) {
				Raw raw = (Raw) answer;
				sendBytes(ex, req, 200, raw.contentType, raw.body);
			} else {
				JsonElement result = answer instanceof JsonElement ? (JsonElement) answer : gson.toJsonTree(answer);
				send(ex, req, 200, envelope(0, "", null, absoluteMedia(result)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ResponseCode code = ResponseCode.SERVER_ERROR;
			sendBytes(ex, null, 500, "application/json; charset=utf-8",
					gson.toJson(envelope(code.getStatus(), code.getMsg(), null, null)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
			lastAnswer = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private void serveMedia(HttpExchange ex, String path) throws IOException {
		Upload file = media.get(path);
		if (file != null) {
			String type = file.contentType == null ? "application/octet-stream" : file.contentType;
			sendBytes(ex, null, 200, type, file.bytes);
			return;
		}
		// files named by the seed lie in media/ beside it
		try (InputStream in = StubServer.class.getResourceAsStream(path.substring(1))) {
			if (in == null) {
				sendBytes(ex, null, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String type = path.endsWith(".png") ? "image/png"
						: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
				sendBytes(ex, null, 200, type, in.readAllBytes());
			}
		}
	}

	private JsonObject envelope(int status, String message, JsonObject formErrors, JsonElement result) {
		JsonObject env = new JsonObject();
		env.addProperty("status", status);
		env.addProperty("message", message == null ? "" : message);
		env.add("form_errors", formErrors == null ? new JsonObject() : formErrors);
		env.add("result", result == null ? JsonNull.INSTANCE : result);
		return env;
	}

	/** A copy of e whose /media/ paths are full URLs. */
	private JsonElement absoluteMedia(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			return p.isString() && p.getAsString().startsWith(MEDIA) ? new JsonPrimitive(url(p.getAsString())) : p;
		}
		if (e.isJsonArray()) {
			JsonArray out = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				out.add(absoluteMedia(x));
			}
			return out;
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
			out.add(m.getKey(), absoluteMedia(m.getValue()));
		}
		return out;
	}

	private void send(HttpExchange ex, Request req, int code, JsonObject envelope) throws IOException {
		sendBytes(ex, req, code, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
	}

	private void sendBytes(HttpExchange ex, Request req, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (req != null) {
			for (String c : req.setCookies) {
				ex.getResponseHeaders().add("Set-Cookie", c);
			}
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Serves on port args[0], 8000 when none is given, until the process is stopped. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		StubServer server = new StubServer(port).start();
		System.out.println("Server stand-in at " + server.root() + ", push (XMPP) port " + server.xmpp().port());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
	}
}
