/*
 * Shows one consultant item's HTML detail page, fetched by id from the server, in a WebView.
 * initView reads the id and is_sign extras set by the list screen and hides the title's right
 * button unless is_sign is true. It then configures the WebView and requests the page, whose body
 * is rendered as UTF-8 HTML. The right button opens EnrollActivity with the same id.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pm.librarypm.annotations.EActivity;

import org.apache.http.Header;

/**
 * 生意参谋详情
 */
@EActivity(R.layout.act_business_consultant_detail)
public class BusinessConsultantDetailActivity extends MeZone3BaseActivity {
	String id;
	boolean is_sign=false;
	static final String[] TITLE=new String[]{"生意参谋","报名"};

	@AbIocView
	WebView wv_consultant_detail;



	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

	}

	@Override
	protected void initView() {
		super.initView();
		// id is null when the extra is missing, and it is then sent as the request's id parameter.
		id = getIntent().getStringExtra("id");
		is_sign = getIntent().getBooleanExtra("is_sign", false);
		if (!is_sign){
			getTitlebar().getLl_right().setVisibility(View.GONE);
		}
		initWebView();


		getDetail(id);
	}


	void initWebView() {
		WebSettings ws = wv_consultant_detail.getSettings();
		//支持JavaScript脚本
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		ws.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		ws.setSupportZoom(false);
		wv_consultant_detail.setWebViewClient(new WebViewClient() {

			// The script runs on each resource load and relies on the page providing jQuery as $;
			// it cancels clicks on section.img elements.
			@Override
			public void onLoadResource(WebView view, String url) {
				// 屏蔽页面中图片区域的点击
				String tmpUrl = "javascript:$(\"section.img\").click(function(event){event.preventDefault();return false});";
				view.loadUrl(tmpUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops every link from navigating, so the WebView stays on the
				// loaded detail page.
				return true;
			}
		});
		wv_consultant_detail.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * 获取详情页面并显示在WebView中
	 *
	 * @param businessId 活动或培训的ID
	 */
	void getDetail(String businessId) {
		RequestParams params = new RequestParams();
		params.add("id", businessId);
		// A plain text handler is used, so the body reaches onSuccess as an unparsed string.
		api.get("/adviser/news/detail/", params, new TextHttpResponseHandler() {


			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				int length = headers.length;
				// With a null base URL, relative links in the HTML do not resolve against the
				// server.
				wv_consultant_detail.loadDataWithBaseURL(null, responseString, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		}, false, false);
	}



	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		Intent intent = new Intent(activity, EnrollActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
}
