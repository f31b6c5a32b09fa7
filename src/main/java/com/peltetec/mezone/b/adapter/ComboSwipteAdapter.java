package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Combo;

import java.util.List;

/**
 * Combo deals by name and price; swiping a row shows its delete button, which calls onItemDelete.
 */
public abstract class ComboSwipteAdapter extends BaseSwipeAdapter {
	private LayoutInflater mInflater;

	public ComboSwipteAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public abstract void onItemDelete(int position);

	public abstract List<? extends Combo> getData();

	@Override
	public int getCount() {
		return getData() == null ? 0 : getData().size();
	}

	@Override
	public Combo getItem(int position) {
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
		return mInflater.inflate(R.layout.item_producttype, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvPrice = (TextView) AbViewHolder.get(convertView, R.id.tv_price);
		View ivEdit = AbViewHolder.get(convertView, R.id.iv_edit);
		View ivDelete = AbViewHolder.get(convertView, R.id.iv_delete);
		Combo item = getItem(position);
		tvName.setText(item.getName());
		tvPrice.setVisibility(View.VISIBLE);
		tvPrice.setText("¥" + item.getCombo_price());
		// Combos are edited on their own screen, reached by tapping the row.
		ivEdit.setVisibility(View.GONE);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemDelete(position);
			}
		});
	}
}
