/*
 * Simulates vertical finger drags on an AbPullToRefreshView. up() moves the list to its last row
 * and drags from y 420 to 20. down() moves it to row 0 and drags from 20 to 420.
 */
package com.peltetec.mezone.b.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;

/** A finger's pull on an AbPullToRefreshView's list: up at its end to load more, down at its top to refresh. */
final class Pulls {
	private Pulls() {
	}

	static void up(AbPullToRefreshView view, ListView list) {
		list.setSelection(list.getCount() - 1);
		drag(view, 420, 20);
	}

	static void down(AbPullToRefreshView view, ListView list) {
		list.setSelection(0);
		drag(view, 20, 420);
	}

	private static void drag(AbPullToRefreshView view, float from, float to) {
		// Idling the main looper first lets posted work, such as the layout the selection asks
		// for, run before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		send(view, t, MotionEvent.ACTION_DOWN, from);
		for (int i = 1; i <= 10; i++) {
			// Ten equal moves: going from 420 to 20, they land at 380, 340 and so on down to 20.
			send(view, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
		}
		send(view, t, MotionEvent.ACTION_UP, to);
	}

	private static void send(AbPullToRefreshView view, long downTime, int action, float y) {
		// Every event shares the drag's downTime and x = 100, so the view reads them as one
		// gesture; each event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
