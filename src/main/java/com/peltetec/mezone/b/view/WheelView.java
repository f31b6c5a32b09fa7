/*
 * WheelView asks its adapter for up to seven row views around currentItem. It draws them
 * off-screen, shifted by scrollingOffset and faded with distance from the middle slot. Touch moves
 * and Scroller frames both feed pixel deltas into doScroll. doScroll turns each whole item passed
 * into a new currentItem and keeps the remainder as the offset. When a gesture ends, justify
 * animates the remainder back to 0 and finishScrolling ends the scroll. An adapter change resets
 * the cached row height and clamps currentItem.
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peltetec.mezone.b.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the items of a WheelViewAdapter are drawn one above the other, the current one
 * in the middle between two lines. Dragging or flinging turns the wheel; when it stops, the item
 * nearest the middle becomes current and the changing listeners hear of it.
 */
public class WheelView extends View {
	/** Items shown at once; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Used when item 0 cannot be measured or the adapter is empty; at density 3 this gives 120 px.
	 */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index into the adapter. Whenever the adapter has items, setCurrentItem, clampCurrentItem and
	 * doScroll keep it within 0..count-1.
	 */
	private int currentItem = 0;
	/** Pixels the items are moved from their resting place; positive moves them down. */
	private int scrollingOffset = 0;
	/**
	 * Cached height of one row in px; 0 means getItemHeight measures it again on its next call.
	 */
	private int itemHeight = 0;
	/**
	 * True from startScrolling until finishScrolling; single taps are ignored while it is set.
	 */
	private boolean isScrolling = false;

	/** Parent handed to the adapter when it builds item views; it is never attached. */
	private LinearLayout itemsParent;
	/** Item views reused from one draw to the next, by slot from the top. */
	private View[] slotViews = new View[VISIBLE_ITEMS + 2];

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller Y that animationStep applied; it is reset to 0 before each fling or settle,
	 * since both start the Scroller at 0.
	 */
	private int lastScrollY;
	/**
	 * Finger Y of the last move that was applied; it changes only when a whole pixel was moved, so
	 * small moves add up.
	 */
	private float lastTouchY;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * An adapter change may change row size or count, so the height cache is dropped and
	 * currentItem is pulled back inside a shorter list.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			clampCurrentItem();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFD1D1D1);
		// The line is at least 1 px thick, otherwise one density unit, e.g. 2 px at density 2.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report taps and flings for
				// this gesture.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (isScrolling) {
					return false;
				}
				// The tapped slot, counted from the middle one.
				int shift = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
				// Example: view height 200, item height 40, tap at y 170 gives (170-100)/40 =
				// 1.75, which rounds to 2, so the item two below the current one is clicked.
				int item = currentItem + shift;
				// A tap on an empty slot above the first or below the last item reaches no
				// listener.
				if (viewAdapter != null && item >= 0 && item < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, item);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0, and animationStep measures its deltas from 0.
				lastScrollY = 0;
				int limit = Integer.MAX_VALUE / 2;
				// The range is so wide that the Scroller's own bounds never stop the fling; the
				// wheel's ends are applied by doScroll and animationStep.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -limit, limit);
				startAnimation();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter must stop notifying this view before another adapter replaces it.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = adapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Views built by the previous adapter are not handed to the new one for reuse.
		slotViews = new View[VISIBLE_ITEMS + 2];
		itemHeight = 0;
		clampCurrentItem();
		// Layout is requested again, because the measured size depends on the new adapter's row
		// height and widest item.
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item; an index outside the adapter is brought to its nearest end.
	 * The changing listeners hear of a real change only.
	 */
	public void setCurrentItem(int index) {
		// With no items nothing changes and no listener is called.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Example with 10 items: 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		// Any part-way scroll is dropped so the new item rests exactly in the middle.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** A new or shrunk adapter may leave the current item past its end. */
	private void clampCurrentItem() {
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// With 0 items currentItem stays as it is, because setCurrentItem would return without
		// doing anything.
		if (count > 0 && currentItem > count - 1) {
			setCurrentItem(count - 1);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// The loop runs over a copy, so a listener may add or remove listeners during its call
		// without breaking the iteration.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Only item 0 is measured, unconstrained, and its height is used for every row; the result
	 * stays cached until an adapter change sets it back to 0.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		int h = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, itemsParent);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				h = v.getMeasuredHeight();
			}
		}
		if (h <= 0) {
			h = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		itemHeight = h;
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for five rows plus vertical padding; row height 40 with 10 px top and bottom
		// padding gives 220.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		if (viewAdapter != null) {
			int widest = 0;
			// Every item is built and measured afresh to find the widest, so the cost grows with
			// the item count.
			for (int i = 0, n = viewAdapter.getItemsCount(); i < n; i++) {
				View v = viewAdapter.getItem(i, null, itemsParent);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					widest = Math.max(widest, v.getMeasuredWidth());
				}
			}
			width += widest;
		}
		// resolveSize lets the parent's measure spec cap or fix the wanted size.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Top of the middle slot; a view 200 high with 40 px rows gives 80.
		int centerTop = (getHeight() - h) / 2;
		if (viewAdapter != null && width > 0) {
			int count = viewAdapter.getItemsCount();
			// half is 3, so k runs from -3 to 3: seven slots, one past each edge of the five
			// visible, so a row sliding in during a scroll is drawn. Slot k + 3 indexes slotViews,
			// whose length is 7.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int k = -half; k <= half; k++) {
				int index = currentItem + k;
				if (index < 0 || index >= count) {
					continue;
				}
				int slot = k + half;
				// The slot's view from the last draw is offered for reuse.
				View v = viewAdapter.getItem(index, slotViews[slot], itemsParent);
				if (v == null) {
					continue;
				}
				slotViews[slot] = v;
				// Row views are never attached, so each is measured and laid out at the exact row
				// size here before it is drawn.
				v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				v.layout(0, 0, width, h);
				// Example: k 1, centerTop 80, h 40 and offset -15 put the row at 105.
				int top = centerTop + k * h + scrollingOffset;
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				// Items away from the middle fade out.
				float distance = Math.abs((float) (top - centerTop)) / h;
				// Opacity falls by 30% per row of distance, down to a floor of 25%: distance 0
				// gives 255, 1 gives 178, 2.5 or more gives 63.
				int alpha = (int) (255 * Math.max(0.25f, 1f - distance * 0.3f));
				// The off-screen layer applies the alpha to the whole row view at once.
				int layer = canvas.saveLayerAlpha(0, 0, width, h, alpha);
				v.draw(canvas);
				canvas.restoreToCount(layer);
				canvas.restore();
			}
		}
		// The two lines mark the top and bottom of the middle slot across the full width, padding
		// included.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or has no adapter, so views beneath
		// never get them.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A new touch stops a running fling or settle where it is.
			scroller.forceFinished(true);
			if (getParent() != null) {
				// Stops a parent such as a scrolling container from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				lastTouchY = event.getY();
			}
			break;
		}
		// The detector sees every event after the wheel's own handling. A fling starts the
		// Scroller here, so the check below finds it unfinished and does not settle.
		gestureDetector.onTouchEvent(event);
		// Without a fling under way the wheel settles at once.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			// Scroll listeners hear of a start once per scroll, however many moves follow.
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items by delta pixels; each full item height passed makes the next item current.
	 * The wheel does not move past its first or last item.
	 */
	private void doScroll(int delta) {
		// Worked example: h 40, current 5, count 10, offset 0, delta +55. The offset becomes 55,
		// moved is round(1.375) = 1, pos is 4 and rest is 15, so item 4 is current with 15 px left
		// over.
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Positive offsets move the rows down, which brings earlier items to the middle, hence the
		// subtraction.
		int moved = Math.round((float) scrollingOffset / h);
		int pos = currentItem - moved;
		// At the ends, moved is cut to the items that really exist. Example: at current 0, delta
		// +30 gives moved 1 and pos -1, so moved becomes 0 and pos 0.
		if (pos < 0) {
			moved = currentItem;
			pos = 0;
		} else if (pos > count - 1) {
			moved = currentItem - (count - 1);
			pos = count - 1;
		}
		int rest = scrollingOffset - moved * h;
		// Leftover offset pointing past the first or last item is dropped, so the wheel cannot be
		// pulled beyond its ends.
		if ((pos == 0 && rest > 0) || (pos == count - 1 && rest < 0)) {
			rest = 0;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = rest;
		invalidate();
	}

	/** Settles the item nearest the middle exactly into it. */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// The Scroller runs from 0 to -offset over 200 ms. animationStep feeds its steps to
			// doScroll as -delta, which brings the offset back to 0; an offset of 15 is undone by
			// a total of -15.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			startAnimation();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		// The view is redrawn even when no scroll was in progress.
		invalidate();
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			// One frame: the Scroller's change since the last frame is applied, and a rise in its
			// Y moves the rows down.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(-delta);
			}
			// A fling that has hit an end of the wheel stops there.
			int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
			// Stopped on the first or last item with nothing left over while the Scroller has
			// travelled more than one row, so a fling against an end stops at once. A settle is
			// undone within one row, so it is not cut short here.
			boolean atEnd = scrollingOffset == 0 && (currentItem == 0 || currentItem == count - 1)
					&& Math.abs(y) > getItemHeight();
			if (more && !atEnd) {
				// Runs again on the next animation frame.
				postOnAnimation(this);
			} else {
				// Marks the Scroller finished, so a later ACTION_UP takes the settle path in
				// onTouchEvent.
				scroller.forceFinished(true);
				if (scrollingOffset != 0) {
					justify();
				} else {
					finishScrolling();
				}
			}
		}
	};

	private void startAnimation() {
		startScrolling();
		// Only one animation chain runs; a fling or settle started during another replaces it.
		removeCallbacks(animationStep);
		postOnAnimation(animationStep);
	}
}
