package com.peltetec.mezone.b.utils;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;

/**
 * Reads cookies from the store that RestTemplate's client keeps.
 */
public final class CookieUtils {
	private CookieUtils() {
	}

	/**
	 * The server's csrftoken cookie, or null before the server has set one.
	 */
	public static String fetchCookie(Context context) {
		// A fresh store each call, loaded from what the client saved; the first cookie named
		// csrftoken wins.
		for (Cookie cookie : new PersistentCookieStore(context).getCookies()) {
			if ("csrftoken".equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}
}
