package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Members of a card: picture, name, sex and phone. Swiping a row shows its delete button
 * (onItemLock). In select mode the rows show check boxes instead and do not swipe; checkItem
 * toggles a row and getSelectItems gives the checked members. The base adapter stops the
 * swiping in select mode.
 */
public abstract class MemberSwipeAdapter extends ListSwipeAdapter<CustomCollector> {
	private boolean selectMode = false;
	/** Checked members; a reload brings new ones, which are not checked. */
	private Set<CustomCollector> checked = new HashSet<CustomCollector>();

	public MemberSwipeAdapter(Context context) {
		super(context, R.layout.item_memberlist);
	}

	public abstract void onItemLock(int position);

	public abstract void displayImageView(ImageView iv, String url);

	/**
	 * true turns select mode on: open rows close, rows stop swiping and check boxes show. false
	 * turns it off and forgets the checked rows.
	 */
	@Override
	public void setMode(boolean multiSelect) {
		// This is set before super.setMode, so rows drawn during that call already see the new
		// mode.
		this.selectMode = multiSelect;
		if (!multiSelect) {
			checked.clear();
		}
		super.setMode(multiSelect);
	}

	/** Flips the checked state of the row at position. */
	public void checkItem(int position) {
		// remove returns false when the member was not checked, so one call toggles the row.
		// Membership follows CustomCollector's equals and hashCode.
		if (!checked.remove(getItem(position))) {
			checked.add(getItem(position));
		}
		// The list is redrawn so the row's check box shows the new state.
		notifyDataSetChanged();
	}

	/** The checked members, in list order. */
	public ArrayList<CustomCollector> getSelectItems() {
		ArrayList<CustomCollector> items = new ArrayList<CustomCollector>();
		// Walking the rows rather than the set keeps list order and leaves out checked members no
		// longer in the data.
		for (int i = 0, size = getCount(); i < size; i++) {
			if (checked.contains(getItem(i))) {
				items.add(getItem(i));
			}
		}
		return items;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		CheckBox cbCheck = (CheckBox) AbViewHolder.get(convertView, R.id.cb_check);
		ImageView ivHead = (ImageView) AbViewHolder.get(convertView, R.id.iv_head);
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvSex = (TextView) AbViewHolder.get(convertView, R.id.tv_sex);
		TextView tvPhone = (TextView) AbViewHolder.get(convertView, R.id.tv_phone);
		View btnDelete = AbViewHolder.get(convertView, R.id.btn_delete);

		CustomCollector item = getItem(position);
		cbCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// A reused row must have its check reset on every bind.
		cbCheck.setChecked(checked.contains(item));
		// The row click toggles the check, through checkItem.
		cbCheck.setClickable(false);
		displayImageView(ivHead, item.getAvatar());
		tvName.setText(item.getName());
		// "M" shows 男 and "F" shows 女; any other value, null included, leaves the text blank.
		tvSex.setText("M".equals(item.getSex()) ? "男" : "F".equals(item.getSex()) ? "女" : "");
		tvPhone.setText(item.getPhone());
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind, so a reused row deletes its current
				// position.
				onItemLock(position);
			}
		});
	}
}
