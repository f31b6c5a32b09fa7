/*
 * Shows messages in swipe rows. The adapter keeps the list reference it is given and reads it
 * through getData for every count and row, so a list passed to setData is what later binds see.
 * Each bind draws the read-state dot and points the row's delete button at the listener, passing
 * the row's position.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Message;

import java.util.ArrayList;

/**
 * Messages: a dot that is blue while unread and grey once read, the title and the time. Swiping a
 * row shows its delete button, which goes to the ItemDeleteListener.
 */
public class MessageBoxAdapter extends ListSwipeAdapter<Message> {
	private ArrayList<Message> messages;
	private ItemDeleteListener itemDeleteListener;

	public interface ItemDeleteListener {
		void onItemDelete(int position);
	}

	public MessageBoxAdapter(Context context, ArrayList<Message> messages, ItemDeleteListener itemDeleteListener) {
		super(context, R.layout.adapter_msg_box);
		this.messages = messages;
		this.itemDeleteListener = itemDeleteListener;
	}

	/**
	 * This only swaps the reference. The rows redraw only after notifyDataSetChanged, which this
	 * method does not call.
	 */
	public void setData(ArrayList<Message> messages) {
		this.messages = messages;
	}

	@Override
	public ArrayList<Message> getData() {
		return messages;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		ImageView imgReadState = (ImageView) AbViewHolder.get(convertView, R.id.img_read_state);
		TextView tvMsgTitle = (TextView) AbViewHolder.get(convertView, R.id.tv_msg_title);
		TextView tvMsgTime = (TextView) AbViewHolder.get(convertView, R.id.tv_msg_time);
		View btnDelete = AbViewHolder.get(convertView, R.id.btn_delete);

		Message item = getItem(position);
		// A new drawable is made on every bind, so a reused row never keeps a dot whose colour was
		// set for another message.
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(item.isIs_read() ? 0xFFD1D1D1 : 0xFF6BB4FF);
		imgReadState.setImageDrawable(dot);
		tvMsgTitle.setText(item.getName());
		tvMsgTime.setText(item.getTime());
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, the delete button shows but does nothing.
				if (itemDeleteListener != null) {
					itemDeleteListener.onItemDelete(position);
				}
			}
		});
	}
}
