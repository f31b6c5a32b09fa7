/*
 * Checks customer management in Robolectric against the stub backend. The card list shows four
 * cards; an opened card leads to its member list and an unopened one to the card editor. The
 * likers tab pages from 10 to 12 rows. The group-message screen refuses to send with no recipients
 * and sends once all members are ticked. Every test logs in first in setUp.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCard;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Customer management from the home shortcut: the four cards, the likers paged, the group message sent. */
@RunWith(RobolectricTestRunner.class)
public class CustomManageTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/**
	 * Reads a card row's status text by building the row through the adapter, so the row does not
	 * need to be on screen.
	 */
	private static String status(CustomManageActivity a, int position) {
		View row = a.lv_list.getAdapter().getView(position, null, a.lv_list);
		return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void cardsOpenTheirMembersOrTheEditorAndLikersPage() {
		// The shop name passed in here is expected to reach the card editor's intent unchanged.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomManageActivity.class).putExtra("shop_name", "蜜圈小馆");
		CustomManageActivity a = Robolectric.buildActivity(CustomManageActivity.class, in).setup().get();
		Backend.settle();
		assertEquals(4, a.lv_list.getAdapter().getCount());
		assertEquals("已开通", status(a, 0));
		assertEquals("未开通", status(a, 1));
		// listCard holds the cards in list order, so position 2 is the gold card with id 13.
		assertEquals("黄金会员卡", a.listCard.get(2).getCard_name());

		// Tapping an opened card starts MemberListActivity, passing both the card and the whole
		// list of four.
		a.lv_list.performItemClick(null, 2, 2);
		Intent members = shadowOf(a).getNextStartedActivity();
		assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("13", ((CustomCard) members.getSerializableExtra("card")).getCard_id());
		assertEquals(4, ((List<?>) members.getSerializableExtra("cardList")).size());

		// An unopened card is started for a result instead. It opens the editor with a card whose
		// id is still null, plus its list position 1, so the answer can be placed back in that
		// row.
		a.lv_list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditMemberCardActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertNull(((CustomCard) edit.intent.getSerializableExtra("card")).getCard_id());
		assertEquals(1, edit.intent.getIntExtra("position", -1));
		assertEquals("蜜圈小馆", edit.intent.getStringExtra("shop_name"));

		// The likers tab shares the same list and pull view: 10 rows first, 12 after pulling up.
		a.rb_wantors.performClick();
		Backend.settle();
		assertEquals(10, a.lv_list.getAdapter().getCount());
		Pulls.up(a.ptr_pull, a.lv_list);
		Backend.settle();
		assertEquals(12, a.lv_list.getAdapter().getCount());

		a.getTitlebar().getLl_right().performClick();
		assertEquals(GroupMessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupMessageNeedsRecipientsThenIsSent() {
		GroupMessageActivity g = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
		g.edt_group_msg_name.setText("周末全场8折，欢迎光临");
		g.getTitlebar().getLl_right().performClick();
		// The toast is read without settling, and the store stays empty, so the recipient check
		// happens before any request.
		assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Backend.server().store().list("group_messages").size());

		g.cbx_all_member.performClick();
		g.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("消息已发送", ShadowToast.getTextOfLatestToast());
		// After a successful send the screen closes itself.
		assertTrue(g.isFinishing());
		JsonObject sent = Backend.server().store().list("group_messages").get(0);
		assertEquals("周末全场8折，欢迎光临", sent.get("content").getAsString());
		// Ticking all members is stored as the all_member flag next to the content.
		assertTrue(sent.get("all_member").getAsBoolean());
	}
}
