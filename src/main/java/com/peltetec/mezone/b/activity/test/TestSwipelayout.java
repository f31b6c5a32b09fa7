/*
 * Turns on swiping for the single SwipeLayout and shows a toast when the bottom_wrapper it reveals
 * is tapped.
 */
package com.peltetec.mezone.b.activity.test;

import android.view.View;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.daimajia.swipe.SwipeLayout;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.pm.librarypm.annotations.EActivity;

/**
 * SwipeLayout 测试：一行可以横向滑开，露出底部的按钮。
 */
@EActivity(R.layout.swipelayout)
public class TestSwipelayout extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "SwipeLayout测试" };

	@AbIocView
	SwipeLayout swipelayout;
	@AbIocView(click = "onClick")
	LinearLayout bottom_wrapper;

	@Override
	protected void initView() {
		super.initView();
		swipelayout.setSwipeEnabled(true);
	}

	public void onClick(View v) {
		// The base class gets the click first, and only bottom_wrapper is handled here.
		super.onClick(v);
		if (v == bottom_wrapper) {
			mToast.show("点击了删除");
		}
	}
}
