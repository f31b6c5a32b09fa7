package com.peltetec.mezone.b.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list that keeps the header of the group at the top pinned while its children
 * scroll under it. The adapter, a PhicommHeaderAdapter, says per top row whether the pinned header
 * is hidden, shown, or being pushed up by what follows; taps on the pinned header go to its
 * onHeaderClicked with the tap's position, and every group's expanded state is reported to it.
 */
public class PhicommSalesInfoListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * The adapter side of the pinned header.
	 */
	public interface PhicommHeaderAdapter {
		/** The header is not drawn. */
		int PINNED_HEADER_GONE = 0;
		/** The header is drawn at the top. */
		int PINNED_HEADER_VISIBLE = 1;
		/** The header is drawn, pushed up by the row below the top one. */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * The header state for the row at the top, given as group and child position (child -1 for
		 * the group row itself, both -1 for a row that is neither).
		 */
		int getContactsHeaderState(int groupPosition, int childPosition);

		/** Fills the header for the group at the top; alpha is 0 to 255. */
		void configureContactsHeader(View header, int groupPosition, int childPosition, int alpha);

		/** Records a group's expanded state: 1 expanded, 0 collapsed. */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);

		/** A tap on the pinned header at (x, y), in the header's coordinates. */
		void onHeaderClicked(View header, int groupPosition, int x, int y);
	}

	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private boolean mHeaderVisible = false;
	private int mHeaderGroup = -1;
	private PhicommHeaderAdapter mAdapter;
	private OnScrollListener mOuterScrollListener;

	private float mDownX, mDownY;
	private boolean mHeaderTouched = false;
	private int mTouchSlop;

	public PhicommSalesInfoListView(Context context) {
		super(context);
		init(context);
	}

	public PhicommSalesInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhicommSalesInfoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(this);
	}

	/**
	 * The view drawn as the pinned header, width by height pixels.
	 */
	public void setHeaderView(View header, int width, int height) {
		mHeaderView = header;
		mHeaderWidth = width;
		mHeaderHeight = height;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PhicommHeaderAdapter ? (PhicommHeaderAdapter) adapter : null;
	}

	/** Another scroll listener is called after the list's own. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOuterScrollListener = l;
	}

	@Override
	public boolean expandGroup(int groupPos) {
		boolean result = super.expandGroup(groupPos);
		reportGroupStatus();
		return result;
	}

	@Override
	public boolean collapseGroup(int groupPos) {
		boolean result = super.collapseGroup(groupPos);
		reportGroupStatus();
		return result;
	}

	@Override
	public boolean performItemClick(View v, int position, long id) {
		boolean result = super.performItemClick(v, position, id);
		// A tap on a group row may have expanded or collapsed it.
		reportGroupStatus();
		return result;
	}

	private void reportGroupStatus() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mAdapter == null || adapter == null) {
			return;
		}
		for (int g = 0, n = adapter.getGroupCount(); g < n; g++) {
			mAdapter.setGroupClickStatus(g, isGroupExpanded(g) ? 1 : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			int width = mHeaderWidth > 0 ? mHeaderWidth : getMeasuredWidth();
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					mHeaderHeight > 0 ? MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the pinned header for the row at flat position at the top of the list.
	 */
	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(position);
		int group = -1;
		int child = -1;
		if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_NULL) {
			group = getPackedPositionGroup(packed);
			child = getPackedPositionChild(packed);
		}
		mHeaderGroup = group;
		int state = mAdapter.getContactsHeaderState(group, child);
		int headerHeight = mHeaderView.getMeasuredHeight();
		switch (state) {
		case PhicommHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PhicommHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureContactsHeader(mHeaderView, group, child, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), headerHeight);
			}
			mHeaderVisible = true;
			break;
		case PhicommHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			int alpha = 255;
			if (first != null && first.getBottom() < headerHeight) {
				// The row below pushes the header up as it reaches the top.
				y = first.getBottom() - headerHeight;
				alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
			}
			mAdapter.configureContactsHeader(mHeaderView, group, child, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private boolean inHeader(float x, float y) {
		return mHeaderVisible && mHeaderView != null && x >= mHeaderView.getLeft() && x <= mHeaderView.getRight()
				&& y >= mHeaderView.getTop() && y <= mHeaderView.getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && inHeader(ev.getX(), ev.getY())) {
			// The pinned header lies over the rows; its taps are not theirs.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHeaderTouched = inHeader(mDownX, mDownY);
			if (mHeaderTouched) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeaderTouched) {
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mHeaderTouched = false;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mHeaderTouched) {
				mHeaderTouched = false;
				if (inHeader(ev.getX(), ev.getY()) && mAdapter != null) {
					mAdapter.onHeaderClicked(mHeaderView, mHeaderGroup, (int) ev.getX(),
							(int) (ev.getY() - mHeaderView.getTop()));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHeaderTouched = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
