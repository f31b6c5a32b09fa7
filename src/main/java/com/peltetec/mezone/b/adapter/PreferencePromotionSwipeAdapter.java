/*
 * Binds promotion rows. The name and validity range are set directly, the kind labels come from
 * typeNames, and the state label and button text come from PreferenceStates.showState. The swipe
 * button hands only the row position to onItemShop, so the subclass must look up the promotion
 * itself.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferencePromotion;

import java.util.List;

/**
 * Promotion rows: name, kinds, validity and state, with the same state-driven swipe button as the
 * coupon rows; the button calls onItemShop with the row's position.
 */
public abstract class PreferencePromotionSwipeAdapter extends ListSwipeAdapter<PreferencePromotion> {

	public PreferencePromotionSwipeAdapter(Context context) {
		super(context, R.layout.item_preferenceactivity);
	}

	/**
	 * Only the position is passed here, so the status that decided the button's action has to be
	 * read again from the item at that position.
	 */
	public abstract void onItemShop(int position);

	@Override
	public void fillValues(final int position, View convertView) {
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvType = (TextView) AbViewHolder.get(convertView, R.id.tv_type);
		TextView tvUsefultime = (TextView) AbViewHolder.get(convertView, R.id.tv_usefultime);
		TextView tvUsestate = (TextView) AbViewHolder.get(convertView, R.id.tv_usestate);
		TextView tvStop = (TextView) AbViewHolder.get(convertView, R.id.tv_stop);

		PreferencePromotion item = getItem(position);
		tvName.setText(item.getName());
		tvType.setText(typeNames(item.getType()));
		tvUsefultime.setText("有效期：" + item.getValid_from() + " 至 " + item.getValid_to());
		PreferenceStates.showState(tvUsestate, tvStop, item.getStatus());
		tvStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemShop(position);
			}
		});
	}

	/** The kinds of a promotion, e.g. [P, C] gives "店铺促销 收藏有礼". */
	private static String typeNames(List<String> types) {
		StringBuilder sb = new StringBuilder();
		// A null kind list gives an empty string, which leaves the kind label blank.
		if (types != null) {
			for (String t : types) {
				String name;
				if ("P".equals(t)) {
					name = "店铺促销";
				} else if ("D".equals(t)) {
					name = "再约优惠";
				} else if ("C".equals(t)) {
					name = "收藏有礼";
				} else if ("R".equals(t)) {
					name = "联营优惠";
				} else {
					// An unknown kind is skipped and adds no separator. For example, [P, X, R]
					// gives "店铺促销 联营优惠".
					continue;
				}
				// A space goes only between names, so the result never starts or ends with one.
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}
}
