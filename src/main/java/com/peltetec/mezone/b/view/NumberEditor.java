/*
 * A plus/minus counter: touch listeners on the two image buttons step an integer by one within
 * minNum..maxNum, and holding a button keeps stepping at a faster rate. Every change, whether from
 * a button, setNumber or a new bound, goes through updateWidgets. That method posts work to the
 * main thread that clamps the value, notifies the listener and refreshes the text.
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

public class NumberEditor extends LinearLayout{
	
	LayoutInflater mInflater;
	Handler mHandler;
	
	ImageView iv_add ,iv_minus;
	TextView tv_number;
	
	View mView;
	
	ViewGroup.LayoutParams param;
	
	OnNumberChangedListener numberChangedListener;
	
	int number = 0;
	int minNum = 0;
	/**
	 * Default upper bound; addNumber stops before going past it, so the value cannot wrap around.
	 */
	int maxNum = Integer.MAX_VALUE;
	/**
	 * When false, holding a button gives only the single step from the press.
	 */
	boolean pressEnable = true;
	
	public NumberEditor(Context context) {
		super(context);
		initViews(context);
	}
	
	public NumberEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public NumberEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	void initViews(Context context) {
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mHandler = new Handler(context.getMainLooper());
		mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.include_numbereditor, null);
		iv_minus = (ImageView)mView.findViewById(R.id.iv_minus);
		tv_number = (TextView)mView.findViewById(R.id.tv_number);
		iv_add = (ImageView)mView.findViewById(R.id.iv_add);
		iv_minus.setOnTouchListener(new ButtonTouchListener() {
			@Override
			public void onDoSomething() {
				minusNumber();
			}
		});
		iv_add.setOnTouchListener(new ButtonTouchListener() {
			@Override
			public void onDoSomething() {
				addNumber();
			}
		});
		addView(mView);
	}
	
	/**
	 * 设置添加和减小按钮的可用性
	 * @param enabled
	 */
	public void setAddMinusEnable(boolean enabled) {
		// A disabled view doesn't pass touches to its OnTouchListener, so this stops both single
		// steps and repeats.
		iv_add.setEnabled(enabled);
		iv_add.setFocusable(enabled);
		iv_minus.setEnabled(enabled);
		iv_minus.setFocusable(enabled);
	}
	
	void minusNumber() {
		// Steps only while strictly inside the bounds, so at a bound the value stays the same and
		// the listener is not called.
		if(number > minNum) {
			number --;
			updateWidgets();
		}
	}
	
	void addNumber(){
		if(number < maxNum) {
			number ++;
			updateWidgets();
		}
	}
	
	/**
	 * 更新NumberTextView
	 */
	void updateWidgets() {
		// Listener and text update run later on the main thread, so they see number as it is then.
		// Clamping comes first, so the listener and the text get the value getNumber returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(number <= minNum) {
					number = minNum;
				}else if(number >= maxNum) {
					number = maxNum; 
				}
				if(numberChangedListener != null)
					numberChangedListener.onNumberChanged(number);
				tv_number.setText(String.valueOf(number));
			}
		});
	}
	
	/**
	 * 设置Number值
	 * @param number
	 */
	public void setNumber(int number) {
		// Out-of-range values are stored as given and clamped only when the posted update runs.
		// For example, with bounds 0..10, setNumber(15) makes getNumber return 15 until then and
		// 10 afterwards.
		this.number = number;
		updateWidgets();
	}
	
	/**
	 * 获取Number值
	 * @return
	 */
	public int getNumber() {
		return number;
	}
	
	public void setPressState(boolean isEnable) {
		pressEnable = isEnable;
	}
	
	public void setMinNum(int min) {
		// Changing a bound posts the update again, so the current value is pulled into the new
		// range and the listener is called even if nothing changed.
		minNum = min;
		updateWidgets();
	}

	public void setMaxNum(int max) {
		maxNum = max;
		updateWidgets();
	}
	
	public interface OnNumberChangedListener {
		/**
		 * NumberEditor的number有效值范围内变化时被调用
		 * @param number
		 */
		public void onNumberChanged(int number);
	}
	
	public void setOnNumberChangedListener(OnNumberChangedListener listener) {
		this.numberChangedListener = listener;
	}
	
	/**
	 * 监听+/-键的点击事件
	 * 默认反应时间500ms,每次加减1,
	 * 当按住键时，反应时间缩短，且每次变化递进加减一次，直到不再变化
	 *
	 */
	private abstract class ButtonTouchListener implements OnTouchListener {
		static final int minD = 1,maxD = 5;
		boolean isTouching = false,isCounting = false;
		/**
		 * d divides maxDelay to give the pause between repeated steps; it stays within minD..maxD.
		 */
		int maxDelay = 500,d = minD;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// A press steps once and blocks repeats for maxDelay ms through isCounting; when that
			// timer ends it raises d to 2.
			if(action == MotionEvent.ACTION_DOWN) {
				isTouching = true;
				onDoSomething();
				Runnable re = new Runnable() {
					@Override
					public void run() {
						if(d<maxD)
							d++;
						isCounting = false;
					}
				};
				isCounting = true;
				mHandler.postDelayed(re, maxDelay);
			}else if(action == MotionEvent.ACTION_UP) {
				// Releasing resets the speed; a timer still pending clears isCounting when it
				// fires.
				isTouching = false;
				d = minD;
			}else {
				// Any action other than down and up, such as a move while held, steps again once
				// the previous pause has ended, so repeats come from incoming touch events rather
				// than a timer. Trace: after the first 500 ms d is 2; the next event raises it to
				// 3 and waits 500/3 = 166 ms, after which d is 4; the next event makes it 5, and
				// from then on each pause is 100 ms.
				if(pressEnable && isTouching && !isCounting) {
					isCounting = true;
					if(d<maxD)
						d++;
					int delay = maxDelay/d;
					Runnable re = new Runnable() {
						@Override
						public void run() {
							if(d<maxD)
								d++;
							isCounting = false;
						}
					};
					mHandler.postDelayed(re, delay);
					onDoSomething();
				}
			}
			// Consuming every event keeps the ImageView's own touch handling from running.
			return true;
		}
		public abstract void onDoSomething();
	}
}
