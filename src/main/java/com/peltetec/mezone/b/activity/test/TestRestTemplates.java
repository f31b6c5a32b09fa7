/*
 * Two buttons send a GET and a POST through a RestTemplate that is created on the first click.
 * Both requests share one TextHttpResponseHandler, which writes the status code and the raw body
 * into tv.
 */
package com.peltetec.mezone.b.activity.test;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.peltetec.mezone.b.https.RestTemplate;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pm.librarypm.annotations.EActivity;

import org.apache.http.Header;

/**
 * RestTemplate 测试：发一个 GET 和一个 POST，显示服务器返回的原文。
 */
@EActivity(R.layout.rest_templates)
public class TestRestTemplates extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "RestTemplate测试" };

	@AbIocView(click = "onClick")
	Button btn_get, btn_post;
	@AbIocView
	TextView tv;

	/**
	 * This stays null until the first click. After that, the one instance serves both buttons.
	 */
	RestTemplate template;

	/**
	 * Both requests use this one handler, so if both are in flight, tv shows whichever response
	 * arrives last.
	 */
	TextHttpResponseHandler showResponse = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			tv.setText(statusCode + "\n" + responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A null body or throwable appears as the text "null", through string concatenation.
			tv.setText(statusCode + "\n" + responseString + "\n" + throwable);
		}
	};

	public void onClick(View v) {
		super.onClick(v);
		if (template == null) {
			template = new RestTemplate(this);
		}
		if (v == btn_get) {
			RequestParams params = new RequestParams();
			params.add("device_type", "H");
			template.get("/app_config/adimage/", params, showResponse);
		} else if (v == btn_post) {
			RequestParams params = new RequestParams();
			// These are the same saved credentials and client value that TestActivity2 sends to
			// the same login endpoint.
			params.put("username", ContentUtils.getSharePreStr(activity, "login", "username", ""));
			params.put("password", ContentUtils.getSharePreStr(activity, "login", "password", ""));
			params.put("client", "b");
			template.post("/auth/login/", params, showResponse);
		}
	}
}
