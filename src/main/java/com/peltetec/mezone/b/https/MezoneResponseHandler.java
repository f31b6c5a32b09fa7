package com.peltetec.mezone.b.https;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.peltetec.mezone.b.contants.ResponseCode;
import com.peltetec.mezone.b.view.Dialogs;

import org.apache.http.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the server's envelope {status, message, form_errors, result}. Status 0 hands result to
 * onSuccess as T, the type argument of the (anonymous) subclass; T = String gets the JSON text of
 * result. Any other status, and network failures, end in onFailure with a readable message.
 *
 * Fields and methods other than the callbacks are private: anonymous subclasses inside screens use
 * the outer screen's names (activity, api, finish(), ...), which a member here would hide.
 */
public abstract class MezoneResponseHandler<T> extends AsyncHttpResponseHandler {
	private static final Gson GSON = new Gson();

	private final Context ctx;
	private final Type resultType;
	private boolean progressShown;
	/** Set when a cached answer was handled; the progress dialog is then left out. */
	private boolean cacheHandled;
	/** Where CacheRestTemplate keeps this call's answer; null when the answer is not cached. */
	private String cacheKey;

	public MezoneResponseHandler(Context context) {
		this.ctx = context;
		// Read once, from the runtime class; if a subclass passes T on as a type variable, this is
		// Object and Gson yields maps and lists.
		this.resultType = findResultType(getClass());
	}

	public abstract void onSuccess(T result);

	/**
	 * A cached answer of this call, handed over before the network answer. Returns whether it was
	 * shown; when it was, showProgress leaves the dialog out.
	 */
	public boolean onCacheSuccess(T result) {
		return false;
	}

	public void onFailure(String error, int errorCode) {
		onFailure(error);
	}

	/**
	 * Shows the message.
	 */
	public void onFailure(String error) {
		if (ctx != null && error != null && error.length() > 0) {
			Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgress() {
		showProgress("加载中，请稍等...");
	}

	public void showProgress(String msg) {
		// Left out when a cached answer was shown, when already shown, or without a live activity
		// to hold the dialog.
		if (cacheHandled || progressShown || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return;
		}
		Dialogs.showProgress(ctx, msg);
		progressShown = true;
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Cleared before dismissing, so a second onFinish does nothing.
		if (progressShown) {
			progressShown = false;
			try {
				Dialogs.dismiss(ctx);
			} catch (RuntimeException e) {
				// the window went away with its activity
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JsonObject envelope = parseEnvelope(responseBody);
		if (envelope == null) {
			onFailure("服务器返回的数据无法识别", statusCode);
			return;
		}
		int status = statusOf(envelope);
		if (status != 0) {
			// An HTTP success with a non-zero status is still a failure; the code passed on is the
			// envelope status, not the HTTP code.
			onFailure(messageOf(envelope, status), status);
			return;
		}
		T result;
		try {
			result = convert(envelope.get("result"));
		} catch (RuntimeException e) {
			// Here the code is the HTTP one, e.g. 200.
			onFailure("服务器返回的数据无法识别", statusCode);
			return;
		}
		// Stored only after the result converted, so an answer that cannot be read never replaces
		// a good cached one.
		if (cacheKey != null) {
			CacheRestTemplate.store(cacheKey, new String(responseBody, StandardCharsets.UTF_8));
		}
		onSuccess(result);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		JsonObject envelope = parseEnvelope(responseBody);
		// An error answer carrying an envelope, e.g. HTTP 400 with status 1, reports the server's
		// message; one with status 0 falls through to the HTTP text.
		if (envelope != null) {
			int status = statusOf(envelope);
			if (status != 0) {
				onFailure(messageOf(envelope, status), status);
				return;
			}
		}
		String msg;
		// 0 means no HTTP answer was received at all.
		if (statusCode == 0) {
			msg = "网络连接失败，请检查网络";
		} else if (statusCode == 404) {
			msg = "请求的地址不存在(404)";
		} else if (statusCode >= 500) {
			msg = "服务器异常(" + statusCode + ")";
		} else {
			msg = "网络请求失败(" + statusCode + ")";
		}
		onFailure(msg, statusCode);
	}

	/**
	 * Hands a cached envelope to onCacheSuccess; a cache that no longer parses is skipped.
	 */
	void deliverCache(String cached) {
		JsonObject envelope = parseEnvelope(cached.getBytes(StandardCharsets.UTF_8));
		if (envelope == null || statusOf(envelope) != 0) {
			return;
		}
		T result;
		try {
			result = convert(envelope.get("result"));
		} catch (RuntimeException e) {
			return;
		}
		// Holds the latest cached delivery only; false leaves the progress dialog possible.
		cacheHandled = onCacheSuccess(result);
	}

	void setCacheKey(String key) {
		this.cacheKey = key;
	}

	@SuppressWarnings("unchecked")
	private T convert(JsonElement result) {
		// A missing result converts like JSON null: null for object types, the text "null" for
		// String.
		if (result == null) {
			result = JsonNull.INSTANCE;
		}
		if (resultType == String.class) {
			// A JSON string gives its value without quotes; anything else gives its JSON text,
			// e.g. 5 becomes "5".
			if (result.isJsonPrimitive() && ((JsonPrimitive) result).isString()) {
				return (T) result.getAsString();
			}
			return (T) result.toString();
		}
		return GSON.fromJson(result, resultType);
	}

	private static JsonObject parseEnvelope(byte[] body) {
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			// Only an object with a status field counts as an envelope; an array or bare value is
			// rejected.
			if (e.isJsonObject() && e.getAsJsonObject().has("status")) {
				return e.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// not JSON
		}
		return null;
	}

	/**
	 * The status comes as a number or as a string ("0").
	 */
	private static int statusOf(JsonObject envelope) {
		try {
			// getAsString accepts both 0 and "0", and trim allows " 0 "; a missing or non-numeric
			// status counts as a server error.
			return Integer.parseInt(envelope.get("status").getAsString().trim());
		} catch (RuntimeException e) {
			return ResponseCode.SERVER_ERROR.getStatus();
		}
	}

	/**
	 * The server's message; when empty, the text of the status, else the first form error.
	 */
	private static String messageOf(JsonObject envelope, int status) {
		JsonElement m = envelope.get("message");
		if (m != null && m.isJsonPrimitive() && m.getAsString().length() > 0) {
			return m.getAsString();
		}
		// A known status text wins over form errors.
		String text = ResponseCode.getMessage(status);
		if (text != null) {
			return text;
		}
		JsonElement fe = envelope.get("form_errors");
		if (fe != null && fe.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : fe.getAsJsonObject().entrySet()) {
				JsonElement v = entry.getValue();
				if (v.isJsonArray() && v.getAsJsonArray().size() > 0) {
					// Only the first field and its first error are used; e.g.
					// {"phone":["required"],"name":["too long"]} gives "required".
					return v.getAsJsonArray().get(0).getAsString();
				}
				if (v.isJsonPrimitive()) {
					return v.getAsString();
				}
			}
		}
		return "请求失败(" + status + ")";
	}

	/**
	 * T as the subclass names it: walks up to the class that extends MezoneResponseHandler with a
	 * type argument.
	 */
	private static Type findResultType(Class<?> c) {
		// Stops at the direct subclass, so a class two levels down still finds T from its parent's
		// declaration.
		while (c != null && c.getSuperclass() != MezoneResponseHandler.class) {
			c = c.getSuperclass();
		}
		if (c != null && c.getGenericSuperclass() instanceof ParameterizedType) {
			Type t = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
			// Gson cannot use a type variable or wildcard, so those fall back to Object.
			if (t instanceof Class || t instanceof ParameterizedType) {
				return t;
			}
		}
		return Object.class;
	}
}
