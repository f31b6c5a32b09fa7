/*
 * Covers the guide, about-us and function-introduction screens. Each test starts logged in, with
 * ShopSettingsActivity opened with shop info. fromSettings() taps a settings row and opens the
 * screen that tap started, while the guide is also opened directly, as on first launch. The guide
 * is checked for where its last page's button leads, and the other screens for the texts they
 * show.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide, about-us and function screens, as the splash and the shop settings open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private ShopSettingsActivity settings;

	@Before
	public void setUp() {
		Backend.login();
		Intent intent = ShopSettingsTest.intent(ShopSettingsActivity.class);
		intent.putExtra("shopInfo", ShopSettingsTest.shopInfo());
		settings = ShopSettingsTest.open(ShopSettingsActivity.class, intent);
	}

	/** The screen the settings row opens. */
	private <T extends MeZone3BaseActivity> T fromSettings(View row, Class<T> type) {
		row.performClick();
		// started() takes the intent the settings screen fired for this type, so a row that starts
		// a different screen fails here.
		return ShopSettingsTest.open(type, ShopSettingsTest.started(settings, type));
	}

	/** Swipes the guide page by page to the last and taps its button. */
	private static void swipeToTheEndAndStart(GuiderActivity guide) {
		assertEquals(5, guide.pager_act_guider.getAdapter().getCount());
		// Pages 1 to 4 are set in turn and each is checked as current, ending on the fifth page.
		for (int i = 1; i < 5; i++) {
			guide.pager_act_guider.setCurrentItem(i);
			assertEquals(i, guide.pager_act_guider.getCurrentItem());
		}
		// The button on page index 4 must be shown, because performClick would still fire on a
		// hidden view.
		View start = guide.pages.get(4).findViewById(R.id.img_guider_five_earn_money);
		assertTrue(start.isShown());
		start.performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theGuideLeadsToLoginOnFirstLaunchAndBackToTheSettings() {
		GuiderActivity first = ShopSettingsTest.open(GuiderActivity.class, ShopSettingsTest.intent(GuiderActivity.class));
		swipeToTheEndAndStart(first);
		// Opened directly, the guide goes on to LoginActivity; opened from the settings, it only
		// finishes and starts nothing.
		ShopSettingsTest.started(first, LoginActivity.class);

		GuiderActivity again = fromSettings(settings.ll_welcomepage, GuiderActivity.class);
		swipeToTheEndAndStart(again);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aboutUsShowsTheVersionAndTheIntroductionTheFunctions() throws Exception {
		AboutUsActivity about = fromSettings(settings.ll_aboutus, AboutUsActivity.class);
		assertEquals("关于我们", about.getTitlebar().getTv_title().getText().toString());
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		String shown = about.about_version_code.getText().toString();
		// The shown text must end with " V" plus the package's versionName, and the failure
		// message is the shown text.
		assertTrue(shown, shown.endsWith(" V" + version));

		FunctionIntroduceActivity intro = fromSettings(settings.ll_functionsintro, FunctionIntroduceActivity.class);
		assertEquals("功能介绍", intro.getTitlebar().getTv_title().getText().toString());
		String functions = intro.getString(R.string.function_introduce);
		assertFalse(functions.isEmpty());
		// The function text must be non-empty and appear, whole, in some shown TextView of the
		// window.
		assertTrue(shows(intro.getWindow().getDecorView(), functions));
	}

	/**
	 * Depth-first search: a shown TextView matches only on exactly equal text. A TextView that is
	 * not shown, or any view that is not a group, ends its branch with false.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown()) {
			return text.equals(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
