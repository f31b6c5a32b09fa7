package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Pingjia;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Review rows. A replied review shows the reply; an unreplied one has a box to type a reply and a
 * submit button, which stores the typed text in the review (setBcomment_content) and then calls
 * onItemSubmit with the button.
 */
public abstract class PingjiaguanliAdapter extends SimpleListAdapter2<Pingjia> {
	/** Text typed into the reply boxes, per review, so it survives row reuse. */
	private Map<Pingjia, String> drafts = new IdentityHashMap<Pingjia, String>();

	public PingjiaguanliAdapter(Context context) {
		super(context);
	}

	public abstract void onItemSubmit(int position, Pingjia item, View submitView);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// An existing row view is reused; a layout is inflated only when there is none.
			convertView = mInflater.inflate(R.layout.item_pingjiaguanli, parent, false);
		}
		final Pingjia item = getItem(position);
		TextView tvName = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
		TextView tvTime = (TextView) AbViewHolder.get(convertView, R.id.tv_time);
		TextView tvContent = (TextView) AbViewHolder.get(convertView, R.id.tv_content);
		TextView tvReply = (TextView) AbViewHolder.get(convertView, R.id.tv_reply);
		View lltReply = AbViewHolder.get(convertView, R.id.llt_reply);
		final EditText etReply = (EditText) AbViewHolder.get(convertView, R.id.et_reply);
		final TextView tvSubmit = (TextView) AbViewHolder.get(convertView, R.id.tv_submit);

		tvName.setText(item.getNickname());
		tvTime.setText(item.getCreate_time());
		tvContent.setText(item.getContent());
		// Both branches set both visibilities, because a reused row may come from the other kind
		// of review.
		if (item.isReplied()) {
			tvReply.setVisibility(View.VISIBLE);
			tvReply.setText("回复：" + item.getBcomment_content());
			lltReply.setVisibility(View.GONE);
		} else {
			tvReply.setVisibility(View.GONE);
			lltReply.setVisibility(View.VISIBLE);
			// The watcher of the row's previous review goes before the text is replaced.
			TextWatcher old = (TextWatcher) etReply.getTag();
			if (old != null) {
				etReply.removeTextChangedListener(old);
			}
			// Drafts are keyed by object identity, so a reload with new Pingjia objects starts
			// with empty boxes.
			String draft = drafts.get(item);
			// No watcher is attached at this point, so this setText stores no draft.
			etReply.setText(draft == null ? "" : draft);
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit replaces the draft; a cleared box stores "" rather than removing
					// the entry.
					drafts.put(item, s.toString());
				}
			};
			etReply.addTextChangedListener(watcher);
			// The tag holds the watcher so the next bind of this view can remove it.
			etReply.setTag(watcher);
			tvSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed text is written into the review before onItemSubmit runs; the
					// draft keeps the untrimmed text.
					item.setBcomment_content(etReply.getText().toString().trim());
					onItemSubmit(position, item, tvSubmit);
				}
			});
		}
		return convertView;
	}
}
