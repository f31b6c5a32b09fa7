/*
 * Shows inflated guide pages in a ViewPager and leaves when a page's exit view is tapped. initData
 * reads mode before initView builds the pages. The pages are inflated once and held in pages. The
 * adapter adds and removes those same views rather than creating new ones. leave uses mode to
 * decide whether login comes next.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

/**
 * 欢迎页（引导页）：五页左右滑动，最后一页或"跳过"离开。
 * FirstActivity 首次启动时打开它（离开后去登录），ShopSettingsActivity 以 mode=1002 打开它（离开后返回设置）。
 */
@EActivity(R.layout.activity_guider)
public class GuiderActivity extends MeZone3BaseActivity {

	/** ShopSettingsActivity 打开时传入的 mode */
	static final int MODE_FROM_SETTINGS = 1002;

	static final int[] PAGES = { R.layout.guider_one, R.layout.guider_two, R.layout.guider_three,
			R.layout.guider_four, R.layout.guider_five };
	/**
	 * One exit view per page for the first four pages. This array is one shorter than PAGES, so
	 * the last page uses img_guider_five_earn_money instead.
	 */
	static final int[] PASS_IDS = { R.id.tv_pass_one, R.id.tv_pass_two, R.id.tv_pass_three, R.id.tv_pass_four };

	@AbIocView
	ViewPager pager_act_guider;

	ArrayList<View> pages = new ArrayList<View>();
	int mode;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// A missing extra gives 0, which is treated as a first launch.
		mode = getIntent().getIntExtra("mode", 0);
	}

	@Override
	protected void initView() {
		super.initView();
		View.OnClickListener leave = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		};
		for (int i = 0; i < PAGES.length; i++) {
			View page = mInflater.inflate(PAGES[i], null);
			// Pages 0 to 3 take their PASS_IDS entry; page 4 falls to the else branch.
			if (i < PASS_IDS.length) {
				page.findViewById(PASS_IDS[i]).setOnClickListener(leave);
			} else {
				page.findViewById(R.id.img_guider_five_earn_money).setOnClickListener(leave);
			}
			pages.add(page);
		}
		pager_act_guider.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so comparing identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view. It stays in pages and is added again when the user
				// scrolls back.
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 离开引导页：从设置进来的直接返回，首次启动的进入登录页。
	 */
	void leave() {
		// Any other mode, including the default 0, goes on to login.
		if (mode != MODE_FROM_SETTINGS) {
			startActivity(new Intent(activity, LoginActivity.class));
		}
		finish();
	}
}
