/*
 * Drives the product-category hub through Robolectric against the stub backend, with a login
 * before each test. Both tests open the hub through open(), act on rows found by row(), and answer
 * dialogs through typeInDialog() and confirm(). They then check the toast text, the adapter's row
 * count and the record in the stub server's store. Each step that reaches the backend is followed
 * by Backend.settle() before anything is asserted.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 经营项目 (MainYunyingFragment's products shortcut): the categories and the combo tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** The hub as MainYunyingFragment opens it, its list loaded. */
	static ProductTypeListActivity open() {
		// setup() takes the activity through create, start and resume, so the screen is showing
		// before Backend.settle() runs.
		ProductTypeListActivity a = Robolectric.buildActivity(ProductTypeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductTypeListActivity.class)).setup().get();
		Backend.settle();
		return a;
	}

	/** The shown row at position (the list is laid out by the time the looper is idle). */
	static View row(ListView list, int position) {
		// Measuring at exactly 480 by 4000 and then laying out makes the ListView create child
		// views to return. getChildAt counts from the first visible row, so the subtraction maps
		// an adapter position to a child index.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Confirms the "确定删除？" alert. */
	static void confirm() {
		Backend.settle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
	}

	static void typeInDialog(String name) {
		// Works on whichever dialog was shown last; after an empty name is refused, the test
		// relies on that same dialog still being the latest for the next name.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_name)).setText(name);
		d.findViewById(R.id.tv_oK).performClick();
		Backend.settle();
	}

	@Test
	public void categoriesAreAddedRenamedAndDeletedUnlessAComboUsesThem() {
		ProductTypeListActivity a = open();
		Store store = Backend.server().store();
		assertEquals(3, a.lv_list.getAdapter().getCount());
		assertEquals("招牌菜", ((TextView) row(a.lv_list, 0).findViewById(R.id.tv_name)).getText().toString());

		// The hub starts with 3 rows; the refused empty name changes nothing, and the accepted
		// name becomes row 4 and store id 4.
		a.tv_add.performClick();
		typeInDialog("");
		assertEquals("请输入经营项目分类名称！", ShadowToast.getTextOfLatestToast());
		typeInDialog("主食");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, a.lv_list.getAdapter().getCount());
		assertEquals("主食", store.find("product_cates", 4).get("name").getAsString());

		// Renaming row 0 updates store id 1, so the first row is category 1.
		row(a.lv_list, 0).findViewById(R.id.iv_edit).performClick();
		typeInDialog("杭帮招牌");
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("杭帮招牌", store.find("product_cates", 1).get("name").getAsString());
		assertEquals("杭帮招牌", ((TextView) row(a.lv_list, 0).findViewById(R.id.tv_name)).getText().toString());

		// 饮品 holds a product of a combo
		row(a.lv_list, 2).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals("所选经营项目已在套餐中使用，请先在套餐中删除所选项目", ShadowToast.getTextOfLatestToast());
		assertEquals(4, a.lv_list.getAdapter().getCount());
		// The refused delete leaves both the list and the count handed to the product list at 4.
		assertEquals(4, categoryCountGivenToTheProductList(a));

		// Deleting row 1 removes category 2 and product 13 from the store together, and the list
		// drops back to 3 rows.
		row(a.lv_list, 1).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, a.lv_list.getAdapter().getCount());
		assertNull(store.find("product_cates", 2));
		assertNull(store.find("products", 13));

		assertEquals(3, categoryCountGivenToTheProductList(a));
	}

	/** Taps the first category; its product list is told how many categories there are (to move products). */
	private static int categoryCountGivenToTheProductList(ProductTypeListActivity a) {
		// The next started activity must be ProductListActivity; a missing "count" extra reads as
		// 0 and fails the caller's assertion.
		a.lv_list.performItemClick(row(a.lv_list, 0), 0, 0);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		return list.getIntExtra("count", 0);
	}

	@Test
	public void comboTabListsOpensAndDeletesCombos() {
		ProductTypeListActivity a = open();
		// The combo tab reuses lv_list and tv_add: the category radio turns unchecked, the add
		// button's text changes and the list shows the 2 combos.
		a.rb_tabcombo.performClick();
		Backend.settle();
		assertFalse(a.rb_tabproducttype.isChecked());
		assertEquals("添加搭配套餐", a.tv_add.getText().toString());
		assertEquals(2, a.lv_list.getAdapter().getCount());
		assertEquals("¥99", ((TextView) row(a.lv_list, 0).findViewById(R.id.tv_price)).getText().toString());

		// The combo at position 1 opens ComboDealsActivity with combo_id passed as the string "2",
		// not an int extra.
		a.lv_list.performItemClick(row(a.lv_list, 1), 1, 1);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ComboDealsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("2", edit.getStringExtra("combo_id"));

		// Deleting position 0 leaves one combo in the store, 消暑小食, so the first row was the other
		// combo.
		row(a.lv_list, 0).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.lv_list.getAdapter().getCount());
		List<JsonObject> combos = Backend.server().store().list("combos");
		assertEquals(1, combos.size());
		assertEquals("消暑小食", combos.get(0).get("name").getAsString());
	}
}
