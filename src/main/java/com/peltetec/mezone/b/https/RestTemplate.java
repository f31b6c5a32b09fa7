/*
 * Sends GET and POST requests to the server through an asynchronous HTTP client shared by every
 * instance. Each constructor installs a new persistent cookie store on that client, so the most
 * recently built instance's store serves every request. get and post add a csrfmiddlewaretoken
 * parameter read from the cookies for this context, and relative URLs are joined to URL.ROOT with
 * a platform query parameter.
 */
package com.peltetec.mezone.b.https;

import android.content.Context;
import android.util.Log;

import com.peltetec.mezone.b.contants.URL;
import com.peltetec.mezone.b.utils.CookieUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RestTemplate {
	private static final String BASE_URL =URL.ROOT;
	/**
	 * Being static, this one client carries the timeout, the cookie store and the redirect setting
	 * for every instance.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private Context context;
	private  PersistentCookieStore cookieStore ;

	static {
		/** 设置超时时间 */
		client.setTimeout(40000);
	}

	/**
	 * 设置HTTP 请求方式的上下文对象
	 * @param c
	 */
	public RestTemplate(Context c) {
		this.context = c;
		cookieStore = new PersistentCookieStore(c);
		client.setCookieStore(cookieStore);
		// Lets the client follow a redirect chain that returns to a URL it has already visited.
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		
	}
	/**
	 * 清除cookies
	 */
	public void clearCookies() {
		cookieStore.clear();
	}

	/**
	 * Get方式请求服务器
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// params must not be null; the token is read again on every call, so a refreshed cookie is
		// picked up.
		params.put("csrfmiddlewaretoken",CookieUtils.fetchCookie(context));
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public void get(String url, Map<String, String> map, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams(map);
		get(url, params, responseHandler);
	}

	/**
	 * Post方式请求服务器
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		params.put("csrfmiddlewaretoken",CookieUtils.fetchCookie(context));
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public void post(String url, Map<String, String> map, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams(map);
		post(url, params, responseHandler);
	}

	/**
	 * 不附带参数的Post请求，用于获取csrf_token
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public void post_crftoken(String url, AsyncHttpResponseHandler responseHandler) {
		// No parameters are sent, so no token is added here.
		client.post(getAbsoluteUrl(url), responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		Log.e("==", BASE_URL + relativeUrl);
		if(!relativeUrl.startsWith("http://"))
			relativeUrl = BASE_URL + relativeUrl + "?platform=a";
		return relativeUrl;
	}
	
	public void cancelRequest(Context context){
		// Passing true allows requests that are already running to be interrupted.
		client.cancelRequests(context, true);
	}
}
