/*
 * Drives the launch screen under Robolectric and checks which screen it starts next and which
 * image it shows. next() builds the splash step by step so the image present right after creation
 * can be captured. It then polls up to 100 times at 50 ms for the started Intent. setUp calls
 * Backend.start rather than login, so tests begin without a session. Each test calls next()
 * several times, so what earlier launches keep in shared preferences and the image cache carries
 * into later ones.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ab.bitmap.AbImageCache;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.utils.ContentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start path: the splash with the server's ad image, then the guide on a first launch, login
 * later, the gesture login with a stored gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private FirstActivity splash;
	private Drawable shownAtStart;

	@Before
	public void setUp() {
		Backend.start();
	}

	private Intent next() throws InterruptedException {
		ActivityController<FirstActivity> launch = Robolectric.buildActivity(FirstActivity.class).create();
		splash = launch.get();
		// The image is read before start, so it is what the splash set during creation, before any
		// download replaces it.
		shownAtStart = ((ImageView) splash.findViewById(R.id.iv_first)).getDrawable();
		launch.start().postCreate(null).resume().visible();
		Backend.settle();
		Intent next = null;
		// The next screen can come only after real time passes, so the loop sleeps for at most 100
		// × 50 ms = 5 s; next stays null if nothing was started.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// Running what is left on the main looper lets the splash finish its image updates before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	private static Bitmap bitmap(Drawable d) {
		return ((BitmapDrawable) d).getBitmap();
	}

	/** The bitmap the splash shows. */
	private Bitmap shown() {
		return bitmap(((ImageView) splash.findViewById(R.id.iv_first)).getDrawable());
	}

	@Test
	public void firstLaunchShowsTheGuideThenLoginLaterThenGestureLogin() throws Exception {
		assertEquals(GuiderActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// A gesture stored under this preference file and key makes the third launch choose the
		// gesture login.
		ContentUtils.putSharePre(RuntimeEnvironment.getApplication(), "com.peltetec.mezonenew.view.LocusPassView", "locusPass", "1,2,3,6");
		assertEquals(LoginWithLocusPassActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theAdImageIsShownAndKeptForTheNextLaunch() throws Exception {
		SharedPreferences ad = RuntimeEnvironment.getApplication().getSharedPreferences("AD_TIME", Context.MODE_PRIVATE);
		String first = Backend.server().url("/media/ad.png");
		next();
		// With no ad kept yet, creation shows the bundled image.
		assertEquals("the bundled image first", R.drawable.first, shadowOf(shownAtStart).getCreatedFromResId());
		assertSame(AbImageCache.getBitmapFromCache(first), shown());
		assertEquals(first, ad.getString("ad_img", null));
		// The stored ad_update_time follows the server's time field, 1 at first and 2 after the
		// change below.
		assertEquals(1, ad.getInt("ad_update_time", 0));

		// a new ad on the server: the next launch shows the kept one at once, then the new one
		Backend.server().store().get("adimage").addProperty("imageurl", "/media/logo.png");
		Backend.server().store().get("adimage").addProperty("time", 2);
		next();
		// The second launch's first image is the bitmap cached from the first URL, shown before
		// the new one loads.
		assertSame(AbImageCache.getBitmapFromCache(first), bitmap(shownAtStart));
		String second = Backend.server().url("/media/logo.png");
		assertSame(AbImageCache.getBitmapFromCache(second), shown());
		assertEquals(second, ad.getString("ad_img", null));
		assertEquals(2, ad.getInt("ad_update_time", 0));
	}
}
