// Stand-in for the AndBase library's AbPullToRefreshView: wraps a list (its child in the layout).
// Pulling down past the top of the list shows the header and, once let go far enough, asks the
// OnHeaderRefreshListener to refresh; pulling up at the end of the list does the same with the
// footer and the OnFooterLoadListener. The screen ends each with onHeaderRefreshFinish() or
// onFooterLoadFinish().
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AbListViewHeader headerView;
	private AbListViewFooter footerView;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterLoadListener footerLoadListener;
	private boolean pullRefreshEnable = true;
	private boolean loadMoreEnable = true;
	private boolean refreshing;
	private boolean loading;

	private int touchSlop;
	private float downY;
	private float startY;
	private int pullMode = PULL_NONE;
	private int pullDistance;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new AbListViewHeader(context);
		footerView = new AbListViewFooter(context);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		this.footerLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		this.pullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		this.loadMoreEnable = enable;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	/** Ends a refresh: the header goes back above the list. */
	public void onHeaderRefreshFinish() {
		refreshing = false;
		headerView.setState(AbListViewHeader.STATE_NORMAL);
		if (!loading) {
			scrollTo(0, 0);
		}
	}

	/** Ends a load: the footer goes back below the list. */
	public void onFooterLoadFinish() {
		loading = false;
		footerView.setState(AbListViewFooter.STATE_NORMAL);
		if (!refreshing) {
			scrollTo(0, 0);
		}
	}

	// ---- layout: the wrapped views stacked from the top, the header just above them and the
	// footer just below the bottom edge, both shown by scrolling this view.

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int used = getPaddingTop() + getPaddingBottom();
		int maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isBar(child) || child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, used);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
		}
		int width = resolveSize(Math.max(maxWidth + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(Math.max(used, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int barWidth = MeasureSpec.makeMeasureSpec(
				Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int barHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(barWidth, barHeight);
		footerView.measure(barWidth, barHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		headerView.layout(left, top - headerView.getMeasuredHeight(),
				left + headerView.getMeasuredWidth(), top);
		int y = top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isBar(child) || child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			y += lp.topMargin;
			int x = left + lp.leftMargin;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin;
		}
		int bottom = b - t - getPaddingBottom();
		footerView.layout(left, bottom, left + footerView.getMeasuredWidth(),
				bottom + footerView.getMeasuredHeight());
	}

	private boolean isBar(View child) {
		return child == headerView || child == footerView;
	}

	/** The wrapped view: the first child that is not the header or the footer. */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!isBar(child)) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content == null) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getListPaddingTop();
		}
		return !content.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content == null) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom()
							<= list.getHeight() - list.getListPaddingBottom();
		}
		return !content.canScrollVertically(1);
	}

	// ---- touch

	/** Starts a pull when the move goes past the touch slop in a direction that is allowed. */
	private boolean startPullIfNeeded(float y) {
		if (refreshing || loading) {
			return false;
		}
		float dy = y - downY;
		if (dy > touchSlop && pullRefreshEnable && isContentAtTop()) {
			pullMode = PULL_DOWN;
		} else if (dy < -touchSlop && loadMoreEnable && isContentAtBottom()) {
			pullMode = PULL_UP;
		} else {
			return false;
		}
		startY = y;
		pullDistance = 0;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = PULL_NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			return pullMode != PULL_NONE || startPullIfNeeded(ev.getY());
		default:
			return pullMode != PULL_NONE;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == PULL_NONE && !startPullIfNeeded(ev.getY())) {
				return true;
			}
			// Half the finger's travel, so the bar resists the pull.
			if (pullMode == PULL_DOWN) {
				pullDistance = (int) Math.max(0, (ev.getY() - startY) / 2);
				scrollTo(0, -pullDistance);
				headerView.setState(pullDistance >= headerView.getMeasuredHeight()
						? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
			} else {
				pullDistance = (int) Math.max(0, (startY - ev.getY()) / 2);
				scrollTo(0, pullDistance);
				footerView.setState(pullDistance >= footerView.getMeasuredHeight()
						? AbListViewFooter.STATE_READY : AbListViewFooter.STATE_NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = pullMode;
			pullMode = PULL_NONE;
			if (mode == PULL_DOWN && pullDistance >= headerView.getMeasuredHeight()) {
				startRefresh();
			} else if (mode == PULL_UP && pullDistance >= footerView.getMeasuredHeight()) {
				startLoad();
			} else if (mode != PULL_NONE) {
				headerView.setState(AbListViewHeader.STATE_NORMAL);
				footerView.setState(AbListViewFooter.STATE_NORMAL);
				scrollTo(0, 0);
			}
			return true;
		default:
			return true;
		}
	}

	private void startRefresh() {
		refreshing = true;
		headerView.setState(AbListViewHeader.STATE_REFRESHING);
		scrollTo(0, -headerView.getMeasuredHeight());
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	private void startLoad() {
		loading = true;
		footerView.setState(AbListViewFooter.STATE_LOADING);
		scrollTo(0, footerView.getMeasuredHeight());
		if (footerLoadListener != null) {
			footerLoadListener.onFooterLoad(this);
		}
	}
}
