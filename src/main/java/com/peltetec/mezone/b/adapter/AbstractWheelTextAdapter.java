package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows each item as a line of text; subclasses give the text of each index.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/**
	 * Opaque (alpha FF) dark grey in ARGB.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF303030;
	/**
	 * In sp units; configureTextView applies it with COMPLEX_UNIT_SP.
	 */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context mContext;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * The text shown for the item at index, or null when index is outside the items.
	 */
	public abstract CharSequence getItemText(int index);

	/**
	 * New colour and size apply only to items drawn afterwards, because configureTextView reads
	 * them at that point.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..count-1 gives null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused only if it is a TextView; anything else is replaced.
		TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
		CharSequence text = getItemText(index);
		// Null text is shown as empty, so a reused view never keeps an earlier item's text.
		view.setText(text == null ? "" : text);
		// Styling runs on every fill, so a reused view drops any marking a subclass gave its
		// earlier item.
		configureTextView(view, index);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
		view.setText("");
		return view;
	}

	/**
	 * Styles one item's text; subclasses may mark some items.
	 */
	protected void configureTextView(TextView view, int index) {
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	private TextView createTextView() {
		TextView view = new TextView(mContext);
		// A reused item is set a new text after its first layout, which reads its LayoutParams.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		// 8 dp in pixels, e.g. 8 × 2.0 density = 16 px on every side.
		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created only when the first observer registers.
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * Tells the wheels showing this adapter that its items changed.
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			// Iterates over a copy, so an observer may unregister from inside onChanged.
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
				observer.onChanged();
			}
		}
	}
}
