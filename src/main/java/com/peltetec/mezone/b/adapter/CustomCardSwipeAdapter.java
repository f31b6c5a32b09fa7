package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCard;

/**
 * The shop's member cards: picture, name, and whether the card is opened (has a card id).
 * Swiping a row shows its edit button, which calls onItemEdit.
 */
public abstract class CustomCardSwipeAdapter extends ListSwipeAdapter<CustomCard> {

	public CustomCardSwipeAdapter(Context context) {
		super(context, R.layout.item_custommember);
	}

	public abstract void onItemEdit(int position);

	@Override
	public void fillValues(final int position, View convertView) {
		ImageView ivCard = (ImageView) AbViewHolder.get(convertView, R.id.iv_card);
		TextView tvCardName = (TextView) AbViewHolder.get(convertView, R.id.tv_card_name);
		TextView tvStatus = (TextView) AbViewHolder.get(convertView, R.id.tv_status);
		View ivEdit = AbViewHolder.get(convertView, R.id.iv_edit);

		CustomCard item = getItem(position);
		// The same picture per row as the card editor shows.
		if (position == 0) {
			ivCard.setImageResource(R.drawable.vip_card0);
		} else if (position == 1) {
			ivCard.setImageResource(R.drawable.vip_card3);
		} else if (position == 2) {
			ivCard.setImageResource(R.drawable.vip_card2);
		} else {
			ivCard.setImageResource(R.drawable.vip_card1);
		}
		tvCardName.setText(item.getCard_name());
		// A null or empty card id shows the card as not opened.
		tvStatus.setText(TextUtils.isEmpty(item.getCard_id()) ? "未开通" : "已开通");
		// The listener is replaced on each fill, so a reused row reports its current position.
		ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemEdit(position);
			}
		});
	}
}
