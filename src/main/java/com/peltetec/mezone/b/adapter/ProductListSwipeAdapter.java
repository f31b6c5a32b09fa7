/*
 * Binds product categories from the list passed to the constructor. The adapter keeps that
 * reference and reads it through getData. Each row uses the item_producttype layout, with its
 * price view hidden and its edit icon shown. The edit and delete buttons report the position
 * captured at bind time to the listener.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ProductType;

import java.util.ArrayList;

/**
 * Product categories by name; swiping a row shows its edit and delete buttons, which go to the
 * OnProductTypeEditListener with the row's position.
 */
public class ProductListSwipeAdapter extends ListSwipeAdapter<ProductType> {
	private ArrayList<ProductType> types;
	private OnProductTypeEditListener listener;

	public interface OnProductTypeEditListener {
		void onEditClick(int position);

		void onDeleteClick(int position);
	}

	/**
	 * The list is kept by reference, not copied. Changes to it show only after
	 * notifyDataSetChanged.
	 */
	public ProductListSwipeAdapter(ArrayList<ProductType> types, Context context, OnProductTypeEditListener listener) {
		super(context, R.layout.item_producttype);
		this.types = types;
		this.listener = listener;
	}

	@Override
	public ArrayList<ProductType> getData() {
		return types;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		View ivEdit = AbViewHolder.get(convertView, R.id.iv_edit);
		View ivDelete = AbViewHolder.get(convertView, R.id.iv_delete);
		tvName.setText(getItem(position).getName());
		// The shared row layout also has a price view. It is hidden here on every bind, so
		// recycled rows never show it.
		AbViewHolder.get(convertView, R.id.tv_price).setVisibility(View.GONE);
		ivEdit.setVisibility(View.VISIBLE);
		ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, both buttons do nothing when tapped.
				if (listener != null) {
					listener.onEditClick(position);
				}
			}
		});
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteClick(position);
				}
			}
		});
	}
}
