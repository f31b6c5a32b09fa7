/*
 * Binds coupon-use history rows through the shared swipe base. The subclass supplies the rows
 * through getData and does the image loading in displayImageView. Each bind fills the picture,
 * customer name, coupon name and use time, and sets no click handlers.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CouponHistory;

/**
 * Coupon-use history: who used which coupon and when, with the customer's picture. The rows have
 * no swipe actions.
 */
public abstract class PreferenceHistorySwipeAdapter extends ListSwipeAdapter<CouponHistory> {

	public PreferenceHistorySwipeAdapter(Context context) {
		super(context, R.layout.item_preferencehistory);
	}

	/**
	 * This is called on every bind. For a reused row, the view may still hold the previous row's
	 * picture when the call arrives.
	 */
	public abstract void displayImageView(ImageView iv, String url);

	@Override
	public void fillValues(int position, View convertView) {
		ImageView ivHead = (ImageView) AbViewHolder.get(convertView, R.id.iv_head);
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvCouponname = (TextView) AbViewHolder.get(convertView, R.id.tv_couponname);
		TextView tvTime = (TextView) AbViewHolder.get(convertView, R.id.tv_time);
		CouponHistory item = getItem(position);
		displayImageView(ivHead, item.getAvatar());
		tvName.setText(item.getNickname());
		tvCouponname.setText(item.getName());
		tvTime.setText(item.getUsed_time());
	}
}
