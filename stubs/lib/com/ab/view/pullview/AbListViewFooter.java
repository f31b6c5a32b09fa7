// Stand-in for the AndBase library's load-more footer view: the bar below the list of an
// AbPullToRefreshView, with a spinner and a line of text that follows the pull.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewFooter extends AbListViewHeader {

	static final int STATE_LOADING = STATE_REFRESHING;

	public AbListViewFooter(Context context) {
		super(context, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	/** The spinner shown while more rows load. */
	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
