/*
 * Sends requests through CacheRestTemplate to MezoneResponseHandler subclasses whose callbacks
 * each append one line to heard. A test compares those lines after calling Backend.settle(). The
 * tests cover the need for a session, a failed and a good login, lists and beans built from
 * results, a cached answer arriving before the network one, the flag that skips the cache,
 * clearing cookies, and a cache file read back by FileCacheUtils.
 */
package com.peltetec.mezone.b.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.Industry;
import com.peltetec.mezone.b.cache.FileCacheUtils;
import com.peltetec.mezone.b.contants.ResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Calls through CacheRestTemplate and MezoneResponseHandler against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * The application context, shared by every template and handler in these tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/** What the handlers heard, in order. */
	private final List<String> heard = new ArrayList<String>();

	/**
	 * Failures are written as "failure <code> <error>", the exact form the assertions build with
	 * ResponseCode statuses.
	 */
	private void failed(String error, int code) {
		heard.add("failure " + code + " " + error);
	}

	/**
	 * A cache delivery records only the list size and returns true. A network delivery records the
	 * size and the first name, so two industries give "net 2 " followed by the first industry's
	 * name.
	 */
	private MezoneResponseHandler<List<Industry>> industries() {
		return new MezoneResponseHandler<List<Industry>>(app) {
			@Override
			public boolean onCacheSuccess(List<Industry> result) {
				heard.add("cache " + result.size());
				return true;
			}

			@Override
			public void onSuccess(List<Industry> result) {
				heard.add("net " + result.size() + " " + result.get(0).getName());
			}

			@Override
			public void onFailure(String error, int code) {
				failed(error, code);
			}
		};
	}

	/**
	 * Posts the login form with Backend.PHONE and the given password, then settles, so the handler
	 * has already been called when this returns.
	 */
	private MezoneResponseHandler<String> login(CacheRestTemplate api, String password) {
		RequestParams params = new RequestParams();
		params.put("username", Backend.PHONE);
		params.put("password", password);
		MezoneResponseHandler<String> h = new MezoneResponseHandler<String>(app) {
			@Override
			public void onSuccess(String result) {
				heard.add("login " + result);
			}

			@Override
			public void onFailure(String error, int code) {
				failed(error, code);
			}
		};
		api.post("/auth/login/", params, h);
		Backend.settle();
		return h;
	}

	@Test
	public void aSessionIsNeededThenBeansAndListsComeFromTheResult() {
		Backend.start();
		CacheRestTemplate api = new CacheRestTemplate(app);
		// With no login yet, the request fails with the LOGIN_REQUREED status and its message.
		api.get("/industry/industry/", new RequestParams(), industries());
		Backend.settle();
		assertEquals("failure " + ResponseCode.LOGIN_REQUREED.getStatus() + " 登录超时，请重新登录", heard.remove(0));

		// The token post runs and settles before the first login post, and its success callback
		// ignores the result.
		api.post_crftoken("/auth/login/", new MezoneResponseHandler<String>(app) {
			@Override
			public void onSuccess(String result) {
			}
		});
		Backend.settle();
		login(api, "mezone124");
		// A wrong password gives the FORME_RROR status.
		assertEquals("failure " + ResponseCode.FORME_RROR.getStatus() + " 手机号或密码错误", heard.remove(0));
		login(api, Backend.PASSWORD);
		// The raw login result must be a JSON object holding the expected xmpp_username, and the
		// line that was heard becomes the failure message.
		assertTrue(heard.get(0), heard.remove(0).matches("login \\{.*\"xmpp_username\":\"b13800138000\".*\\}"));

		api.get("/industry/industry/", new RequestParams(), industries());
		api.get("/business/businessinfo/detail/", new RequestParams(), new MezoneResponseHandler<BusinessInfoDetail>(app) {
			@Override
			public void onSuccess(BusinessInfoDetail result) {
				heard.add("detail " + result.getName() + " " + result.getIndustry().getName() + " " + result.getAreas().size());
			}
		});
		Backend.settle();
		// Both requests settle together, so their order is not fixed. contains checks each one,
		// and a size of 2 shows no cache line came first.
		assertTrue(heard.toString(), heard.contains("net 2 美食"));
		assertTrue(heard.toString(), heard.contains("detail 蜜圈小馆 美食 1"));
		assertEquals(2, heard.size());
	}

	@Test
	public void aCachedAnswerComesFirstThenTheNetworkOneUntilTheAccountLeaves() {
		// Backend.login() stands in for the login flow of the first test. The first call then gets
		// only a network answer, because nothing is cached yet.
		Backend.login();
		CacheRestTemplate api = new CacheRestTemplate(app);
		api.get("/industry/industry/", new RequestParams(), industries());
		Backend.settle();
		assertEquals("[net 2 美食]", heard.toString());

		JsonObject added = new JsonObject();
		added.addProperty("id", 3);
		added.addProperty("name", "丽人");
		// Adding a third industry makes the cached answer (2) and the fresh one (3) differ, so
		// their order can be seen.
		Backend.server().store().add("industries", added);
		heard.clear();
		api.get("/industry/industry/", new RequestParams(), industries());
		Backend.settle();
		// The cached answer is heard before the network one, with its older size.
		assertEquals("[cache 2, net 3 美食]", heard.toString());

		heard.clear();
		// With the extra arguments true and false, only the network answer is heard.
		api.get("/industry/industry/", new RequestParams(), industries(), true, false);
		Backend.settle();
		assertEquals("live data skips the cache", "[net 3 美食]", heard.toString());

		heard.clear();
		// After cookies are cleared, the call fails with LOGIN_REQUREED and no cached answer is
		// reported before it.
		api.clearCookies();
		api.get("/industry/industry/", new RequestParams(), industries());
		Backend.settle();
		assertEquals("[failure " + ResponseCode.LOGIN_REQUREED.getStatus() + " 登录超时，请重新登录]", heard.toString());
	}

	@Test
	public void aCacheFileLeftByAnEarlierRunIsReadBeforeAnyWrite() {
		// FileCacheUtils keeps its file name and SDCARD in static fields. After a write, setting
		// SDCARD to null puts it back to its unwritten state, and readCache must still return what
		// was written.
		FileCacheUtils.FILECACHENAME = "earlier";
		FileCacheUtils.writeCache("kept");
		// a new process: nothing written yet
		FileCacheUtils.SDCARD = null;
		assertEquals("kept", FileCacheUtils.readCache());
	}
}
