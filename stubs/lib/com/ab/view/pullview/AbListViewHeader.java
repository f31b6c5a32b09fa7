// Stand-in for the AndBase library's pull-to-refresh header view: the bar above the list of an
// AbPullToRefreshView, with a spinner and a line of text that follows the pull.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final ProgressBar progressBar;
	private final TextView tipsView;
	/** The line shown in each state. */
	private final String[] tips;

	public AbListViewHeader(Context context) {
		this(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	AbListViewHeader(Context context, String... tips) {
		super(context);
		this.tips = tips;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = dp(10);
		setPadding(pad, pad, pad, pad);
		setMinimumHeight(dp(50));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(dp(20), dp(20)));
		tipsView = new TextView(context);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad;
		addView(tipsView, lp);
		setState(STATE_NORMAL);
	}

	/** The spinner shown while the list refreshes. */
	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		tipsView.setText(tips[state]);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
