/*
 * Exercises a card's member list under Robolectric, reached by tapping the first card in the card
 * management screen. It checks the paged load, the count in the title, calling a member, adding
 * one through AddMemberActivity with its validation, and deleting and moving members. Member
 * counts are checked against the backend store's vip_members entries through onCard. The steps
 * build on each other: every count asserted later assumes all earlier adds, deletes and moves have
 * happened.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A card's members: paged, called, added, moved to another card and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MemberListTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/**
	 * Counts stored members whose vipcard field equals cardId, reading the store directly so the
	 * assertions don't depend on what the list shows.
	 */
	private static int onCard(String cardId) {
		return Backend.server().store().list("vip_members", m -> m.get("vipcard").getAsString().equals(cardId)).size();
	}

	@Test
	public void membersOfTheOnlineCard() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomManageActivity.class).putExtra("shop_name", "蜜圈小馆");
		CustomManageActivity manage = Robolectric.buildActivity(CustomManageActivity.class, in).setup().get();
		Backend.settle();
		// Position 0 of the card list opens the member list as a plain start, not for a result.
		manage.lv_list.performItemClick(null, 0, 0);
		MemberListActivity a = Robolectric.buildActivity(MemberListActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		Backend.settle();
		// The title shows the card's total of 12 while the first page holds 10 rows; the pull-up
		// below loads the remaining 2.
		assertEquals("在线会员卡(12)", a.getTitlebar().getTv_title().getText().toString());
		assertEquals(10, a.lv_list.getAdapter().getCount());
		Pulls.up(a.ptr_pull, a.lv_list);
		Backend.settle();
		assertEquals(12, a.lv_list.getAdapter().getCount());

		// a tap offers the call, which dials the member
		a.lv_list.performItemClick(null, 0, 0);
		// A tap on a row puts that member's phone in the call panel; tapping ll_phone then starts
		// ACTION_CALL with a tel: URI built from it.
		assertEquals("13912340001", a.tv_phone.getText().toString());
		a.ll_phone.performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912340001", call.getDataString());

		// add: the sex is asked for before anything is sent
		a.getTitlebar().getLl_right().performClick();
		ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		AddMemberActivity m = Robolectric.buildActivity(AddMemberActivity.class, add.intent).setup().get();
		m.edt_mem_name.setText("林青");
		m.edt_mem_phone.setText("13688889999");
		// Name and a full phone are set but no sex is chosen, so the first save is refused by
		// toast.
		m.getTitlebar().getLl_right().performClick();
		assertEquals("请选择会员性别", ShadowToast.getTextOfLatestToast());
		m.rb_woman.performClick();
		// the first digits alone are no phone number, and are not sent
		m.edt_mem_phone.setText("13688");
		m.getTitlebar().getLl_right().performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		m.edt_mem_phone.setText("13688889999");
		m.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("添加会员成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		JsonObject added = Backend.server().store().list("vip_members", x -> x.get("phone").getAsString().equals("13688889999")).get(0);
		// Choosing rb_woman is stored as sex "F".
		assertEquals("F", added.get("sex").getAsString());
		// Handed back with the add intent and RESULT_OK; after settling, the title counts 12 + 1 =
		// 13.
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals("在线会员卡(13)", a.getTitlebar().getTv_title().getText().toString());

		// a swipe deletes one member
		a.lv_list.getAdapter().getView(0, null, a.lv_list).findViewById(R.id.btn_delete).performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The row at 0 is member id 1, and its deletion leaves 12 members on card 11, the online
		// card's id in the store.
		assertNull(Backend.server().store().find("vip_members", "1"));
		assertEquals(12, onCard("11"));

		// several chosen by a long press are moved to the gold card, then several deleted
		a.lv_list.getOnItemLongClickListener().onItemLongClick(a.lv_list, null, 0, 0);
		a.lv_list.performItemClick(null, 0, 0);
		a.tv_mutimove.performClick();
		assertEquals("您没有选中任何会员", ShadowToast.getTextOfLatestToast());
		a.lv_list.performItemClick(null, 0, 0);
		a.lv_list.performItemClick(null, 1, 1);
		a.tv_mutimove.performClick();
		// lv_cards offers a single target, so position 0 is the only choice.
		assertEquals(1, a.lv_cards.getAdapter().getCount());
		a.lv_cards.performItemClick(null, 0, 0);
		Backend.settle();
		assertEquals("移动成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, onCard("11"));
		assertEquals(4, onCard("13"));
		// Once the move is done, the right title button is back to its add label.
		assertEquals("添加", a.getTitlebar().getTv_right().getText().toString());

		// Two members go (10 to 8) after a long press on row 0 and a tap on row 1, consistent with
		// the long-pressed row being checked and with the earlier tap on row 0 having unchecked
		// it.
		a.lv_list.getOnItemLongClickListener().onItemLongClick(a.lv_list, null, 0, 0);
		a.lv_list.performItemClick(null, 1, 1);
		// onMutiDelete is called directly with a null view instead of through a button.
		a.onMutiDelete(null);
		Backend.settle();
		assertEquals(8, onCard("11"));
		assertEquals("在线会员卡(8)", a.getTitlebar().getTv_title().getText().toString());
		// getCheckItemIds gives the checked ids as one string, which must be empty once the list
		// has reloaded.
		assertEquals("no member left checked after the reload", "", a.getCheckItemIds());
	}
}
