// Stand-in for the custom.vg.list library's CustomListView: lays its adapter's item views out left
// to right in rows that wrap at the view's width, with the divider width between items and the
// divider height between rows, and reports item taps.
package com.custom.vg.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomListView extends ViewGroup {

	private CustomAdapter adapter;
	private OnItemClickListener itemClickListener;
	private int dividerWidth;
	private int dividerHeight;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Pixels between two rows. */
	public void setDividerHeight(int height) {
		this.dividerHeight = height;
		requestLayout();
	}

	/** Pixels between two items of a row. */
	public void setDividerWidth(int width) {
		this.dividerWidth = width;
		requestLayout();
	}

	public void setAdapter(CustomAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.detach(this);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.attach(this);
		}
		rebuild();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Makes the item views again from the adapter, reusing the old ones as convert views. */
	void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			View convertView = i < old.size() ? old.get(i) : null;
			View item = adapter.getView(i, convertView, this);
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		boolean rowStarted = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			if (rowStarted && x + dividerWidth + w > maxWidth) {
				height += rowHeight + dividerHeight;
				x = 0;
				rowHeight = 0;
				rowStarted = false;
			}
			x += (rowStarted ? dividerWidth : 0) + w;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			widest = Math.max(widest, x);
			rowStarted = true;
		}
		height += rowHeight;
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		boolean rowStarted = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (rowStarted && x + dividerWidth + w > maxRight) {
				y += rowHeight + dividerHeight;
				x = getPaddingLeft();
				rowHeight = 0;
				rowStarted = false;
			}
			if (rowStarted) {
				x += dividerWidth;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
			rowStarted = true;
		}
	}
}
