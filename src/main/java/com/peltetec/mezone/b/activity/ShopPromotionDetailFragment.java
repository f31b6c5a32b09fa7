/*
 * Shows one promotion coupon's name, expiry date and description, using the coupon given to the
 * constructor. The name is written both to the title and to the detail field. If no coupon was
 * supplied, the screen closes during view setup instead of filling its fields.
 */
package com.peltetec.mezone.b.activity;

import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopPromotion;
import com.pm.librarypm.annotations.EActivity;

/**
 * @Description: 营销推广／优惠券详细
 */
@EActivity(R.layout.fm_shoppromotiondetail)
public class ShopPromotionDetailFragment extends Mezone3BaseFragment {

	ShopPromotion coupon;
	
	@AbIocView
	TextView tv_name, tv_validtime, tv_detail, tv_description;
	
	
	protected int DEFAULT_IMG_ASPECT_X = 3;
	protected int DEFAULT_IMG_ASPECT_Y = 2;

	public ShopPromotionDetailFragment(ShopPromotion coupon) {
		super();
		this.coupon = coupon;
	}

	@Override
	protected void initView() {
		super.initView();
		updateWidgets();
	}

	private void updateWidgets() {
		// A null coupon closes the screen before any field is touched.
		if (coupon == null) {
			finish();
			return;
		}
		tv_name.setText(coupon.getName());
		tv_validtime.setText("至  " + coupon.getValid_to());
		tv_detail.setText(coupon.getName());
		tv_description.setText(coupon.getDescription());
	}

}
