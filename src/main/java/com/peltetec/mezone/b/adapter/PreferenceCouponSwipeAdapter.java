package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;

/**
 * Coupon rows: name, kind and value, validity and state. Swiping shows one button whose action
 * follows the state: a running coupon (A) can be stopped, a stopped one (B) started again, an
 * ended or unstarted one (C, D) deleted; the button calls onItemShop.
 */
public abstract class PreferenceCouponSwipeAdapter extends ListSwipeAdapter<PreferenceCoupon> {

	public PreferenceCouponSwipeAdapter(Context context) {
		super(context, R.layout.item_preferencecoupon);
	}

	public abstract void onItemShop(int position, PreferenceCoupon c);

	@Override
	public void fillValues(final int position, View convertView) {
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvType = (TextView) AbViewHolder.get(convertView, R.id.tv_type);
		TextView tvUsefultime = (TextView) AbViewHolder.get(convertView, R.id.tv_usefultime);
		TextView tvUsestate = (TextView) AbViewHolder.get(convertView, R.id.tv_usestate);
		TextView tvStop = (TextView) AbViewHolder.get(convertView, R.id.tv_stop);

		// This is final so the click listener sends the review bound at this time.
		final PreferenceCoupon item = getItem(position);
		tvName.setText(item.getName());
		// V is a voucher, E a trial coupon; the name carries the value (amount is the count).
		tvType.setText("V".equals(item.getType()) ? "代金券" : "体验券");
		// A missing date prints as "null" through string concatenation.
		tvUsefultime.setText("有效期：" + item.getValid_from() + " 至 " + item.getValid_to());
		// This sets only the label and the button text; the caller picks the button's action from
		// the item's status.
		PreferenceStates.showState(tvUsestate, tvStop, item.getStatus());
		tvStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is passed with the position, so the caller need not look it up again.
				onItemShop(position, item);
			}
		});
	}
}
