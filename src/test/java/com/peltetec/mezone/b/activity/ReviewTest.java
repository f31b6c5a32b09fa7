/*
 * Opens the review management screen against the stub backend, logged in before each test. It
 * checks the score summary, the title bar's right button switching between all and unreplied
 * reviews, and a reply posted from a row. Rows come from adapter.getView(position, null, lv_list),
 * so each call builds a fresh row rather than reading one on screen.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Pingjia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reviews: the shop's scores against the industry, the unreplied ones, a reply saved. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	@Test
	public void scoresUnrepliedAndAReply() {
		PingjiaguanliActivity a = Robolectric.buildActivity(PingjiaguanliActivity.class).setup().get();
		Backend.settle();
		assertEquals("4.2", a.tv_shopscore.getText().toString());
		assertEquals("高于", a.tv_shopstate.getText().toString());
		assertEquals("持平", a.tv_servstate.getText().toString());
		assertEquals("3.4", a.tv_goodsscore.getText().toString());
		assertEquals("低于", a.tv_goodsstate.getText().toString());
		// All 5 reviews are listed at first.
		assertEquals(5, a.adapter.getCount());

		// The right button toggles the filter: it now offers 全部, and the list holds the 3
		// unreplied reviews.
		a.getTitlebar().getLl_right().performClick();
		assertEquals("全部", a.getTitlebar().getTv_right().getText().toString());
		assertEquals(3, a.adapter.getCount());
		View row = a.adapter.getView(0, null, a.lv_list);
		row.findViewById(R.id.tv_submit).performClick();
		// An empty reply is refused with a toast, and no settle is needed before checking it.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((TextView) row.findViewById(R.id.et_reply)).setText("抱歉，我们会加快配送");
		row.findViewById(R.id.tv_submit).performClick();
		Backend.settle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("抱歉，我们会加快配送", Backend.server().store().find("comments", "5").get("bcomment_content").getAsString());
		// Once replied to, review 5 leaves the unreplied list, which goes from 3 to 2.
		assertEquals(2, a.adapter.getCount());

		// Toggling back to all puts review 5 in row 0, with its reply prefixed by 回复：.
		a.getTitlebar().getLl_right().performClick();
		row = a.adapter.getView(0, null, a.lv_list);
		assertEquals("回复：抱歉，我们会加快配送", ((TextView) row.findViewById(R.id.tv_reply)).getText().toString());
	}

	@Test
	public void aReplySentFromTheFullListLeavesTheOtherUnrepliedOnesAfterASwitch() {
		PingjiaguanliActivity a = Robolectric.buildActivity(PingjiaguanliActivity.class).setup().get();
		Backend.settle();
		View row = a.adapter.getView(2, null, a.lv_list);
		assertEquals("3", ((Pingjia) a.adapter.getItem(2)).getId());
		((TextView) row.findViewById(R.id.et_reply)).setText("周末人多，我们会加快上菜");
		row.findViewById(R.id.tv_submit).performClick();
		// The filter is switched before Backend.settle(), so the reply to review 3 completes while
		// the unreplied list is showing. Afterwards that list holds 5 and 2, in that order,
		// without 3.
		a.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, a.adapter.getCount());
		assertEquals("5", ((Pingjia) a.adapter.getItem(0)).getId());
		assertEquals("2", ((Pingjia) a.adapter.getItem(1)).getId());
	}
}
