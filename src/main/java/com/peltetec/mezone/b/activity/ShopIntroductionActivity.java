/*
 * Lets a shop edit its slogan, detailed description, average spend and up to three photos, then
 * posts them to the server. initData creates three empty photo slots and a watcher that marks
 * hasModified on typing. initView builds a three-page photo carousel and fills the fields from
 * shopInfo with edit tracking switched off. Tapping a carousel page opens the image picker, and
 * onPickedPhoto stores the chosen file in the slot of the current page. The title's right button
 * validates the fields and sends them together with any picked photos, then finishes with
 * RESULT_OK on success.
 */
package com.peltetec.mezone.b.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PageIndexView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @Description: 店铺介绍
 */
@EActivity(R.layout.act_shop_introduction)
public class ShopIntroductionActivity extends BasePickPhotoActivity {

	static final String[] TITLE = { "店铺介绍", "保存" };
	@ActivityArg
	ShopInfo shopInfo;
	
	@AbIocView
	TextView tv_shop_name;
	@AbIocView
	EditText edt_short_intro, edt_shop_detail, edt_avg_consumption;
	
	TextWatcher textChangeListener;
	/**
	 * Gates the text watcher so that text set by code is not counted as a user change.
	 */
	boolean isOnEdit = true;

	
	// playview
	int displayX, displayY;
	@AbIocView
	AbSlidingPlayView spv_photos;
	@AbIocView
	PageIndexView piv_index;
	ArrayList<ImageView> ivList_photos;
	
	int currentPageIndex;


	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// One null slot per carousel page; onPickedPhoto uses set(index), which needs these slots
		// to exist, and updateShopIntroduction reads slots 0 to 2.
		photoFiles.add(null);
		photoFiles.add(null);
		photoFiles.add(null);
		
		textChangeListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(isOnEdit){
					hasModified = true;
				}
			}
		};
		edt_avg_consumption.addTextChangedListener(textChangeListener);
		edt_shop_detail.addTextChangedListener(textChangeListener);
		edt_short_intro.addTextChangedListener(textChangeListener);
		// Asking the parent not to intercept touches lets the multi-line detail field scroll on
		// its own inside a scrolling container; returning false keeps the EditText's normal touch
		// handling.
		edt_shop_detail.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		initPlayView();
		
		updateWidgets();
	}
	
	void updateWidgets() {
		isOnEdit = false;
		if (shopInfo != null) {
			tv_shop_name.setText(shopInfo.getName());
			// Appending an empty string turns the average-spend value into text for the field.
			edt_avg_consumption.setText(shopInfo.getAvg_spend()+"");
			edt_shop_detail.setText(shopInfo.getDetails());
			edt_short_intro.setText(shopInfo.getSlogan());
			ArrayList<ShopInfo.PositionImage> images = shopInfo.getImages();
			if (images != null) {
				int size = images.size();
				// Server image i is shown in carousel page i, in list order.
				for (int i = 0; i < size; i++) {
					ImageView iv = ivList_photos.get(i);
					String imgUrl = images.get(i).getImage();
					imageDownloader.display(iv, imgUrl);
				}
			}
		}
		isOnEdit = true;
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		updateShopIntroduction();
	}

	private void updateShopIntroduction() {
		RequestParams params = new RequestParams();
		String slogan = edt_short_intro.getText().toString();
		String details = edt_shop_detail.getText().toString();
		// 验证数据
		if (TextUtils.isEmpty(slogan)) {
			ContentUtils.showMsg(activity, "请输入一句话简介");
		} else if(AbStrUtil.strLength(slogan)>24){
			ContentUtils.showMsg(activity, "一句话简介过长");
		} else if (TextUtils.isEmpty(details)) {
			ContentUtils.showMsg(activity, "请输入店铺详细介绍");
		} else {
			params.add("slogan", slogan);
			params.add("avg_spend", edt_avg_consumption.getText().toString());
			params.add("details", details);
			// Only slots with a picked file are attached, as image1 to image3 for slots 0 to 2. If
			// a file cannot be opened, the error is logged and the request still goes out with
			// whatever was attached before it.
			try {
				File f = photoFiles.get(0);
				if(f!=null) params.put("image1", f);
				f = photoFiles.get(1);
				if(f!=null) params.put("image2", f);
				f = photoFiles.get(2);
				if(f!=null) params.put("image3", f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			api.post("/business/business/businessintro/change/", params, new MezoneResponseHandler<String>(activity) {
						@Override
						public void onStart() {
							super.onStart();
							showProgress();
						}
						@Override
						public void onSuccess(String result) {
							ContentUtils.showMsg(activity, "保存成功");
							// Clearing hasModified before finish marks the saved state as
							// unchanged.
							hasModified = false;
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailure(String error) {
							super.onFailure(error);
						}
					}, false, false);
		}
	}
	
	//playview 方法定义
	final static int aspectX = 3;		// X方向缩放比例
	final static int aspectY = 2;		// Y方向方向缩放比例
	final static int outputX = 600;		// 输出图像宽度
	final static int outputY = 400;		// 输出图像高度
	/**
	 * Makes the carousel height follow a 3:2 width-to-height ratio. It then builds three photo
	 * pages whose order matches the photoFiles slots.
	 */
	private void initPlayView(){
		//动态设置图片轮播的高度
		ViewTreeObserver vto = spv_photos.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// One-shot flag: setLayoutParams triggers another layout pass, and without the
				// flag the height would be reset on every pass.
				boolean isModefied = false;
				@Override
				public void onGlobalLayout() {
					if(!isModefied){
						ViewGroup.LayoutParams lp = spv_photos.getLayoutParams();
						displayX = spv_photos.getMeasuredWidth();
						// Division happens first, so a width of 1000 gives 333 * 2 = 666, and a
						// width of 900 gives 600.
						displayY = (displayX/aspectX)*aspectY;
						lp.height = displayY;
						spv_photos.setLayoutParams(lp);
						isModefied = true;
					}
				}
		   });
		
		ivList_photos = new ArrayList<ImageView>();
		// The ImageViews are kept in page order so that a page position indexes both ivList_photos
		// and photoFiles.
		View v1 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv1 = (ImageView) v1.findViewById(R.id.iv_photo);
		ivList_photos.add(iv1);
		
		View v2 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv2 = (ImageView) v2.findViewById(R.id.iv_photo);
		ivList_photos.add(iv2);
		
		View v3 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv3 = (ImageView) v3.findViewById(R.id.iv_photo);
		ivList_photos.add(iv3);

		//图片轮播设置
		spv_photos.addView(v1);
		spv_photos.addView(v2);
		spv_photos.addView(v3);
		spv_photos.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				pickImage();
			}
		});
		// currentPageIndex starts at 0 and is kept in step with paging, and onPickedPhoto relies
		// on it.
		piv_index.setPage(0);
		spv_photos.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int position) {
				piv_index.setPage(position);
				currentPageIndex = position;
			}
		});
		
		spv_photos.setPageLineImage(null,null);
	}
	

	@Override
	public void onPickedPhoto(File file, Bitmap bm) {
		// The picked photo replaces whichever page is showing, both on screen and in its upload
		// slot.
		ImageView iv = ivList_photos.get(currentPageIndex);
		iv.setImageBitmap(bm);
		
		photoFiles.set(currentPageIndex, file);
		hasModified = true;
	}

	/**
	 * These stay 0 until the first layout pass measures the carousel.
	 */
	@Override
	public int getDisplayWidth() {
		return displayX;
	}

	@Override
	public int getDisplayHeight() {
		return displayY;
	}
}
