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
import com.peltetec.mezone.b.bean.CustomCollector;

import java.util.List;

/**
 * Customers who like the shop or want to buy: picture, name and phone. Swiping a row shows its
 * unlock button, which calls onItemUnlock.
 */
public abstract class CustomCollectorSwipeAdapter extends BaseSwipeAdapter {
	private LayoutInflater mInflater;

	public CustomCollectorSwipeAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public abstract List<? extends CustomCollector> getData();

	public abstract void displayImageView(ImageView iv, String url);

	public abstract void onItemUnlock(int position);

	@Override
	public int getCount() {
		return getData() == null ? 0 : getData().size();
	}

	@Override
	public CustomCollector getItem(int position) {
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
		return mInflater.inflate(R.layout.item_customcollector, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		ImageView ivHead = (ImageView) AbViewHolder.get(convertView, R.id.iv_head);
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvPhone = (TextView) AbViewHolder.get(convertView, R.id.tv_phone);
		View ivUnlock = AbViewHolder.get(convertView, R.id.iv_unlock);

		CustomCollector item = getItem(position);
		displayImageView(ivHead, item.getAvatar());
		tvName.setText(item.getName());
		tvPhone.setText(item.getPhone());
		ivUnlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemUnlock(position);
			}
		});
	}
}
