package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CouponHistory;

import java.util.List;

/**
 * Coupon-use history: who used which coupon and when, with the customer's picture. The rows have
 * no swipe actions.
 */
public abstract class PreferenceHistorySwipeAdapter extends BaseSwipeAdapter {
	private LayoutInflater mInflater;

	public PreferenceHistorySwipeAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public abstract List<? extends CouponHistory> getData();

	public abstract void displayImageView(ImageView iv, String url);

	@Override
	public int getCount() {
		return getData() == null ? 0 : getData().size();
	}

	@Override
	public CouponHistory getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// The row's SwipeLayout holds only the surface, so it does not swipe.
		return mInflater.inflate(R.layout.item_preferencehistory, parent, false);
	}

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
