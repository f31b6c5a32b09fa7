package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.utils.ContentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start path: the splash, then the guide on a first launch, login later, the gesture login with a stored gesture. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Backend.start();
	}

	private Intent next() throws InterruptedException {
		FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Backend.settle();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void firstLaunchShowsTheGuideThenLoginLaterThenGestureLogin() throws Exception {
		assertEquals(GuiderActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		ContentUtils.putSharePre(RuntimeEnvironment.getApplication(), "com.peltetec.mezonenew.view.LocusPassView", "locusPass", "1,2,3,6");
		assertEquals(LoginWithLocusPassActivity.class.getName(), next().getComponent().getClassName());
	}
}
