/*
 * Tests a category's product list and the product form. The list is reached as
 * ProductTypeListActivity opens it, by tapping a category row, with row and confirm borrowed from
 * ProductTypeTest. The list tests shelve a product, move two to another category, and show that a
 * product used in a combo is not deleted. The form tests add a product with a photo picked through
 * a faked gallery result, and edit one. Each checks the products entries in the backend store,
 * then the list after the form's result is handed back.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ProductTypeTest.confirm;
import static com.peltetec.mezone.b.activity.ProductTypeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** A category's products (ProductListActivity) and the product form (EditProductActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** The products of the hub's category row at position, opened as the hub opens them. */
	static ProductListActivity openCategory(int position) {
		// ProductTypeTest.open builds the category hub, and row supplies the row view passed with
		// the click.
		ProductTypeListActivity hub = ProductTypeTest.open();
		hub.lv_list.performItemClick(row(hub.lv_list, position), position, position);
		ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		Backend.settle();
		return a;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void longPress(ProductListActivity a, int position) {
		// Calls the long-click listener directly, with the row view, instead of simulating a
		// press.
		a.lv_list.getOnItemLongClickListener().onItemLongClick(a.lv_list, row(a.lv_list, position), position, position);
	}

	/** Taps a photo page, picks "from the album" and hands back a picture as the gallery would. */
	static void pickPhoto(BasePickPhotoActivity a, View page) throws IOException {
		page.performClick();
		// The photo dialog's album button must start ACTION_GET_CONTENT, which is answered here as
		// a gallery would.
		ShadowDialog.getLatestDialog().findViewById(R.id.photoFromAlbum_btn).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real 90 by 60 PNG is written to a temp file, so the returned file URI names an actual
		// image; deleteOnExit removes it only when the JVM ends.
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	@Test
	public void listPagesShelvesAndMovesProducts() {
		ProductListActivity a = openCategory(0);
		Store store = Backend.server().store();
		assertEquals("招牌菜", a.getTitlebar().getTv_title().getText().toString());
		assertEquals(10, a.lv_list.getAdapter().getCount());
		// A price shows the current price, 元, a slash and the unit.
		assertEquals("68元/份", text(row(a.lv_list, 0), R.id.tv_price));

		Pulls.up(a.ptr_pull, a.lv_list);
		Backend.settle();
		assertEquals(12, a.lv_list.getAdapter().getCount());
		// After the pull-up, row 11 is product 12, which is off sale, so its iv_shou is gone.
		assertEquals(View.GONE, row(a.lv_list, 11).findViewById(R.id.iv_shou).getVisibility());

		// The long press shows the multi-control bar; shelving sets is_on_sale in the store, makes
		// iv_shou visible and hides the bar again.
		longPress(a, 11);
		assertEquals(View.VISIBLE, a.ll_muticontrol.getVisibility());
		a.tv_shangjia.performClick();
		Backend.settle();
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store.find("products", 12).get("is_on_sale").getAsBoolean());
		assertEquals(View.VISIBLE, row(a.lv_list, 11).findViewById(R.id.iv_shou).getVisibility());
		assertEquals(View.GONE, a.ll_muticontrol.getVisibility());

		// A long press on row 2 and a tap on row 3 select products 3 and 4, the two checked in the
		// store below.
		longPress(a, 2);
		a.lv_list.performItemClick(row(a.lv_list, 3), 3, 3);
		a.tv_yidong.performClick();
		// Confirming before a category is picked is refused; lv_producttypes lists 凉菜 first.
		a.tv_ensure.performClick();
		assertEquals("请选择需要移动到的分类", ShadowToast.getTextOfLatestToast());
		assertEquals("凉菜", text(row(a.lv_producttypes, 0), R.id.tv_name));
		a.lv_producttypes.performItemClick(row(a.lv_producttypes, 0), 0, 0);
		a.tv_ensure.performClick();
		Backend.settle();
		assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
		// Moving two of twelve leaves 10 rows, and both products now carry cate 2.
		assertEquals(10, a.lv_list.getAdapter().getCount());
		assertEquals("2", store.find("products", 3).get("cate").getAsString());
		assertEquals("2", store.find("products", 4).get("cate").getAsString());
	}

	@Test
	public void aProductInAComboIsNotDeleted() {
		ProductListActivity a = openCategory(0);
		// Row 0's product is in a combo, so the delete is refused with a toast to remove it from
		// the combo first, and the list keeps its 10 rows.
		row(a.lv_list, 0).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals("商品已在套餐中使用，请在套餐中删除该商品", ShadowToast.getTextOfLatestToast());
		assertEquals(10, a.lv_list.getAdapter().getCount());

		assertEquals("宋嫂鱼羹", text(row(a.lv_list, 4), R.id.tv_name));
		// Product 5 at row 4 is in no combo; deleting it leaves 9 rows and removes it from the
		// store.
		row(a.lv_list, 4).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(9, a.lv_list.getAdapter().getCount());
		assertNull(Backend.server().store().find("products", 5));
	}

	@Test
	public void aNewProductIsSavedWithItsPhotoAndListed() throws IOException {
		ProductListActivity list = openCategory(1);
		// The category at hub row 1 holds 2 products, and the new one becomes the third.
		assertEquals(2, list.lv_list.getAdapter().getCount());
		list.getTitlebar().getLl_right().performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		EditProductActivity e = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
		assertEquals("添加经营项目", e.getTitlebar().getTv_title().getText().toString());
		e.et_name.setText("皮蛋豆腐");
		e.et_price.setText("16");
		e.et_pricenow.setText("14.5");
		// cb_support3 is checked; the first save is refused because the detail text is still
		// empty.
		e.cb_support3.performClick();
		e.getTitlebar().getLl_right().performClick();
		assertEquals("请输入详情信息", ShadowToast.getTextOfLatestToast());

		e.et_content.setText("嫩豆腐配松花蛋");
		// The first photo view's parent is the page that is tapped.
		pickPhoto(e, (View) e.ivList_photos.get(0).getParent());
		e.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The form finishes with result code 1, not RESULT_OK (-1), and the list is handed that
		// same code below.
		assertEquals(1, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
		// The new product is id 17, with cate 2 from the category it was added in, the current
		// price 14.5 as price, and unit 份 although no unit was typed; its image path starts with
		// /media/upload/.
		JsonObject p = Backend.server().store().find("products", 17);
		assertEquals("2", p.get("cate").getAsString());
		assertEquals("14.5", p.get("price").getAsString());
		assertEquals("份", p.get("unit").getAsString());
		assertTrue(p.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString().startsWith("/media/upload/"));

		shadowOf(list).receiveResult(intent, 1, null);
		Backend.settle();
		// After the result the list reloads and shows the new product third, priced 14.5元/份.
		assertEquals(3, list.lv_list.getAdapter().getCount());
		assertEquals("14.5元/份", text(row(list.lv_list, 2), R.id.tv_price));
	}

	@Test
	public void aProductIsEditedFromItsRow() {
		ProductListActivity list = openCategory(0);
		list.lv_list.performItemClick(row(list.lv_list, 0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		EditProductActivity e = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
		Backend.settle();
		// Row 0 opens product 1 with its fields filled: 78 original, 68 current, with cb_support1
		// and rb_recommendyes checked.
		assertEquals("西湖醋鱼", e.et_name.getText().toString());
		assertEquals("78", e.et_price.getText().toString());
		assertEquals("68", e.et_pricenow.getText().toString());
		assertTrue(e.cb_support1.isChecked() && e.rb_recommendyes.isChecked());

		// An original price of 0 is refused as invalid before anything is settled.
		e.et_price.setText("0");
		e.getTitlebar().getLl_right().performClick();
		assertEquals("请输入有效的原价", ShadowToast.getTextOfLatestToast());
		e.et_price.setText("78");
		e.et_pricenow.setText("66");
		e.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new current price 66 is stored in the product's price field.
		assertEquals("66", Backend.server().store().find("products", 1).get("price").getAsString());

		// Handed back with code 1, the list reloads and row 0 shows 66元/份.
		shadowOf(list).receiveResult(intent, 1, null);
		Backend.settle();
		assertEquals("66元/份", text(row(list.lv_list, 0), R.id.tv_price));
	}
}
