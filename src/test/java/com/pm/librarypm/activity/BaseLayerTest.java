/*
 * Defines a test activity Screen on MeZone3BaseActivity and a fragment Part on BaseFragment, both
 * marked with @EActivity, @AbIocView and @ActivityArg. The tests check that the bases inject
 * views, send argument fields in started intents and take them back from results by request code,
 * pass results to a fragment, and finish every open screen on exit. answer acts as the answering
 * screen and hands its result back to the requester through the shadow.
 */
package com.pm.librarypm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;
import com.pm.librarypm.fragment.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The bases a screen stands on: view injection, arguments in and out, results to fragments, exit. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
	@EActivity(R.layout.dialog_date_picker)
	public static class Screen extends MeZone3BaseActivity {
		@AbIocView(id = R.id.tv_title)
		TextView title;
		@AbIocView(click = "onOk")
		TextView tv_oK;
		@AbIocView(layout = R.layout.header_pingjiaguanli)
		View header;
		@AbIocView(fromView = "header")
		TextView tv_shopscore;
		/**
		 * shop_name has no request code and travels with every start and result. picked travels
		 * only with request code 7.
		 */
		@ActivityArg
		String shop_name;
		@ActivityArg(requestCode = 7)
		String picked;
		/**
		 * Counts calls of onOk, the method named by click = "onOk".
		 */
		int okClicks;

		void onOk(View v) {
			okClicks++;
		}
	}

	@EActivity(R.layout.header_pingjiaguanli)
	public static class Part extends BaseFragment {
		/**
		 * Without the annotation this field stays null, which shows only annotated fields are
		 * injected.
		 */
		TextView tv_servscore;
		@AbIocView
		TextView tv_servstate;
		@ActivityArg
		String shop_name;
		@ActivityArg(requestCode = 9)
		String picked;
	}

	@Before
	public void setUp() {
		Backend.start(); // the screens' CacheRestTemplate fixes the server address on first use
	}

	private static Screen open(Intent intent) {
		return Robolectric.buildActivity(Screen.class, intent).setup().get();
	}

	/** b answers a's request with the given extra, as a screen does: setResult, then finish. */
	private static void answer(Screen a, ShadowActivity.IntentForResult request, Screen b, String picked) {
		// The result must be set before finish and before getResultIntent is read. It is then
		// delivered to a for the intent of the given request.
		b.setResult(Activity.RESULT_OK, new Intent().putExtra("picked", picked));
		b.finish();
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(b).getResultIntent());
	}

	@Test
	public void viewsAreInjectedByIdNameLayoutAndFromViewWithTheirClickMethod() {
		Screen a = open(null);
		assertSame(a.findViewById(R.id.tv_title), a.title);
		assertSame(a.findViewById(R.id.tv_oK), a.tv_oK);
		// The header is inflated but never attached, so it has no parent.
		assertNull("a layout is inflated apart", a.header.getParent());
		assertSame(a.header.findViewById(R.id.tv_shopscore), a.tv_shopscore);
		a.tv_oK.performClick();
		assertEquals(1, a.okClicks);
	}

	@Test
	public void argumentsGoOutAndComeBackByRequestCodeAndResultsReachTheFragment() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("shop_name", "蜜圈小馆");
		Screen a = open(in);
		assertEquals("蜜圈小馆", a.shop_name);
		a.picked = "早餐";
		// picked is set before the start with code 7, so its value goes out in the request.
		a.startActivityForResult(new Intent(a, Screen.class), 7);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("早餐", request.intent.getStringExtra("picked"));
		Screen b = open(request.intent);
		assertEquals("蜜圈小馆", b.shop_name);
		// b changes shop_name before answering. a gets it back even though answer only puts
		// picked, so argument fields come back with the result.
		b.shop_name = "蜜圈新店";
		answer(a, request, b, "午餐");
		assertEquals("the started screen's field comes back", "蜜圈新店", a.shop_name);
		assertEquals("午餐", a.picked);

		// Code 5 matches neither of picked's directions: it is not sent, and the answer's "晚餐" is
		// not taken back.
		a.startActivityForResult(new Intent(a, Screen.class), 5);
		request = shadowOf(a).getNextStartedActivityForResult();
		assertFalse("a field of request 7 is not sent with 5", request.intent.hasExtra("picked"));
		answer(a, request, open(request.intent), "晚餐");
		assertEquals("nor taken back from it", "午餐", a.picked);

		Part part = new Part();
		a.getSupportFragmentManager().beginTransaction().add(part, "part").commit();
		a.getSupportFragmentManager().executePendingTransactions();
		assertSame(part.getView().findViewById(R.id.tv_servstate), part.tv_servstate);
		assertNull("not annotated, not injected", part.tv_servscore);
		assertEquals("蜜圈小馆", part.shop_name);
		// The fragment is marked as waiting until its result comes back. The request goes out
		// through the activity with code 9, the result fills part.picked, and the activity's
		// picked stays as it was.
		part.startActivityForResult(new Intent(a, Screen.class), 9);
		assertTrue(part.isOnResult());
		request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9, request.requestCode);
		answer(a, request, open(request.intent), "夜宵");
		assertEquals("夜宵", part.picked);
		assertFalse(part.isOnResult());
		assertEquals("午餐", a.picked);
	}

	@Test
	public void exitFinishesTheOpenScreens() {
		Screen a = open(null);
		Screen b = open(null);
		// exit on b also finishes a, which was opened separately.
		b.exit();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}
}
