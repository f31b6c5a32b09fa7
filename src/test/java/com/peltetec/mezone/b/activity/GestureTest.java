/*
 * Drives the gesture lock in Robolectric against the stub backend. Gestures are drawn as real
 * touch events on LocusPassView, and results are read back from the view's SharedPreferences file.
 * loggedInBefore seeds the saved account and the pattern 0,1,2,5. Its flag decides whether the
 * gesture screen logs in itself or only unlocks a running session. The tests cover setting and
 * changing a pattern, resetting a forgotten one after checking the login password, logging in by
 * gesture with its failure routes, and the lock after the home key.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.AccountTest.open;
import static com.peltetec.mezone.b.activity.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.services.PushService;
import com.peltetec.mezone.b.view.LocusPassView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The gesture lock: set and change it, forget it, log in by it, and the lock after the home key. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/**
	 * The shared prefs files are read and written through this application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Starts the backend without logging in; only the forgotten-gesture test logs in.
		Backend.start();
	}

	/** Draws a path through the dots (0..8, row by row) with a finger. */
	static void draw(LocusPassView v, int... dots) {
		// The 3×3 grid is taken as a square of the shorter side, centred in the view. On a 300×450
		// view the cell is 100, so dot 5 (row 1, column 2) lands at x = 0 + 100×2.5 = 250 and y =
		// 75 + 100×1.5 = 225.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		// A zero cell means the view was never laid out, and every touch would then miss the dots.
		assertTrue("the pattern is on screen", cell > 0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < dots.length; i++) {
			x = (v.getWidth() - cell * 3) / 2f + cell * (dots[i] % 3 + 0.5f);
			y = (v.getHeight() - cell * 3) / 2f + cell * (dots[i] / 3 + 0.5f);
			// The first dot starts the touch and the rest move through it. All events share one
			// timestamp, and the finger lifts at the last point.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private String stored() {
		// The pattern is stored as comma-joined dot indices; an empty string means no gesture is
		// set.
		return app.getSharedPreferences("com.peltetec.mezonenew.view.LocusPassView", Context.MODE_PRIVATE).getString("locusPass", "");
	}

	/** A past login: the account on the phone and a gesture set. */
	private void loggedInBefore(boolean inThisRun) {
		SharedPreferences.Editor login = app.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
		// The has_logined_in flag separates a session already running in this run (true) from a
		// cold start that the gesture must log into (false).
		login.putString("username", Backend.PHONE).putString("password", Backend.PASSWORD).putBoolean("has_logined_in", inThisRun).commit();
		// Writes the pattern 0,1,2,5 through the view's own store, the same place stored() reads
		// from.
		new LocusPassView(app).resetPassWord("0,1,2,5");
	}

	@Test
	public void setThenChangeTheGesture() {
		SettingLocusActivity a = open(SettingLocusActivity.class, null);
		assertEquals("手势密码：", a.tv_tip.getText().toString());
		// Three dots are refused as too short; four are accepted and a repeat is then asked for.
		draw(a.mLocus, 0, 1, 2);
		assertEquals("密码太短,请重新输入!", toast());
		draw(a.mLocus, 0, 1, 2, 5);
		assertEquals("重复手势密码：", a.tv_tip.getText().toString());
		// A repeat that does not match goes back to the first prompt, so the next two draws start
		// over.
		draw(a.mLocus, 0, 1, 2, 4);
		assertEquals("重复密码不一致,请重新输入!", toast());
		assertEquals("手势密码：", a.tv_tip.getText().toString());
		draw(a.mLocus, 0, 1, 2, 5);
		draw(a.mLocus, 0, 1, 2, 5);
		assertEquals("0,1,2,5", stored());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// With a pattern stored, the same screen opens in change mode: the old pattern first, then
		// the new one twice.
		a = open(SettingLocusActivity.class, null);
		assertEquals("修改手势密码", a.getTitlebar().getTv_title().getText().toString());
		assertEquals("旧手势密码：", a.tv_tip.getText().toString());
		assertEquals(View.VISIBLE, a.tv_forget.getVisibility());
		draw(a.mLocus, 3, 4, 5, 8);
		assertEquals("密码输入错误,请重新输入", toast());
		draw(a.mLocus, 0, 1, 2, 5);
		assertEquals("新手势密码", a.tv_tip.getText().toString());
		draw(a.mLocus, 6, 7, 8, 5);
		assertEquals("重复新手势密码：", a.tv_tip.getText().toString());
		draw(a.mLocus, 6, 7, 8, 5);
		assertEquals("6,7,8,5", stored());
	}

	@Test
	public void aForgottenGestureIsSetAgainAfterTheLoginPasswordIsChecked() {
		Backend.login();
		loggedInBefore(true);
		SettingLocusActivity a = open(SettingLocusActivity.class, null);
		a.tv_forget.performClick();
		ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SettingLocusActivity.REQUEST_PASSWORDCHECK, check.requestCode);
		PasswordCheckActivity p = open(PasswordCheckActivity.class, check.intent);
		// Five characters are refused with no request, since the toast appears without settling;
		// at least six are needed.
		p.et_password.setText("12345");
		p.getTitlebar().getLl_right().performClick();
		assertEquals("密码长度至少6位", toast());
		p.et_password.setText("mezone124");
		p.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("密码错误", toast());
		// A wrong password keeps the check screen open so it can be tried again.
		assertFalse(p.isFinishing());
		p.et_password.setText(Backend.PASSWORD);
		p.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("登录密码校验成功！", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());

		// Feeding RESULT_OK back to the setting screen skips the old-pattern step and goes
		// straight to the new pattern.
		shadowOf(a).receiveResult(check.intent, Activity.RESULT_OK, null);
		assertEquals("新手势密码", a.tv_tip.getText().toString());
		draw(a.mLocus, 3, 4, 5, 8);
		draw(a.mLocus, 3, 4, 5, 8);
		assertEquals("3,4,5,8", stored());
	}

	@Test
	public void theGestureLogsInWithTheStoredAccountAndWrongOnesGoToThePasswordLogin() {
		// false means a cold start, so a correct gesture logs in with the saved account, starts
		// PushService and opens MainActivity.
		loggedInBefore(false);
		LoginWithLocusPassActivity g = open(LoginWithLocusPassActivity.class, null);
		draw(g.locusPassView, 3, 4, 5, 8);
		assertEquals("密码输入错误,请重新输入", toast());
		draw(g.locusPassView, 0, 1, 2, 5);
		Backend.settle();
		Intent push = shadowOf(g).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals("b13800138000", push.getStringExtra("account"));
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());

		// three wrong patterns: the password login, with the account and the gesture cleared
		g = open(LoginWithLocusPassActivity.class, null);
		// The third wrong pattern sends the user to the password login, wipes the saved account
		// and password, and erases the stored gesture.
		for (int i = 0; i < 3; i++) {
			draw(g.locusPassView, 3, 4, 5, 8);
		}
		Intent login = shadowOf(g).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("clear_account_pwd", false));
		assertEquals("", stored());

		// the saved password no longer taken (changed elsewhere): the password login, with the password cleared
		loggedInBefore(false);
		// The stub now expects a different password, so the saved one fails on login, and only the
		// password is cleared.
		Backend.server().store().get("account").addProperty("password", "newpass88");
		g = open(LoginWithLocusPassActivity.class, null);
		draw(g.locusPassView, 0, 1, 2, 5);
		Backend.settle();
		assertEquals("手机号或密码错误", toast());
		login = shadowOf(g).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("clear_pwd", false));
	}

	@Test
	public void theLockComesBackAfterTheHomeKeyWhenAwayLongerThanThreeSeconds() throws Exception {
		// true means a session is running, so the gesture screen here only unlocks it and starts
		// nothing new.
		loggedInBefore(true);
		ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		awayAndBack(screen, 0);
		assertNull("back at once: no lock", shadowOf(screen.get()).getNextStartedActivity());
		// 3100 ms is just past the three-second limit the test name gives, and the lock screen is
		// started on return.
		awayAndBack(screen, 3100);
		Intent lock = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(LoginWithLocusPassActivity.class.getName(), lock.getComponent().getClassName());

		ActivityController<LoginWithLocusPassActivity> locked = Robolectric.buildActivity(LoginWithLocusPassActivity.class, lock).setup();
		LoginWithLocusPassActivity g = locked.get();
		g.onBackPressed();
		// Back is held on the lock screen; only the right gesture lets the user through.
		assertFalse("back does not get past the lock", g.isFinishing());
		draw(g.locusPassView, 0, 1, 2, 5);
		assertTrue(g.isFinishing());
		assertNull("no new login", shadowOf(g).getNextStartedActivity());
		// Both controllers are taken through to destroy so that no screen of this test stays
		// alive.
		locked.pause().stop().destroy();
		screen.pause().stop().destroy();
	}

	/** The home key pressed on the screen, and the app opened again after the given time. */
	private void awayAndBack(ActivityController<?> screen, long millis) throws InterruptedException {
		// A close-system-dialogs broadcast with reason "homekey" stands for the home key, and
		// idling delivers it before the screen is paused.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop();
		// The wait is real time, so this test runs for over three seconds.
		Thread.sleep(millis);
		screen.restart().start().resume();
	}
}
