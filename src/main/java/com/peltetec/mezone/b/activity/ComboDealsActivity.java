/*
 * Screen for creating or editing a combo deal. The user ticks service types, picks products on a
 * second screen, enters a name and price, and attaches up to three photos in a sliding pager. In
 * edit mode, getComboData fills the form from the server. getProductList fetches the products that
 * match the ticked types and opens AddProductActivity, and onActivityResult rebuilds the product
 * rows from selectedProducts. The title bar's right button calls addCombo or updateCombo, which
 * validate the form and post it. photoFiles, photo_flags and ivList_photos all address the same
 * three pages, so their indexes must stay aligned.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ComboDetail;
import com.peltetec.mezone.b.bean.ComboProduct;
import com.peltetec.mezone.b.bean.ComboProducts;
import com.peltetec.mezone.b.bean.ProductImage;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PageIndexView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 套餐
 */
@EActivity(R.layout.act_combo_deals)
public class ComboDealsActivity extends BasePickPhotoActivity {
	
	/**
	 * Request code for AddProductActivity; onActivityResult only rebuilds the product list when
	 * both this code and RESULT_OK come back.
	 */
	public static final int CODE_COMBO_PRODUCT = 1004;
	// 裁剪,输出宽高值
	final static int outputX = 600, outputY = 400;
	// 裁剪,横纵比
	final static int aspectX = 3, aspectY = 2;
	
	/**
	 * Index 0 is the title shown in add mode; edit mode sets its own title text in initView.
	 */
	final static String[] TITLE = {"添加搭配套餐", "保存"};
	
	@ActivityArg
	ArrayList<ComboProducts> products;
	
	@AbIocView
	RelativeLayout rlt_add_product;
	@AbIocView
	LinearLayout llt_products;
	@AbIocView
	AbSlidingPlayView spv_photos;
	@AbIocView
	PageIndexView piv_index;
	@AbIocView
	TextView tv_original_price;
	@AbIocView
	EditText edt_combo_name;
	@AbIocView
	EditText edt_combo_price;
	
	@AbIocView
	CheckBox cbx_take_out; //外卖
	@AbIocView
	CheckBox cbx_reservation; //预定
	@AbIocView
	CheckBox cbx_in_shop; //到店
	
	/**
	 * Only set in edit mode, from the "combo_id" extra; updateCombo sends it as the "id"
	 * parameter.
	 */
	String combo_id;
	ArrayList<ImageView> ivList_photos;
	int currentPageIndex; //当前图片页索引，默认为0
	/**
	 * Pager size in pixels, measured once after layout and reported to the base class through
	 * getDisplayWidth and getDisplayHeight.
	 */
	int displayX, displayY;
	/**
	 * Holds 1-based page numbers as strings, one per picked photo. Picking on page 2 adds "2",
	 * which later becomes upload key "image2" and photoFiles index 1. Picking the same page twice
	 * adds the number twice, so that file is put again under the same key.
	 */
	List<String> photo_flags = new ArrayList<String>();
	/**
	 * Comes from the "is_add_combo" intent extra; a missing extra means edit mode.
	 */
	boolean is_add_combo = false;
	
	@ActivityArg
	ArrayList<ComboProduct> selectedProducts = new ArrayList<ComboProduct>();
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		is_add_combo = getIntent().getBooleanExtra("is_add_combo", false);
		//初始化三张图片
		photoFiles.add(null);
		photoFiles.add(null);
		photoFiles.add(null);
	}
	
	@Override
	protected void initView() {
		super.initView();
		initPlayView();
		if(is_add_combo){
			getTitlebar().getTv_title().setText(TITLE[0]);
		}else{
			getTitlebar().getTv_title().setText("编辑搭配套餐");
			combo_id = getIntent().getStringExtra("combo_id");
			getComboData(combo_id);
		}
		rlt_add_product.setOnClickListener(this);
		//复选框选中监听
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// 清空价格和商品清单
				edt_combo_price.setText("");
				tv_original_price.setText("");
				selectedProducts.clear();
				llt_products.removeAllViews();
				hasModified = true;
			}
		};
		cbx_take_out.setOnCheckedChangeListener(checkChangeListener);
		cbx_reservation.setOnCheckedChangeListener(checkChangeListener);
		cbx_in_shop.setOnCheckedChangeListener(checkChangeListener);
		//输入框变化监听
		hasModified = false;
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				hasModified = true;
			}			
		};
		edt_combo_name.addTextChangedListener(textWatcher);
		edt_combo_price.addTextChangedListener(textWatcher);
	}
	
	/**
	 * 初始化图片轮播View
	 */
	private void initPlayView() {
		ViewTreeObserver vto = spv_photos.getViewTreeObserver();
		
		// onGlobalLayout fires on every layout pass; hasMeasured makes the height adjustment
		// happen once. With a width of 1000, integer division gives 1000/3*2 = 666 as the height.
		// The division runs before the multiplication, so the result can fall slightly short of an
		// exact 3:2 ratio.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean hasMeasured = false;
			@Override
			public void onGlobalLayout() {
				if (!hasMeasured) {
					ViewGroup.LayoutParams lp = spv_photos.getLayoutParams();
					displayX = spv_photos.getMeasuredWidth();
					displayY = displayX / aspectX * aspectY;
					lp.height = displayY;
					spv_photos.setLayoutParams(lp);
					hasMeasured = true;
				}
			}
		});
		// Exactly three pages are built, one for each photoFiles slot and each image position 1 to
		// 3.
		ivList_photos = new ArrayList<ImageView>();
		View itemView1 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView photoImage1 = (ImageView) itemView1.findViewById(R.id.iv_photo);
		ivList_photos.add(photoImage1);
		View itemView2 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView photoImage2 = (ImageView) itemView2.findViewById(R.id.iv_photo);
		ivList_photos.add(photoImage2);
		View itemView3 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView photoImage3 = (ImageView) itemView3.findViewById(R.id.iv_photo);
		ivList_photos.add(photoImage3);

		spv_photos.addView(itemView1);
		spv_photos.addView(itemView2);
		spv_photos.addView(itemView3);
		// Tapping any page starts a pick; onPickedPhoto puts the result on currentPageIndex, which
		// the page-change listener keeps current.
		spv_photos.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				pickImage();
			}
		});
		// 初始化页码指示
		piv_index.setPage(currentPageIndex);
		spv_photos.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int page) {
				piv_index.setPage(page);
				currentPageIndex = page;
			}
		});
		spv_photos.setPageLineImage(null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_add_product:
			// At least one type is required because the product query is filtered by type.
			if(!cbx_take_out.isChecked() && !cbx_reservation.isChecked() && !cbx_in_shop.isChecked()){
				ContentUtils.showMsg(activity, "请选择提供类型");
				break;
			}
			// Builds a comma-separated type list. Take-out plus in-shop gives "0,2". Take-out plus
			// reservation gives "0,1,", and the trailing comma is trimmed to "0,1".
			String type = "";
			if (cbx_take_out.isChecked()) {
				type += "0,";
			}
			if (cbx_reservation.isChecked()) {
				type += "1,";
			}
			if (cbx_in_shop.isChecked()) {
				type += "2";
			}
			if (type.endsWith(",")) {
				type = type.substring(0, type.length() - 1);
			}
			getProductList(type);
			break;
		}
	}
	
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// The same right-hand title button saves in both modes; the choice depends only on
		// is_add_combo.
		if(is_add_combo){ //添加套餐
			addCombo();
		}else{ //编辑套餐
			updateCombo();
		}
	}
	
	/**
	 * 添加套餐
	 */
	private void addCombo() {
		final RequestParams params = new RequestParams();
		String name = edt_combo_name.getText().toString();
		if(TextUtils.isEmpty(name)){
			ContentUtils.showMsg(this, "请输入套餐名称");
			return;
		}
		//选择了两种以上产品
		if(selectedProducts==null || selectedProducts.size()<2){
			ContentUtils.showMsg(this, "请添加2~5种产品");
			return;
		}
		boolean is_takeout = cbx_take_out.isChecked();
		boolean is_reservation = cbx_reservation.isChecked();
		boolean is_shopping_offline = cbx_in_shop.isChecked();
		if (!is_takeout && !is_reservation && !is_shopping_offline) {
			ContentUtils.showMsg(this, "请至少选择一种要提供的消费类型");
			return;
		}
		String combo_price = edt_combo_price.getText().toString();
		if(TextUtils.isEmpty(combo_price)){
			ContentUtils.showMsg(this, "请输入套餐价格");
			return;
		}
		// Each product id is added under the same "products" key, so the request carries the key
		// once per product.
		for (ComboProduct product : selectedProducts) {
			params.add("products", product.getId());
		}
		params.put("name", name);
		params.put("is_takeout", is_takeout);
		params.put("is_reservation", is_reservation);
		params.put("is_shopping_offline", is_shopping_offline);
		params.put("combo_price", combo_price);
		
		try {
			// Each flag maps to upload key "image" plus the flag and to photoFiles at flag minus
			// 1. A FileNotFoundException abandons the rest of the loop, but the combo is still
			// posted.
			for (int i = 0; i < photo_flags.size(); i++) {
				String imgPosition = "image" + photo_flags.get(i);
				File f = photoFiles.get(Integer.parseInt(photo_flags.get(i)) - 1);
				if (f != null) {
					params.put(imgPosition, f);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		api.post("/product/combo/add/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			
			@Override
			public void onSuccess(String result) {
				// The caller receives RESULT_OK only after the server accepts the combo.
				ContentUtils.showMsg(activity, "添加套餐成功");
				setResult(RESULT_OK);
				finish();
			}
		}, false, false);
	}
	
	/**
	 * 更新套餐
	 */
	private void updateCombo() {
		
		// When nothing has changed, the screen just closes without sending a request.
		if(!hasModified()){
			finish();
			return;
		}
		
		final RequestParams params = new RequestParams();
		String name = edt_combo_name.getText().toString();
		if(TextUtils.isEmpty(name)){
			ContentUtils.showMsg(this, "请输入套餐名称");
			return;
		}
		//选择了两种以上产品
		if(selectedProducts==null || selectedProducts.size()<2){
			ContentUtils.showMsg(this, "请添加2~5种产品");
			return;
		}
		boolean is_takeout = cbx_take_out.isChecked();
		boolean is_reservation = cbx_reservation.isChecked();
		boolean is_shopping_offline = cbx_in_shop.isChecked();
		if (!is_takeout && !is_reservation && !is_shopping_offline) {
			ContentUtils.showMsg(this, "请至少选择一种要提供的消费类型");
			return;
		}
		String combo_price = edt_combo_price.getText().toString();
		if(TextUtils.isEmpty(combo_price)){
			ContentUtils.showMsg(this, "请输入套餐价格");
			return;
		}
		// The original price is summed as a float from the selected products' prices.
		float originalPrice = 0;
		for (ComboProduct product : selectedProducts) {
			params.add("products", product.getId());
			originalPrice += product.getPrice();
		}
		// Text that is not a number, such as a lone ".", counts as no price.
		float comboPrice;
		try {
			comboPrice = Float.valueOf(combo_price);
		} catch (NumberFormatException e) {
			ContentUtils.showMsg(this, "请输入套餐价格");
			return;
		}
		// Only the edit path compares prices; addCombo() never checks the price against the
		// product sum. An equal price passes, so the toast's "less than" is not enforced strictly.
		if(originalPrice<comboPrice){
			ContentUtils.showMsg(this, "套餐价格应小于原价");
			return;
		}
		params.put("id", combo_id);
		params.put("name", name);
		params.put("is_takeout", is_takeout);
		params.put("is_reservation", is_reservation);
		params.put("is_shopping_offline", is_shopping_offline);
		params.put("combo_price", combo_price);
		try {
			for (int i = 0; i < photo_flags.size(); i++) {
				String imgPosition = "image" + photo_flags.get(i);
				File f = photoFiles.get(Integer.parseInt(photo_flags.get(i)) - 1);
				if (f != null) {
					params.put(imgPosition, f);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		api.post("/product/combo/update/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			
			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "编辑套餐成功");
				setResult(RESULT_OK);
				finish();
			}
		}, false, false);
	}
	
	/**
	 * 获取产品列表
	 */
	private void getProductList(String type){
		RequestParams params = new RequestParams();
		params.add("type", type);
		api.get("/product/product/get/", params, new MezoneResponseHandler<ArrayList<ComboProducts>>(activity) {
			
			@Override
			public void onSuccess(ArrayList<ComboProducts> result) {
				if(result != null){
					// 判断产品数量
					int productCount = 0;
					for (int i = 0; i < result.size(); i++) {
						productCount += result.get(i).getItems().size();
					}
					// Products are counted across every returned group. A total of exactly 1 gets
					// the "fewer than 2" message, and 0 gets the "no such business" message;
					// neither case opens the picker.
					if (productCount < 2 && productCount>=1) {
						ContentUtils.showMsg(activity, "您所提供套餐类型的产品少于2种");
						return;
					}
					if(productCount<1){
						ContentUtils.showMsg(activity, "您的店铺还没有此类型的经营项目");
						return;
					}
					// The fetched groups are stored in the products field before
					// AddProductActivity starts.
					products = result;
					Intent intent = new Intent(activity, AddProductActivity.class);
					startActivityForResult(intent, CODE_COMBO_PRODUCT);
				}
			}
		},false,false);
	}
	
	/**
	 * 获取单个套餐信息
	 * @param comboId
	 */
	private void getComboData(String comboId){
		RequestParams params = new RequestParams();
		params.add("id", comboId);
		api.get("/product/combo/detail/", params, new MezoneResponseHandler<ComboDetail>(activity) {
			
			@Override
			public void onSuccess(ComboDetail result) {
				if(result!=null){
					edt_combo_name.setText(result.getName());
					cbx_take_out.setChecked(result.isIs_takeout());
					cbx_reservation.setChecked(result.isIs_reservation());
					cbx_in_shop.setChecked(result.isIs_shopping_offline());
					edt_combo_price.setText(result.getCombo_price()+"");
					tv_original_price.setText(result.getOriginal_price());
					// 一张一张加载图片
					ArrayList<ProductImage> images = result.getImages();
					// Each image's position is 1-based and picks ivList_photos at position minus
					// 1.
					Collections.sort(images);
					for (int i = 0, size = images.size(); i < size; i++) {
						int position = images.get(i).getPosition();
						ImageView iv = ivList_photos.get(position - 1);
						ProductImage pi = images.get(i);
						imageDownloader.display(iv, pi.getImage());
					}
					ArrayList<ComboProduct> products = result.getProducts();
					// Each row's delete button captures its own view and product, so it removes
					// exactly that row, then recomputes the original price.
					for (final ComboProduct product : products) {
						final LinearLayout lltProduct = (LinearLayout) View.inflate(activity, R.layout.item_combo_product, null);
						TextView tvName = (TextView) lltProduct.findViewById(R.id.tv_product_name);
						TextView tvPrice = (TextView) lltProduct.findViewById(R.id.tv_product_price);
						ImageView imgDelete = (ImageView) lltProduct.findViewById(R.id.img_delete_product);
						
						tvName.setText(product.getName());
						tvPrice.setText(product.getPrice() + "元/"+product.getUnit());
						llt_products.addView(lltProduct);
						selectedProducts.add(product);
						
						// 删除产品
						imgDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								llt_products.removeView(lltProduct);
								selectedProducts.remove(product);
								updateOriginalPrice();
								hasModified = true;
							}
						});
					}
					// The setText and setChecked calls above fire the listeners and set
					// hasModified. It is reset here so that a freshly loaded combo counts as
					// unchanged.
					hasModified = false;
				}
			}
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}
		},false,false);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode==CODE_COMBO_PRODUCT) {
			// The product rows are rebuilt from scratch from selectedProducts, and the original
			// price is recomputed along the way. These rows show the price without the "元" suffix
			// used in getComboData.
			llt_products.removeAllViews();
			float originalPrice = 0;
			for (final ComboProduct product : selectedProducts) {
				final LinearLayout lltProduct = (LinearLayout) View.inflate(activity, R.layout.item_combo_product, null);
				TextView tvName = (TextView) lltProduct.findViewById(R.id.tv_product_name);
				TextView tvPrice = (TextView) lltProduct.findViewById(R.id.tv_product_price);
				ImageView imgDelete = (ImageView) lltProduct.findViewById(R.id.img_delete_product);
				
				tvName.setText(product.getName());
				double price = product.getPrice();
				tvPrice.setText(price + "/"+product.getUnit());
				llt_products.addView(lltProduct);
				
				originalPrice += price;
				
				imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						llt_products.removeView(lltProduct);
						selectedProducts.remove(product);
						updateOriginalPrice();
						hasModified = true;
					}
				});
			}
			// Returning from the picker with RESULT_OK always counts as a change, even when the
			// same products were chosen again.
			hasModified = true;
			tv_original_price.setText(originalPrice+"");
		}
	}
	
	/**
	 * 刷新原价
	 */
	private void updateOriginalPrice(){
		// Recomputes the sum from what remains in selectedProducts; with an empty list it shows
		// 0.0.
		if(selectedProducts!=null){
			float originalPrice = 0;
			for (ComboProduct product : selectedProducts) {
				originalPrice = (float) (originalPrice+ product.getPrice());
			}
			tv_original_price.setText(originalPrice+"");
		}
	}
	
	
	@Override
	public void onPickedPhoto(File file, Bitmap bm) {
		// The photo goes to the page currently showing. Its 1-based number is recorded in
		// photo_flags, and the file fills the matching photoFiles slot for upload.
		ImageView iv = ivList_photos.get(currentPageIndex);
		iv.setImageBitmap(bm);
		photo_flags.add((currentPageIndex + 1) + "");
		photoFiles.set(currentPageIndex, file);
		hasModified = true;
	}

	@Override
	public int getDisplayWidth() {
		return displayX;
	}

	@Override
	public int getDisplayHeight() {
		return displayY;
	}
	
}
