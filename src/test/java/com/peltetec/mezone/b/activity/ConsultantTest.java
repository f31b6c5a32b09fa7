/*
 * Exercises the business-advisor feed, an item's detail page, signing up through EnrollActivity,
 * and the list of my activities. Each test opens BusinessConsultantActivity and settles so the
 * banner and first page load. It then follows the started intents screen by screen, building each
 * next activity from the intent the previous one started. openRow finds a feed row by title, taps
 * it, and returns the intent that tap starts. Whether an item can still be signed up for travels
 * in the is_sign extra, which the detail page turns into a visible or hidden right button.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The business advisor: the banner and the paged feed, an item's page, signing up, my activities. */
@RunWith(RobolectricTestRunner.class)
public class ConsultantTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/**
	 * Scans from the first row after the header views, so the banner row is never matched. getView
	 * with no recycled view builds each row fresh so its title can be read. If no row carries the
	 * title, the test fails with an AssertionError.
	 */
	private static Intent openRow(BusinessConsultantActivity feed, String title) {
		ListView list = feed.lst_consultant;
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(com.peltetec.mezone.b.R.id.tv_biz_title)).getText().toString())) {
				list.performItemClick(row, i, i);
				return shadowOf(feed).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void feedPagesThenAnActivityIsSignedUpForAndShowsAsJoined() {
		BusinessConsultantActivity feed = Robolectric.buildActivity(BusinessConsultantActivity.class).setup().get();
		Backend.settle();
		// The banner's pager sits two levels inside adsPager and holds two pages.
		ViewPager pages = (ViewPager) ((ViewGroup) feed.adsPager.getChildAt(0)).getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(10, feed.listAdapter.getCount());
		// pull up at the end of the list: the second page
		Pulls.up(feed.pull_consultant, feed.lst_consultant);
		Backend.settle();
		assertEquals(12, feed.listAdapter.getCount());

		Intent toDetail = openRow(feed, "周末美食节招商");
		assertEquals(BusinessConsultantDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		// An item not yet joined carries is_sign true, and its detail shows the sign-up button.
		assertTrue(toDetail.getBooleanExtra("is_sign", false));
		BusinessConsultantDetailActivity detail = Robolectric.buildActivity(BusinessConsultantDetailActivity.class, toDetail).setup().get();
		Backend.settle();
		// The detail's HTML is loaded into the WebView as data, so the check reads what was last
		// loaded.
		assertTrue(shadowOf(detail.wv_consultant_detail).getLastLoadDataWithBaseURL().data.contains("摊位有限"));
		assertEquals(View.VISIBLE, detail.getTitlebar().getLl_right().getVisibility());
		detail.getTitlebar().getLl_right().performClick();
		Intent toEnroll = shadowOf(detail).getNextStartedActivity();
		assertEquals(EnrollActivity.class.getName(), toEnroll.getComponent().getClassName());

		EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, toEnroll).setup().get();
		Backend.settle();
		// filled in from the last sign-up
		assertEquals("王老板", enroll.edt_name.getText().toString());
		assertEquals("13800138000", enroll.edt_phone.getText().toString());
		enroll.edt_email.setText("wang@example");
		enroll.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("请输入有效的邮箱", ShadowToast.getTextOfLatestToast());
		// An email without a domain suffix is refused, and the register count stays at the one
		// earlier sign-up.
		assertEquals(1, Backend.server().store().list("adviser_registers").size());
		enroll.edt_email.setText("wang@example.com");
		enroll.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertTrue(enroll.isFinishing());
		List<JsonObject> joined = Backend.server().store().list("adviser_registers");
		// The new sign-up is stored against news id 5.
		assertEquals("5", joined.get(joined.size() - 1).get("news").getAsString());

		// refreshed, the feed no longer offers to sign up for it
		Pulls.down(feed.pull_consultant, feed.lst_consultant);
		Backend.settle();
		assertEquals(10, feed.listAdapter.getCount());
		Pulls.up(feed.pull_consultant, feed.lst_consultant);
		Backend.settle();
		// Now that the item is joined, its intent carries is_sign false.
		assertFalse(openRow(feed, "周末美食节招商").getBooleanExtra("is_sign", true));
	}

	@Test
	public void aTapOnTheBannerRowOpensNothing() {
		BusinessConsultantActivity feed = Robolectric.buildActivity(BusinessConsultantActivity.class).setup().get();
		Backend.settle();
		ListView list = feed.lst_consultant;
		// Position 0 is the banner header, and tapping it must start nothing.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void myActivitiesListTheSignUpsAndOpenTheirPages() {
		BusinessConsultantActivity feed = Robolectric.buildActivity(BusinessConsultantActivity.class).setup().get();
		Backend.settle();
		feed.getTitlebar().getLl_right().performClick();
		Intent toMine = shadowOf(feed).getNextStartedActivity();
		// The title bar's right button opens my list in activity mode, which selects the activity
		// tab and hides the order history.
		assertEquals(MyConsultantAtivity.MODE_ACTIVITY, toMine.getIntExtra("mode", 0));
		MyConsultantAtivity mine = Robolectric.buildActivity(MyConsultantAtivity.class, toMine).setup().get();
		Backend.settle();
		assertTrue(mine.rb_activity.isChecked());
		assertEquals(View.VISIBLE, mine.fl_activity.getVisibility());
		assertEquals(View.GONE, mine.fl_historical_order.getVisibility());
		ListView list = mine.activityFragment.lst_participate_activity;
		// One sign-up is listed, 会员营销入门课, and it opens its detail with id 3.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("会员营销入门课", ((TextView) row.findViewById(com.peltetec.mezone.b.R.id.tv_act_title)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent toDetail = shadowOf(mine).getNextStartedActivity();
		assertEquals(BusinessConsultantDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("3", toDetail.getStringExtra("id"));
		BusinessConsultantDetailActivity detail = Robolectric.buildActivity(BusinessConsultantDetailActivity.class, toDetail).setup().get();
		Backend.settle();
		// Opened from my activities, the detail hides the sign-up button.
		assertEquals(View.GONE, detail.getTitlebar().getLl_right().getVisibility());
		assertTrue(shadowOf(detail.wv_consultant_detail).getLastLoadDataWithBaseURL().data.contains("会员营销入门课"));
	}
}
