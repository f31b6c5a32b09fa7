/*
 * Drives the developers' menu and the screens it opens under Robolectric. Every test first calls
 * Backend.start(), then opens screens through the open helpers, which build and set up the
 * activity and then call Backend.settle(). The menu test clicks each button and checks the class
 * the started intent names. The other tests read each screen's result from the latest toast, the
 * log, or the fields and text of the screens.
 */
package com.peltetec.mezone.b.activity.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.LoginActivity;
import com.peltetec.mezone.b.activity.MainActivity;
import com.peltetec.mezone.b.activity.SelectAreaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The developers' menu and the screens it opens: API errors, the task queue, the argument chain. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
	@Before
	public void setUp() {
		// Runs before every test, so each screen is opened only after Backend.start().
		Backend.start();
	}

	/**
	 * Builds the activity through its full setup with the given intent, then calls
	 * Backend.settle() so work the screen begins on creation is handled before the test reads it.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		Backend.settle();
		return a;
	}

	/**
	 * For a screen not reached from another one, builds an explicit intent aimed at its own class.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * A toast with a custom view holds its text in tv_toast_content; one without a view falls back
	 * to the shadow's recorded text. If no toast was shown, getLatestToast gives null and the
	 * getView call throws.
	 */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) t.getView().findViewById(R.id.tv_toast_content)).getText().toString();
	}

	@Test
	public void theMenuOpensEachScreen() {
		TestActivity1 menu = open(TestActivity1.class);
		assertNotNull(menu.iv_qrcode.getDrawable());
		// buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], so
		// both must keep the same length and order. LoginActivity is expected from two different
		// buttons.
		int[] buttons = { R.id.btn_test1, R.id.btn_test3, R.id.btn_test4, R.id.btn_test5, R.id.btn_test6, R.id.btn_test7,
				R.id.btn_test8, R.id.btn_test9, R.id.btn_test10, R.id.btn_test11, R.id.btn_test12, R.id.btn_test13,
				R.id.btn_test14 };
		Class<?>[] screens = { TestActivity2.class, TestMapActivity.class, TestAChartEngine.class, MainActivity.class,
				TestSwipelayout.class, TestSwipeListView.class, LoginActivity.class, TestCameraActivity.class,
				LoginActivity.class, TestRestTemplates.class, TestArg1Activity.class, TestTitleBarActivity.class,
				SelectAreaActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), sent.getComponent().getClassName());
			// Only classes with ".test." in their name are opened, so app screens such as
			// MainActivity and LoginActivity are checked by their intent alone.
			if (sent.getComponent().getClassName().contains(".test.")) {
				Activity screen = open(screens[i].asSubclass(Activity.class), sent);
				// The screen's name is the failure message, so a screen that finishes itself on
				// start is named.
				assertFalse(screens[i].getName(), screen.isFinishing());
			}
		}
	}

	@Test
	public void theApiErrorScreenShowsWhatTheHandlerReads() {
		TestApiErrorActivity a = open(TestApiErrorActivity.class);
		a.bt_200.performClick();
		// The 200 button shows the body as raw JSON, while each error code shows its own message
		// with the status in brackets.
		assertEquals("{\"a\":\"this is a\",\"b\":[\"b1\",\"b2\",\"b3\"]}", toast());
		a.bt_403.performClick();
		assertEquals("网络请求失败(403)", toast());
		a.bt_404.performClick();
		assertEquals("请求的地址不存在(404)", toast());
		a.bt_500.performClick();
		assertEquals("服务器异常(500)", toast());
	}

	@Test
	public void theAesTaskResultArrives() throws InterruptedException {
		TestAESActivity a = open(TestAESActivity.class);
		// The log is cleared after opening, so only entries written after the click count.
		ShadowLog.clear();
		ArrayList<View> bt = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(bt, "测试AES加密", View.FIND_VIEWS_WITH_TEXT);
		bt.get(0).performClick();
		boolean arrived = false;
		// The result arrives from a task, so the loop polls up to 200 times, each round sleeping
		// 10 ms and idling the main looper. That gives about two seconds, and it stops at the
		// first entry under tag "===>".
		for (int i = 0; i < 200 && !arrived; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			arrived = ShadowLog.getLogsForTag("===>").size() > 0;
		}
		assertTrue(arrived);
		assertEquals("{}", ShadowLog.getLogsForTag("===>").get(0).msg);
	}

	@Test
	public void theArgumentsPassFromTheFirstScreenToTheThirdAndBack() {
		TestArg1Activity first = open(TestArg1Activity.class);
		// Before any click, the first screen's text begins with its own values: value1 true and
		// value2 10.
		assertTrue(first.tv.getText().toString().startsWith("value1 = true\nvalue2 = 10\n"));
		first.bt.performClick();
		TestArg2Activity second = open(TestArg2Activity.class, shadowOf(first).getNextStartedActivity());
		second.bt.performClick();
		TestArg3Activity third = open(TestArg3Activity.class, shadowOf(second).getNextStartedActivity());
		assertTrue(third.value1);
		// The cast only works because TestArg3Activity is a TestArg1Activity at run time, and
		// value2 is read through that type.
		assertEquals(Integer.valueOf(10), ((TestArg1Activity) third).value2);
		assertArrayEquals(new String[] { "11", "abc", ",.';" }, third.value3);
		assertEquals(Arrays.asList("11", "abc", ",.';"), third.value5.value);
		assertEquals(123, third.value6);
		assertTrue(third.tv.getText().toString().endsWith("\nvalue4 = [11, abc, ,.';]\nvalue5 = [11, abc, ,.';]\nvalue6 = 123"));
		third.bt.performClick();
		// The third screen's button starts no further screen.
		assertNull(shadowOf(third).getNextStartedActivity());
		// Going back ends the third screen, and the second screen then holds its value6 and
		// exactly the same text.
		third.onBackPressed();
		assertTrue(third.isFinishing());
		assertEquals(123, second.value6);
		assertEquals(third.tv.getText().toString(), second.tv.getText().toString());

		// with the toggle on, nothing goes along
		second.tb.setChecked(true);
		// With the toggle checked, the next third screen opens with defaults only: value1 false,
		// value4 null and value6 0.
		second.bt.performClick();
		TestArg3Activity bare = open(TestArg3Activity.class, shadowOf(second).getNextStartedActivity());
		assertFalse(bare.value1);
		assertNull(bare.value4);
		assertEquals(0, bare.value6);
	}
}
