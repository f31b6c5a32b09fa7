package com.peltetec.mezone.b.https;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peltetec.mezone.b.cache.FileCacheUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * RestTemplate that keeps the last good answer of each GET (path and parameters) in the file cache.
 * Before the request goes out, a cached answer is handed to the MezoneResponseHandler's
 * onCacheSuccess; the network answer follows as usual and replaces the cached one.
 * POST answers are never cached.
 */
public class CacheRestTemplate extends RestTemplate {
	private static final String CACHE_PREFIX = "api_";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CacheRestTemplate(Context c) {
		super(c);
	}

	@Override
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(url, params, responseHandler, false, false);
	}

	/**
	 * @param noCache the answer is neither read from nor kept in the cache (data that must be live)
	 * @param refresh the cached answer is not handed over; the network answer still replaces it
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler,
			boolean noCache, boolean refresh) {
		if (!noCache && responseHandler instanceof MezoneResponseHandler) {
			final MezoneResponseHandler<?> handler = (MezoneResponseHandler<?>) responseHandler;
			String key = keyOf(url, params);
			// Set on refresh too, so the network answer still replaces the cached one; with
			// noCache it stays unset and nothing is stored.
			handler.setCacheKey(key);
			final String cached = refresh ? null : load(key);
			if (cached != null) {
				// Posted, not called here, so onCacheSuccess runs on the main thread even when get
				// is called from another.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.deliverCache(cached);
					}
				});
			}
		}
		// The network request goes out in every case; the cache only comes first.
		super.get(url, params, responseHandler);
	}

	/**
	 * POST answers are not cached, so the two flags change nothing here.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler,
			boolean noCache, boolean refresh) {
		post(url, params, responseHandler);
	}

	/**
	 * Also drops the cached answers, which belong to the account that is leaving.
	 */
	@Override
	public void clearCookies() {
		super.clearCookies();
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				// Only files with the prefix go; other files in the cache folder stay.
				if (f.getName().startsWith(CACHE_PREFIX)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Keeps a good answer; called on the main thread by MezoneResponseHandler.
	 */
	static void store(String key, String body) {
		// The file name goes through a static field of FileCacheUtils, so name and write must stay
		// together with no other cache call between them.
		FileCacheUtils.FILECACHENAME = key;
		FileCacheUtils.writeCache(body);
	}

	private static String load(String key) {
		File dir = cacheDir();
		if (!new File(dir, key + FileCacheUtils.SUFFIX).isFile()) {
			return null;
		}
		FileCacheUtils.SDCARD = dir.getAbsolutePath();
		FileCacheUtils.FILECACHENAME = key;
		String content = FileCacheUtils.readCache();
		// An empty file counts as no cache.
		return content.length() > 0 ? content : null;
	}

	private static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), FileCacheUtils.FILECACHEFOLDER);
	}

	/**
	 * The path with the parameters in a fixed order; the csrf token is not yet among them.
	 */
	private static String keyOf(String url, RequestParams params) {
		// Sorted so the same parameters in another order give the same key: b=2&a=1 and a=1&b=2
		// both hash "url?[a=1, b=2]".
		String[] pairs = params == null ? new String[0] : params.toString().split("&");
		Arrays.sort(pairs);
		String text = url + "?" + Arrays.toString(pairs);
		try {
			// MD5 only turns the text into a fixed-length file name: "api_" plus 32 hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(CACHE_PREFIX);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5; this shorter hashCode name is the fallback.
			return CACHE_PREFIX + Integer.toHexString(text.hashCode());
		}
	}
}
