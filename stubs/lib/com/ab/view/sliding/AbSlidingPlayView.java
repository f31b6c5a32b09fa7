// Stand-in for the AndBase library's AbSlidingPlayView: a row of pages (the views a screen adds
// with addView/addViews) in a ViewPager that the user swipes or that turns by itself after
// startPlay(), with a row of indicator dots over its bottom edge.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends LinearLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	public interface AbOnChangeListener {
		void onChange(int position);
	}

	/** Time a page stays before autoplay turns to the next one. */
	private static final long PLAY_INTERVAL = 5000;

	private final ArrayList<View> pages = new ArrayList<View>();
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private LinearLayout navLayout;
	private Drawable dotOn;
	private Drawable dotOff;
	private boolean showNav = true;
	private AbOnItemClickListener itemClickListener;
	private AbOnChangeListener changeListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean playing;
	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			if (pages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		FrameLayout frame = new FrameLayout(context);
		super.addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		viewPager = new ViewPager(context);
		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				ViewParent parent = page.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				int index = pages.indexOf(object);
				return index < 0 ? POSITION_NONE : index;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
				if (changeListener != null) {
					changeListener.onChange(position);
				}
			}
		});
		frame.addView(viewPager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		navLayout = new LinearLayout(context);
		navLayout.setOrientation(HORIZONTAL);
		navLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(5);
		navLayout.setPadding(pad, pad, pad, pad);
		frame.addView(navLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		dotOn = dot(0xFFFFFFFF);
		dotOff = dot(0x80FFFFFF);
	}

	/** Adds a page at the end. */
	@Override
	public void addView(View page) {
		final View v = page;
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				int index = pages.indexOf(v);
				if (itemClickListener != null && index >= 0) {
					itemClickListener.onClick(index);
				}
			}
		});
		pages.add(v);
		pagesChanged();
	}

	/** Adds each view as a page, in order. */
	public void addViews(List<View> views) {
		for (View v : views) {
			addView(v);
		}
	}

	/** Removes every page. */
	@Override
	public void removeAllViews() {
		pages.clear();
		pagesChanged();
	}

	/**
	 * The indicator images for the current page and the others. Both null hides the indicator
	 * (for screens that draw their own).
	 */
	public void setPageLineImage(Bitmap on, Bitmap off) {
		showNav = on != null || off != null;
		dotOn = on == null ? null : new BitmapDrawable(getResources(), on);
		dotOff = off == null ? null : new BitmapDrawable(getResources(), off);
		buildNav();
	}

	/** Where the indicator sits along the bottom edge (a Gravity value). */
	public void setNavHorizontalGravity(int gravity) {
		navLayout.setGravity(gravity);
	}

	/** Turns to the next page every few seconds, wrapping to the first after the last. */
	public void startPlay() {
		playing = true;
		handler.removeCallbacks(playNext);
		handler.postDelayed(playNext, PLAY_INTERVAL);
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(playNext);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		this.changeListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			handler.removeCallbacks(playNext);
			handler.postDelayed(playNext, PLAY_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	private void pagesChanged() {
		pagerAdapter.notifyDataSetChanged();
		buildNav();
	}

	private void buildNav() {
		navLayout.removeAllViews();
		int count = pages.size();
		navLayout.setVisibility(showNav && count > 1 ? VISIBLE : GONE);
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lp.rightMargin = dp(3);
			navLayout.addView(iv, lp);
		}
		updateNav();
	}

	private void updateNav() {
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			((ImageView) navLayout.getChildAt(i)).setImageDrawable(i == current ? dotOn : dotOff);
		}
	}

	private Drawable dot(int color) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(color);
		d.setIntrinsicWidth(dp(7));
		d.setIntrinsicHeight(dp(7));
		return d;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
