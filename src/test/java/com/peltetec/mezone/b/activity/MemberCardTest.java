/*
 * Drives the member-card editor from the card management screen under Robolectric. The list is
 * built with a shop name, and the card at position 1 is opened by a tap, filled in, saved and
 * checked in the backend store. The list is then handed the editor's result, after which row 1
 * carries the stored id. The same card is opened again through its row's edit button and changed.
 * Each step that reaches the backend is followed by Backend.settle() before its outcome is
 * asserted.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

/** A member card opened from the card list, saved, and shown again from the store. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** A tap opens an unopened card; an opened one is edited through its row's swipe button. */
	private static EditMemberCardActivity openEditor(CustomManageActivity manage, int position, boolean swipe) {
		// Swipe path: the row view is built fresh from the adapter with a null convertView, so
		// only its edit button's click listener is exercised, not a swipe gesture.
		if (swipe) {
			manage.lv_list.getAdapter().getView(position, null, manage.lv_list).findViewById(R.id.iv_edit).performClick();
		} else {
			// A null view goes straight to the list's item-click listener, with position and id
			// both set to position.
			manage.lv_list.performItemClick(null, position, position);
		}
		// Either path must start the editor for a result with REQUST_EDITCARD; the editor is then
		// built from that same intent, so it gets exactly the extras the list put in.
		ShadowActivity.IntentForResult edit = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(CustomManageActivity.REQUST_EDITCARD, edit.requestCode);
		assertEquals(EditMemberCardActivity.class.getName(), edit.intent.getComponent().getClassName());
		EditMemberCardActivity e = Robolectric.buildActivity(EditMemberCardActivity.class, edit.intent).setup().get();
		// Settled after setup so that whatever the editor loads on creation is in its fields
		// before the caller asserts them.
		Backend.settle();
		return e;
	}

	@Test
	public void openACardThenEditItAgain() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomManageActivity.class).putExtra("shop_name", "蜜圈小馆");
		CustomManageActivity manage = Robolectric.buildActivity(CustomManageActivity.class, in).setup().get();
		Backend.settle();

		// The name field comes prefilled, while the card-name label shows the shop name given to
		// the list.
		EditMemberCardActivity e = openEditor(manage, 1, false);
		assertEquals("钻石会员卡", e.edt_member_name.getText().toString());
		assertEquals("蜜圈小馆", e.tv_card_name.getText().toString());
		e.edt_discount.setText("8.5");
		// With the benefit text still empty, saving is refused with a toast asking for it, before
		// any Backend.settle().
		e.getTitlebar().getLl_right().performClick();
		assertEquals("请输入会员权益", ShadowToast.getTextOfLatestToast());
		e.edt_discount_detail.setText("享受8.5折，每月赠送饮品");
		// One click checks the box, which is stored as is_overlap_coupon true, so the box starts
		// unchecked.
		e.cbx_discount.performClick();
		e.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		// Looked up by its position field of 1, the same index the list was tapped at, because the
		// card's id is only read from the stored entry.
		JsonObject stored = Backend.server().store().list("vipcards", c -> c.get("position").getAsInt() == 1).get(0);
		assertEquals("8.5", stored.get("discount").getAsString());
		assertTrue(stored.get("is_overlap_coupon").getAsBoolean());

		// The list gets RESULT_OK as if the editor had returned; once settled, row 1's card id
		// must equal the stored id, and the second opening below finds the saved discount and
		// text.
		shadowOf(manage).receiveResult(new Intent(manage, EditMemberCardActivity.class), Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals(stored.get("id").getAsString(), manage.listCard.get(1).getCard_id());
		e = openEditor(manage, 1, true);
		assertEquals("8.5", e.edt_discount.getText().toString());
		assertEquals("享受8.5折，每月赠送饮品", e.edt_discount_detail.getText().toString());
		assertTrue(e.cbx_discount.isChecked());
		e.edt_member_name.setText("钻石VIP卡");
		// A second click unchecks the box, so the stored flag turns false.
		e.cbx_discount.performClick();
		e.getTitlebar().getLl_right().performClick();
		Backend.settle();
		// Fetched again by id instead of reading the earlier JsonObject, so the assertions see the
		// store's entry after this save.
		stored = Backend.server().store().find("vipcards", stored.get("id").getAsString());
		assertEquals("钻石VIP卡", stored.get("card_name").getAsString());
		assertFalse(stored.get("is_overlap_coupon").getAsBoolean());
	}
}
