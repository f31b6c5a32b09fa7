package com.peltetec.mezone.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peltetec.mezone.b.contants.URL;
import com.peltetec.mezone.b.https.RestTemplate;
import com.peltetec.mezone.b.stub.server.StubServer;

import org.apache.http.Header;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' link to the server stand-in: started once, put back to its seed for each test,
 * logged in as the seed's account through the app's own RestTemplate.
 */
public final class Backend {
	/**
	 * These must match the seed account in the StubServer store.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "mezone123";

	private static StubServer server;

	private Backend() {
	}

	/** The running stand-in, with its store back at the seed. */
	public static synchronized StubServer start() {
		try {
			if (server == null) {
				// The app reads its server address once; a screen opened before this keeps the
				// default, so the stand-in listens where URL.ROOT points.
				if (System.getProperty("mezone.root") == null) {
					System.setProperty("mezone.root", "http://localhost:" + freePort());
				}
				// Set once, before the server starts, so both sides use the same free port.
				System.setProperty("mezone.xmpp.port", String.valueOf(freePort()));
				server = new StubServer(java.net.URI.create(URL.ROOT).getPort()).start();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Fails fast if URL.ROOT was read before the property was set.
		assertEquals("the app must reach the stand-in", server.root(), URL.ROOT);
		// Every call restores the seed, so tests never see each other's data.
		server.reset();
		return server;
	}

	private static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static StubServer server() {
		return server;
	}

	/** Starts the stand-in and opens a session in the app's cookie store, as LoginActivity does. */
	public static StubServer login() {
		StubServer s = start();
		Context context = RuntimeEnvironment.getApplication();
		RestTemplate api = new RestTemplate(context);
		AsyncHttpResponseHandler ignore = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		};
		// The CSRF token is fetched first, so the login post can carry it.
		api.post_crftoken("/auth/login/", ignore);
		// Settling between the calls lets the first answer's cookie be stored before the second
		// request goes out.
		settle();
		RequestParams params = new RequestParams();
		params.put("username", PHONE);
		params.put("password", PASSWORD);
		params.put("client", "b");
		api.post("/auth/login/", params, ignore);
		settle();
		return s;
	}

	/**
	 * Runs the main looper until the server has been quiet for a while and the looper has
	 * nothing left to do now: the app's HTTP answers have arrived and been handled.
	 */
	public static void settle() {
		// The loop is capped at 20 s and simply returns on timeout.
		long end = System.currentTimeMillis() + 20000;
		long quietSince = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// All three conditions must hold for more than 250 ms in a row.
			boolean quiet = (server == null || server.quietFor(150)) && shadowOf(Looper.getMainLooper()).isIdle()
					&& !requestsPending();
			long now = System.currentTimeMillis();
			if (!quiet) {
				// Any activity restarts the quiet window.
				quietSince = -1;
			} else if (quietSince < 0) {
				quietSince = now;
			} else if (now - quietSince > 250) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is kept for the caller.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Whether the app's HTTP client still runs a request: one sent but not yet at the server
	 * (a slow connect) would otherwise look quiet.
	 */
	private static boolean requestsPending() {
		try {
			// The static field "client" is read by name. If it is renamed, this returns false and
			// settle relies on the other checks.
			java.lang.reflect.Field f = RestTemplate.class.getDeclaredField("client");
			f.setAccessible(true);
			java.util.concurrent.ExecutorService pool = ((com.loopj.android.http.AsyncHttpClient) f.get(null)).getThreadPool();
			if (!(pool instanceof java.util.concurrent.ThreadPoolExecutor)) {
				return false;
			}
			java.util.concurrent.ThreadPoolExecutor p = (java.util.concurrent.ThreadPoolExecutor) pool;
			// Tasks that are queued but not yet started count as pending too.
			return p.getActiveCount() > 0 || p.getTaskCount() > p.getCompletedTaskCount();
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
