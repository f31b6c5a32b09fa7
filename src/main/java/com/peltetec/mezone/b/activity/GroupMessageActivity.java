/*
 * Composes a group message for the shop's members and sends it with the title's right button. The
 * first tap on the add image fetches the product list and caches it in businessProject; that list
 * is passed to GroupMsgProductSelectActivity. Each pick comes back as an id and a picture URL and
 * is shown as a thumbnail in llt_products. productIds stays in step with those thumbnails. Sending
 * needs at least one audience box and non-empty text, and it blocks the send button until the
 * request fails.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ComboProducts;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

/**
 * 群发消息：给店铺的会员（全部会员或回头客）发一条消息，可附带从经营项目中挑选的商品。
 */
@EActivity(R.layout.act_group_message)
public class GroupMessageActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "群发消息", "发送" };

	/**
	 * Request code that marks the product picker's result in onActivityResult.
	 */
	static final int REQUEST_SELECT_PRODUCT = 1001;

	@AbIocView
	CheckBox cbx_all_member, cbx_again_member;
	@AbIocView
	EditText edt_group_msg_name;
	@AbIocView(click = "click")
	ImageView img_add_new_product;
	@AbIocView
	LinearLayout llt_products;

	/** 店铺的经营项目，第一次添加商品时从服务器取 */
	ArrayList<ComboProducts> businessProject;
	/** 已选商品的 id，与 llt_products 中的图片一一对应 */
	ArrayList<String> productIds = new ArrayList<String>();

	public void click(View v) {
		if (v == img_add_new_product) {
			// Only the first tap fetches. Later taps reuse the cached list for as long as this
			// screen exists.
			if (businessProject != null) {
				selectProduct();
			} else {
				fetchProducts();
			}
		}
	}

	void fetchProducts() {
		RequestParams params = new RequestParams();
		// Product types 0, 1 and 2 are asked for in one comma-separated value.
		params.add("type", "0,1,2");
		api.get("/product/product/get/", params, new MezoneResponseHandler<ArrayList<ComboProducts>>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(ArrayList<ComboProducts> result) {
				// A missing or empty list is not cached, so the next tap fetches again.
				if (result == null || result.isEmpty()) {
					ContentUtils.showMsg(activity, "您的店铺还没有经营项目");
					return;
				}
				businessProject = result;
				selectProduct();
			}
		}, false, false);
	}

	void selectProduct() {
		Intent intent = new Intent(activity, GroupMsgProductSelectActivity.class);
		intent.putExtra("business_project", businessProject);
		startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_PRODUCT && resultCode == RESULT_OK && data != null) {
			String id = data.getStringExtra("products_id");
			// A null id, or one already chosen, is dropped, so the same product is never shown
			// twice.
			if (id == null || productIds.contains(id)) {
				return;
			}
			addProduct(id, data.getStringExtra("url"));
		}
	}

	/**
	 * 已选商品以图片列出，点图片即取消选择。
	 */
	void addProduct(final String id, String url) {
		final ImageView iv = new ImageView(activity);
		// The thumbnail is a square of 64 and its right gap is 8, both converted by getLengthPx.
		int size = ContentUtils.getLengthPx(64, activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = ContentUtils.getLengthPx(8, activity);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Removing both the id and the view keeps productIds and the row in step.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productIds.remove(id);
				llt_products.removeView(iv);
			}
		});
		// A product without a picture shows the product list's placeholder.
		imageDownloader.setNoImage(R.drawable.bg_listgoods_default);
		imageDownloader.setErrorImage(R.drawable.bg_listgoods_default);
		imageDownloader.display(iv, url);
		productIds.add(id);
		// Inserted before the current last child, so the row's last view stays last. With an empty
		// row the index is -1, which appends.
		llt_products.addView(iv, llt_products.getChildCount() - 1);
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		String content = edt_group_msg_name.getText().toString().trim();
		// At least one audience is required; both boxes may be checked.
		if (!cbx_all_member.isChecked() && !cbx_again_member.isChecked()) {
			ContentUtils.showMsg(activity, "请选择发送对象");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ContentUtils.showMsg(activity, "请输入消息内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", content);
		// Each box is sent as "1" when checked and "0" otherwise.
		params.put("all_member", cbx_all_member.isChecked() ? "1" : "0");
		params.put("again_member", cbx_again_member.isChecked() ? "1" : "0");
		// add, unlike put, makes each id its own products entry. With nothing chosen the key is
		// left out.
		for (String id : productIds) {
			params.add("products", id);
		}
		// Blocks a second send while the request runs. Success finishes the screen and onFailure
		// unblocks the button.
		getTitlebar().getLl_right().setClickable(false);
		api.post("/customer/groupmessage/send/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "消息已发送");
				finish();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				getTitlebar().getLl_right().setClickable(true);
			}
		}, false, false);
	}
}
