/*
 * Binds each CustomCollector row of ListSwipeAdapter. Loading the avatar and the unlock action are
 * left to the abstract methods of the screen that uses the adapter. fillValues runs for new and
 * recycled rows, so the unlock listener is set again on each bind.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCollector;

/**
 * Customers who like the shop or want to buy: picture, name and phone. Swiping a row shows its
 * unlock button, which calls onItemUnlock.
 */
public abstract class CustomCollectorSwipeAdapter extends ListSwipeAdapter<CustomCollector> {

	public CustomCollectorSwipeAdapter(Context context) {
		super(context, R.layout.item_customcollector);
	}

	/**
	 * The adapter does not load images itself. It passes the item's avatar value to this method
	 * unchanged.
	 */
	public abstract void displayImageView(ImageView iv, String url);

	public abstract void onItemUnlock(int position);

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
		// A new listener on each bind captures the position the row shows now.
		ivUnlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemUnlock(position);
			}
		});
	}
}
