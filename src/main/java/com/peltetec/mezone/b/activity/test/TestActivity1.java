/*
 * A test menu screen. The layout is named in @EActivity, and the buttons are injected through
 * @AbIocView with clicks routed to onClick. onClick maps each button id to a target activity and
 * starts it; three of those cases log a Flurry event first. initView hides the title bar and
 * renders a QR code bitmap of a fixed URL into iv_qrcode. onStart opens a Flurry session with
 * location reporting and event logging enabled, and onStop ends it, so the events logged in
 * onClick fall inside an open session while the screen is visible.
 */
package com.peltetec.mezone.b.activity.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.view.ioc.AbIocView;
import com.flurry.android.FlurryAgent;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.LoginActivity;
import com.peltetec.mezone.b.activity.MainActivity;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.peltetec.mezone.b.activity.SelectAreaActivity;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.test1)
public class TestActivity1 extends MeZone3BaseActivity {
	
	/**
	 * Unlike the fields below, this one names its view id explicitly and sets no click handler.
	 */
	@AbIocView(id = R.id.btn_test10)
	Button btn_popup;
	@AbIocView(click = "onClick")
	private Button btn_test1;

	@AbIocView(click = "onClick")
	private Button btn_test10;

	@AbIocView(click = "onClick")
	private Button btn_test11;

	@AbIocView(click = "onClick")
	private Button btn_test12;

	@AbIocView(click = "onClick")
	private Button btn_test13;

	@AbIocView(click = "onClick")
	private Button btn_test14;

	@AbIocView(click = "onClick")
	private Button btn_test3;

	@AbIocView(click = "onClick")
	private Button btn_test4;

	@AbIocView(click = "onClick")
	private Button btn_test5;

	@AbIocView(click = "onClick")
	private Button btn_test6;

	@AbIocView(click = "onClick")
	private Button btn_test7;

	@AbIocView(click = "onClick")
	private Button btn_test8;

	@AbIocView(click = "onClick")
	private Button btn_test9;
	/**
	 * Takes neither an id nor a click handler; it only receives the QR bitmap set in initView.
	 */
	@AbIocView
	ImageView iv_qrcode;

	
	protected void updateWidgets() {

	}

	protected void fetchData() {
	}

	@Override
	protected void initView() {
		super.initView();
		// Hides the base activity's title bar on this screen.
		getTitleBar().setVisibility(View.GONE);
		// The bitmap is built synchronously on the UI thread during initView. iv_qrcode must
		// already be injected at this point, or setImageBitmap would throw a NullPointerException.
		Bitmap zxingbitmap = ContentUtils.createQrCodeBitmap("http://www.baidu.com/s?ie=utf-8&f=8&rsv_bp=1&rsv_idx=2&tn=baiduhome_pg&wd=qrcode%20bitmap&rsv_spt=1&rsv_pq=a534759000009225&rsv_t=c696xC0R9kZEsn2zMHrcp0IKD7QPqavBP3wH6tCLEE81X8toJMY8%2Fylomi9vOfLpdkOp&rsv_enter=1&inputT=1161&oq=QRCode&rsv_sug3=12&rsv_sug4=631&rsv_sug1=3&rsv_sug2=0");
		iv_qrcode.setImageBitmap(zxingbitmap);
		
	}

	public void onClick(View v) {
		// The base activity's onClick runs before the switch, for every click.
		super.onClick(v);
		// One Intent is built per click and given a target class only inside a matching case. An
		// id that is not listed leaves it unused, and nothing starts.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 用户登录测试
			case R.id.btn_test1:
				// Only btn_test1, btn_test3 and btn_test4 log a Flurry event before starting their
				// screen.
				FlurryAgent.logEvent("userLogin");
				intent.setClass(this, TestActivity2.class);
				startActivity(intent);
				break;
			case R.id.btn_test3:
				FlurryAgent.logEvent("baiduMap");
				intent.setClass(this, TestMapActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_test4:
				FlurryAgent.logEvent("analysis");
				intent.setClass(this, TestAChartEngine.class);
				startActivity(intent);
				break;
			case R.id.btn_test5:
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_test6:
				intent.setClass(this, TestSwipelayout.class);
				startActivity(intent);
				break;
			case R.id.btn_test7:
				intent.setClass(this, TestSwipeListView.class);
				startActivity(intent);
				break;
			case R.id.btn_test8:
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_test9:
				intent.setClass(this, TestCameraActivity.class);

				startActivity(intent);
				break;
			// btn_test10 opens the same LoginActivity as btn_test8.
			case R.id.btn_test10:
				intent.setClass(this, LoginActivity.class);

				startActivity(intent);
				break;

			case R.id.btn_test11:
				intent.setClass(this, TestRestTemplates.class);

				startActivity(intent);
				break;

			case R.id.btn_test12:
				intent.setClass(this, TestArg1Activity.class);
				startActivity(intent);
				break;
			case R.id.btn_test13:
				intent.setClass(this, TestTitleBarActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_test14:
				intent.setClass(this, SelectAreaActivity.class);
				startActivity(intent);
				break;

		}

	}
	
	// flurry life cycle
	@Override
	protected void onStart() {
		super.onStart();
		// Location reporting is switched on before the session starts, and event logging is
		// enabled right after. onEndSession in onStop closes this same session.
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEvents(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
