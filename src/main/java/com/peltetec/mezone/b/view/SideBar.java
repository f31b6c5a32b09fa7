package com.peltetec.mezone.b.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a list: "#" (hot cities) and A to Z from top to bottom. Touching a
 * letter writes it into the label TextView, shows the label while the finger is down, and moves
 * the list to the first entry of that letter, as the list adapter's SectionIndexer finds it.
 */
public class SideBar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView list;
	private TextView mDialogText;
	private int touchedIndex = -1;
	private Paint paint;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF6BB4FF);
	}

	/**
	 * The list to move; for an ExpandableListView the sections are group positions.
	 */
	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView textView) {
		this.mDialogText = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
			}
			if (index != touchedIndex) {
				touchedIndex = index;
				onLetterTouched(LETTERS[index]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			break;
		}
		invalidate();
		return true;
	}

	private void onLetterTouched(char letter) {
		if (mDialogText != null) {
			mDialogText.setText(String.valueOf(letter));
		}
		if (list == null) {
			return;
		}
		if (list instanceof ExpandableListView) {
			ExpandableListView elv = (ExpandableListView) list;
			ExpandableListAdapter adapter = elv.getExpandableListAdapter();
			if (adapter instanceof SectionIndexer) {
				int group = ((SectionIndexer) adapter).getPositionForSection(letter);
				if (group >= 0) {
					elv.setSelectedGroup(group);
				}
			}
		} else {
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(letter);
				if (position >= 0) {
					list.setSelection(position + list.getHeaderViewsCount());
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setFakeBoldText(i == touchedIndex);
			float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(String.valueOf(LETTERS[i]), x, y, paint);
		}
	}
}
