/*
 * Exercises adding and editing combos from the product hub's combo tab, and the group message's
 * product picker, all under Robolectric. The combo screen starts AddProductActivity to pick
 * products, and the picker's result is handed back with receiveResult. The combo screen then shows
 * the picked rows and their summed original price before saving. Editing checks the price rules,
 * then returns RESULT_OK so the hub reloads and shows the new price. The group message test makes
 * the same round trip with GroupMsgProductSelectActivity and checks the ids and tiles it gets
 * back.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ProductTest.pickPhoto;
import static com.peltetec.mezone.b.activity.ProductTypeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Combos (ComboDealsActivity) with their products picked in AddProductActivity; the group message's product pick. */
@RunWith(RobolectricTestRunner.class)
public class ComboTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/**
	 * Opens the product hub and switches to the combo tab, settling so its list is loaded.
	 */
	static ProductTypeListActivity comboTab() {
		ProductTypeListActivity hub = ProductTypeTest.open();
		hub.rb_tabcombo.performClick();
		Backend.settle();
		return hub;
	}

	@Test
	public void aComboIsAddedFromPickedProducts() throws Exception {
		ProductTypeListActivity hub = comboTab();
		hub.tv_add.performClick();
		ComboDealsActivity c = Robolectric.buildActivity(ComboDealsActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		assertEquals("添加搭配套餐", c.getTitlebar().getTv_title().getText().toString());
		c.rlt_add_product.performClick();
		// Adding products before choosing take-out or in-shop is refused.
		assertEquals("请选择提供类型", ShadowToast.getTextOfLatestToast());
		c.cbx_take_out.performClick();
		c.rlt_add_product.performClick();
		Backend.settle();

		Intent pick = shadowOf(c).getNextStartedActivity();
		AddProductActivity p = Robolectric.buildActivity(AddProductActivity.class, pick).setup().get();
		// The picker lists three categories on the left.
		assertEquals(3, p.lst_product1.getAdapter().getCount());
		p.lst_product2.performItemClick(row(p.lst_product2, 0), 0, 0);
		p.getTitlebar().getLl_right().performClick();
		// With one product picked, saving is refused, because a combo needs two.
		assertEquals("搭配套餐至少需要选择2种产品", ShadowToast.getTextOfLatestToast());
		p.lst_product1.performItemClick(row(p.lst_product1, 2), 2, 2);
		// After choosing the third category, its first row is 酸梅汤. Tapping that row picks the
		// second product.
		assertEquals("酸梅汤", ((TextView) row(p.lst_product2, 0).findViewById(R.id.tv_product2)).getText().toString());
		p.lst_product2.performItemClick(row(p.lst_product2, 0), 0, 0);
		p.getTitlebar().getLl_right().performClick();
		assertTrue(p.isFinishing());

		// Hands the picker's result to the combo screen as the system would.
		shadowOf(c).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals(2, c.llt_products.getChildCount());
		// The original price is the sum of the two picked products, 76.0.
		assertEquals("76.0", c.tv_original_price.getText().toString());
		c.edt_combo_name.setText("醋鱼配酸梅汤");
		c.edt_combo_price.setText("70");
		// Attaches one photo through the first photo slot's parent view.
		pickPhoto(c, (View) c.ivList_photos.get(0).getParent());
		c.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("添加套餐成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		JsonObject combo = Backend.server().store().find("combos", 3);
		assertEquals("醋鱼配酸梅汤", combo.get("name").getAsString());
		// Products are stored by id in pick order. The new combo is record 3.
		assertEquals("[1,16]", combo.get("products").toString());
		assertEquals("70", combo.get("combo_price").getAsString());
		assertEquals(1, combo.getAsJsonArray("images").size());
	}

	@Test
	public void aComboIsEditedButNotPricedAboveItsProducts() {
		ProductTypeListActivity hub = comboTab();
		hub.lv_list.performItemClick(row(hub.lv_list, 0), 0, 0);
		Intent intent = shadowOf(hub).getNextStartedActivity();
		ComboDealsActivity c = Robolectric.buildActivity(ComboDealsActivity.class, intent).setup().get();
		Backend.settle();
		assertEquals("编辑搭配套餐", c.getTitlebar().getTv_title().getText().toString());
		assertEquals("双人招牌套餐", c.edt_combo_name.getText().toString());
		// The original price of 116 is the ceiling: 120 is refused below and 90 is accepted.
		assertEquals("116", c.tv_original_price.getText().toString());
		assertEquals(2, c.llt_products.getChildCount());
		assertTrue(c.cbx_take_out.isChecked() && c.cbx_in_shop.isChecked());

		// A lone dot counts as no price and is refused as empty.
		c.edt_combo_price.setText(".");
		c.getTitlebar().getLl_right().performClick();
		assertEquals("请输入套餐价格", ShadowToast.getTextOfLatestToast());
		c.edt_combo_price.setText("120");
		c.getTitlebar().getLl_right().performClick();
		assertEquals("套餐价格应小于原价", ShadowToast.getTextOfLatestToast());
		c.edt_combo_price.setText("90");
		c.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("编辑套餐成功", ShadowToast.getTextOfLatestToast());
		assertEquals("90", Backend.server().store().find("combos", 1).get("combo_price").getAsString());

		// Passing RESULT_OK back makes the hub reload, so row 0 shows the new price.
		shadowOf(hub).receiveResult(intent, Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals("¥90", ((TextView) row(hub.lv_list, 0).findViewById(R.id.tv_price)).getText().toString());
	}

	@Test
	public void theGroupMessagePicksAProductOfAnyCategory() {
		GroupMessageActivity g = Robolectric.buildActivity(GroupMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupMessageActivity.class)).setup().get();
		g.img_add_new_product.performClick();
		Backend.settle();
		Intent pick = shadowOf(g).getNextStartedActivity();
		GroupMsgProductSelectActivity s = Robolectric.buildActivity(GroupMsgProductSelectActivity.class, pick).setup().get();
		// Before a category is chosen, there are three categories and eleven products in all.
		assertEquals(3, s.lst_groupmsg_product1.getAdapter().getCount());
		assertEquals(11, s.lst_groupmsg_product2.getAdapter().getCount());
		row(s.lst_groupmsg_product1, 2).performClick();
		// Tapping the third category narrows the products to its two.
		assertEquals(2, s.lst_groupmsg_product2.getAdapter().getCount());
		// Tapping a product picks it at once: the screen finishes and returns its id, 15.
		row(s.lst_groupmsg_product2, 0).performClick();
		assertTrue(s.isFinishing());
		assertEquals("15", shadowOf(s).getResultIntent().getStringExtra("products_id"));

		shadowOf(g).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("[15]", g.productIds.toString());
		// The product strip has two children, the first being the picked product's tile.
		assertEquals(2, g.llt_products.getChildCount());
		// the tea has no photo: its tile shows the placeholder
		ImageView tile = (ImageView) g.llt_products.getChildAt(0);
		assertEquals(R.drawable.bg_listgoods_default, shadowOf(tile.getDrawable()).getCreatedFromResId());
	}
}
