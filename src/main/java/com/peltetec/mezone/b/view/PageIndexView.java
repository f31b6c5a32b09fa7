/*
 * Shows a three-position page indicator: three image views, one of which shows its selected
 * drawable for the current page index. setPage stores the index right away and posts the image
 * swap through a Handler. That Handler is bound to the thread that built the view, so getPage
 * returns the new index before the images change.
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltetec.mezone.b.R;

public class PageIndexView extends LinearLayout {

	// 上下文对象
	private Context context;
	// 布局器
	private LayoutInflater inflater;
	// 主线程Handler
	private Handler handler;
	// 页面索引表示的ImageView
	ImageView pvIndex1_iv;
	ImageView pvIndex2_iv;
	ImageView pvIndex3_iv;
	// 当前页面索引
	int currentPageIndex;
	// 总页面数
	final static int totalPage = 3;

	/***********************************************
	 * 描述： 构造函数
	 * 
	 * @param context
	 * 
	 ***********************************************/
	public PageIndexView(Context context) {
		super(context);
		// 初始化数据
		initData(context);
		// 初始化界面
		initView();
	}

	/***********************************************
	 * 描述： 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 ***********************************************/
	public PageIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化数据
		initData(context);
		// 初始化界面
		initView();
	}

	/***********************************************
	 * 描述： 构造函数
	 * 
	 * @param context
	 * @param attrs
	 ***********************************************/
	public PageIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化数据
		initData(context);
		// 初始化界面
		initView();
	}

	/***********************************************
	 * 描述： 初始化数据
	 * 
	 * @param context
	 ***********************************************/
	private void initData(Context context) {
		// Must run before initView, which inflates with the inflater set here.
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The no-argument Handler uses the looper of the thread running the constructor.
		handler = new Handler();
	}

	/***********************************************
	 * 描述： 初始化界面
	 ***********************************************/
	private void initView() {
		// Inflates with this view as the root, so the indicator images become its children and
		// findViewById on this view finds them.
		inflater.inflate(R.layout.pageindexview, this);
		pvIndex1_iv = (ImageView) findViewById(R.id.pvIndex1_iv);
		pvIndex2_iv = (ImageView) findViewById(R.id.pvIndex2_iv);
		pvIndex3_iv = (ImageView) findViewById(R.id.pvIndex3_iv);
		// Starts at index 0 without touching the images, so the layout's own drawables show until
		// the first setPage.
		currentPageIndex = 0;
	}

	/***********************************************
	 * 描述： 设置当前页面
	 * 
	 * @param position
	 *            页面索引
	 ***********************************************/
	public void setPage(final int position) {
		currentPageIndex = position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only 0, 1 and 2 change the images; any other position is still stored for
				// getPage but leaves the previous images in place.
				if (position == 0) {
					pvIndex1_iv.setImageResource(R.drawable.num1_selected);
					pvIndex2_iv.setImageResource(R.drawable.num2_unselected);
					pvIndex3_iv.setImageResource(R.drawable.num3_unselected);
				} else if (position == 1) {
					pvIndex1_iv.setImageResource(R.drawable.num1_unselected);
					pvIndex2_iv.setImageResource(R.drawable.num2_selected);
					pvIndex3_iv.setImageResource(R.drawable.num3_unselected);
				} else if (position == 2) {
					pvIndex1_iv.setImageResource(R.drawable.num1_unselected);
					pvIndex2_iv.setImageResource(R.drawable.num2_unselected);
					pvIndex3_iv.setImageResource(R.drawable.num3_selected);
				}
			}
		});
	}

	/***********************************************
	 * 描述： 获取当前页面索引
	 * 
	 * @return 当前页面索引
	 ***********************************************/
	public int getPage() {
		return currentPageIndex;
	}
}
