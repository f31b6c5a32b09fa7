package com.peltetec.mezone.b.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pattern. The user draws a path through the dots, numbered 0 to 8 row by row;
 * on lifting the finger the path is handed to the OnCompleteListener as the dot numbers joined by
 * commas, e.g. "0,1,2,5". The stored pattern lives in the SharedPreferences file
 * "com.peltetec.mezonenew.view.LocusPassView" under "locusPass"; empty, missing or "0" means none.
 */
public class LocusPassView extends View {
	private static final String PREFS_NAME = "com.peltetec.mezonenew.view.LocusPassView";
	private static final String KEY_PASS = "locusPass";

	private static final int COLOR_DOT = 0xFFB2B2B2;
	private static final int COLOR_SELECTED = 0xFF6BB4FF;
	private static final int COLOR_ERROR = 0xFFFE4C4C;

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private OnCompleteListener onCompleteListener;
	private int passwordMinLength = 4;
	/** Dots on the path, in the order they were reached. */
	private List<Integer> selected = new ArrayList<Integer>();
	private boolean drawing = false;
	/** A too short path is shown in the error colour until cleared. */
	private boolean error = false;
	private float touchX, touchY;

	private Paint dotPaint;
	private Paint linePaint;

	public LocusPassView(Context context) {
		super(context);
		init();
	}

	public LocusPassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocusPassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setPasswordMinLength(int minLength) {
		this.passwordMinLength = minLength;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.onCompleteListener = listener;
	}

	/**
	 * Whether password equals the stored pattern; with no stored pattern nothing matches.
	 */
	public boolean verifyPassword(String password) {
		String stored = getStoredPassword(getContext());
		return !isEmptyValue(stored) && stored.equals(password);
	}

	/** Takes the drawn path off the screen. */
	public void clearPassword() {
		selected.clear();
		drawing = false;
		error = false;
		invalidate();
	}

	/** Stores password as the pattern; "" removes it. */
	public void resetPassWord(String password) {
		SharedPreferences sp = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_PASS, password == null ? "" : password).commit();
	}

	public boolean isPasswordEmpty() {
		return isPasswordEmpty(getContext());
	}

	public static boolean isPasswordEmpty(Context context) {
		return isEmptyValue(getStoredPassword(context));
	}

	private static String getStoredPassword(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PASS, null);
	}

	private static boolean isEmptyValue(String pass) {
		return TextUtils.isEmpty(pass) || "0".equals(pass);
	}

	/** The path drawn so far, as the listener gets it. */
	private String getDrawnPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selected.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(selected.get(i));
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the grid takes the smaller of the offered sides.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			h = w;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			w = h;
		}
		int side = Math.min(w, h);
		if (side == 0) {
			side = (int) (300 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(side, side);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float dotX(int index) {
		float offset = (getWidth() - cellSize() * 3) / 2f;
		return offset + cellSize() * (index % 3 + 0.5f);
	}

	private float dotY(int index) {
		float offset = (getHeight() - cellSize() * 3) / 2f;
		return offset + cellSize() * (index / 3 + 0.5f);
	}

	private float dotRadius() {
		return cellSize() * 0.3f;
	}

	/** The dot under (x, y), or -1. */
	private int dotAt(float x, float y) {
		float r = dotRadius();
		for (int i = 0; i < 9; i++) {
			float dx = x - dotX(i);
			float dy = y - dotY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds dot to the path. A dot passed straight over between the last one and this one (e.g. 1
	 * between 0 and 2) joins the path first, as the finger went through it.
	 */
	private void addDot(int dot) {
		if (dot < 0 || selected.contains(dot)) {
			return;
		}
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			int rowSum = last / 3 + dot / 3;
			int colSum = last % 3 + dot % 3;
			if (rowSum % 2 == 0 && colSum % 2 == 0) {
				int middle = rowSum / 2 * 3 + colSum / 2;
				if (middle != last && middle != dot && !selected.contains(middle)) {
					selected.add(middle);
				}
			}
		}
		selected.add(dot);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			error = false;
			drawing = true;
			addDot(dotAt(touchX, touchY));
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addDot(dotAt(touchX, touchY));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				onPathFinished();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		return true;
	}

	private void onPathFinished() {
		if (selected.isEmpty()) {
			return;
		}
		if (selected.size() < passwordMinLength) {
			error = true;
			return;
		}
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(getDrawnPassword());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int pathColor = error ? COLOR_ERROR : COLOR_SELECTED;
		linePaint.setColor(pathColor);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(dotX(a), dotY(a), dotX(b), dotY(b), linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(dotX(last), dotY(last), touchX, touchY, linePaint);
		}
		float r = dotRadius();
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			dotPaint.setStyle(Paint.Style.STROKE);
			dotPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			dotPaint.setColor(on ? pathColor : COLOR_DOT);
			canvas.drawCircle(dotX(i), dotY(i), r, dotPaint);
			if (on) {
				dotPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(dotX(i), dotY(i), r / 3f, dotPaint);
			}
		}
	}
}
