package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Combo;

/**
 * Combo deals by name and price; swiping a row shows its delete button, which calls onItemDelete.
 */
public abstract class ComboSwipteAdapter extends ListSwipeAdapter<Combo> {

	public ComboSwipteAdapter(Context context) {
		// The row layout is shared with product types; that is why the price is made visible here
		// on every fill.
		super(context, R.layout.item_producttype);
	}

	public abstract void onItemDelete(int position);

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
		// The listener is replaced on each fill, so a reused row reports its current position.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemDelete(position);
			}
		});
	}
}
