/*
 * Shows the service protocol page in a WebView, loading it from the server root with a platform
 * query parameter once the view is set up.
 */
package com.peltetec.mezone.b.activity;

import android.webkit.WebView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.contants.URL;
import com.pm.librarypm.annotations.EActivity;

/**
 * 蜜圈老板娘服务协议
 * 
 */
@EActivity(R.layout.act_mzprotocol)
public class MezoneProtocolActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "蜜圈老板娘许可协议" };

	@AbIocView(id = R.id.wv_protocol)
	WebView wb_protocol;

	@Override
	protected void initView() {
		super.initView();
		wb_protocol.loadUrl(URL.ROOT + "/service/protocol/?platform=a");
	}
}
