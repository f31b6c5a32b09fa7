// Stand-in for daimajia's AndroidSwipeLayout SwipeLayout: a list row of two children, the bottom
// view (first child: the action buttons) and the surface view (last child). A horizontal drag
// slides the surface aside to show the bottom view at the drag edge (attribute drag_edge: left or
// right, default right; show_mode lay_down keeps the bottom view in place, pull_out brings it in
// with the surface). A tap on a closed row clicks the list item, a tap on an open row closes it.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	/** Told when the row comes to rest open or closed (used by BaseSwipeAdapter). */
	public interface SwipeListener {
		/**
		 * The library's SwipeListener also has onStartOpen, onStartClose, onUpdate and
		 * onHandRelease; this stub calls only these two.
		 */
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int MODE_LAY_DOWN = 0;
	private static final int MODE_PULL_OUT = 1;

	private int dragEdge = EDGE_RIGHT;
	private int showMode = MODE_LAY_DOWN;
	private boolean swipeEnabled = true;
	private boolean open;
	private SwipeListener swipeListener;

	/** Surface displacement in pixels: negative to the left, positive to the right. */
	private int offset;
	private ValueAnimator animator;

	private final int touchSlop;
	private float downX;
	private float downY;
	private int downOffset;
	private boolean dragging;
	private boolean tracking;
	private boolean longPressed;
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (tracking && !dragging) {
				longPressed = performItemLongClick();
			}
		}
	};

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			// Read by name, so the app's attribute ids are not needed here (the app declares
			// them in res/values/lib.xml). drag_edge top and bottom fall back to right.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("drag_edge".equals(name)) {
					int edge = attrs.getAttributeIntValue(i, EDGE_RIGHT);
					dragEdge = edge == EDGE_LEFT ? EDGE_LEFT : EDGE_RIGHT;
				} else if ("show_mode".equals(name)) {
					showMode = attrs.getAttributeIntValue(i, MODE_LAY_DOWN);
				}
			}
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	/**
	 * Replaces the single listener, where the library keeps a list through addSwipeListener; null
	 * removes it.
	 */
	public void setSwipeListener(SwipeListener listener) {
		this.swipeListener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	/** Slides the surface aside to show the bottom view. */
	public void open() {
		open(true);
	}

	public void open(boolean smooth) {
		moveTo(dragEdge == EDGE_RIGHT ? -revealWidth() : revealWidth(), smooth);
		setOpen(true);
	}

	/** Slides the surface back over the bottom view. */
	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		moveTo(0, smooth);
		setOpen(false);
	}

	private void setOpen(boolean nowOpen) {
		if (open == nowOpen) {
			return;
		}
		open = nowOpen;
		if (swipeListener != null) {
			if (open) {
				swipeListener.onOpen(this);
			} else {
				swipeListener.onClose(this);
			}
		}
	}

	private View getSurfaceView() {
		return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	private int revealWidth() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	// ---- layout and position

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		if (bottomView != null) {
			int w = bottomView.getMeasuredWidth();
			int width = right - left;
			int y = getPaddingTop();
			int x;
			if (showMode == MODE_PULL_OUT) {
				x = dragEdge == EDGE_RIGHT ? width : -w;
			} else {
				x = dragEdge == EDGE_RIGHT ? width - getPaddingRight() - w : getPaddingLeft();
			}
			bottomView.layout(x, y, x + w, y + bottomView.getMeasuredHeight());
		}
		if (animator == null || !animator.isRunning()) {
			offset = open ? (dragEdge == EDGE_RIGHT ? -revealWidth() : revealWidth()) : 0;
		}
		applyOffset();
	}

	private void moveTo(int target, boolean smooth) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!smooth || target == offset || !isAttachedToWindow()) {
			offset = target;
			applyOffset();
			return;
		}
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Integer) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.start();
	}

	private void applyOffset() {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		if (surface == null || bottom == null) {
			return;
		}
		surface.setTranslationX(offset);
		bottom.setTranslationX(showMode == MODE_PULL_OUT ? offset : 0);
		// Hidden while closed, so taps on the row never reach the buttons under the surface.
		bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
	}

	private int clampOffset(int value) {
		int reveal = revealWidth();
		return dragEdge == EDGE_RIGHT ? Math.max(-reveal, Math.min(0, value))
				: Math.max(0, Math.min(reveal, value));
	}

	// ---- touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getSurfaceView() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDragIfNeeded(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getSurfaceView() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDragIfNeeded(ev);
				if (Math.abs(ev.getY() - downY) > touchSlop) {
					removeCallbacks(longPress);
				}
			}
			if (dragging) {
				offset = clampOffset(downOffset + (int) (ev.getX() - downX));
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragging) {
				settle();
			} else if (tracking && !longPressed) {
				if (open) {
					close();
				} else {
					performItemClick();
				}
			}
			tracking = false;
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragging) {
				settle();
			}
			tracking = false;
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startTracking(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downOffset = offset;
		dragging = false;
		longPressed = false;
		tracking = true;
	}

	/** A mostly horizontal move past the touch slop starts a drag and keeps the list still. */
	private boolean startDragIfNeeded(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			downX = ev.getX();
			removeCallbacks(longPress);
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
			downOffset = offset;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	/** Past half of the bottom view's width the row opens, otherwise it closes. */
	private void settle() {
		if (Math.abs(offset) * 2 > revealWidth() && revealWidth() > 0) {
			open(true);
		} else {
			close(true);
		}
	}

	// ---- the list item's click and long click, which the list no longer sees once this row has
	// taken the touch

	private AdapterView<?> findAdapterView() {
		ViewParent p = getParent();
		while (p != null && !(p instanceof AdapterView)) {
			p = p.getParent();
		}
		return (AdapterView<?>) p;
	}

	/** The ancestor (or this view) that is a row of the list. */
	private View findRowView(AdapterView<?> list) {
		View v = this;
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void performItemClick() {
		AdapterView<?> list = findAdapterView();
		if (list == null) {
			performClick();
			return;
		}
		View row = findRowView(list);
		int position = list.getPositionForView(row);
		if (position != AdapterView.INVALID_POSITION) {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	private boolean performItemLongClick() {
		AdapterView<?> list = findAdapterView();
		if (list == null) {
			return performLongClick();
		}
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		View row = findRowView(list);
		int position = list.getPositionForView(row);
		if (listener == null || position == AdapterView.INVALID_POSITION) {
			return false;
		}
		boolean handled = listener.onItemLongClick(list, row, position,
				list.getItemIdAtPosition(position));
		if (handled) {
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
		return handled;
	}
}
