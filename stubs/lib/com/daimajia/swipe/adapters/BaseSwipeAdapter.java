// Stand-in for daimajia's AndroidSwipeLayout BaseSwipeAdapter: a list adapter whose rows hold a
// SwipeLayout. Subclasses make a row in generateView and bind it in fillValues; getView reuses rows
// and keeps track of which positions are open. One row is open at a time: opening a row closes
// the others.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	private final Set<Integer> openItems = new LinkedHashSet<Integer>();
	/** The rows on screen, with the position each one shows. */
	private final Map<SwipeLayout, Integer> shownLayouts = new WeakHashMap<SwipeLayout, Integer>();
	private boolean selectMode;

	private final SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
		@Override
		public void onOpen(SwipeLayout layout) {
			Integer position = shownLayouts.get(layout);
			if (position == null) {
				return;
			}
			closeAllExcept(layout);
			openItems.clear();
			openItems.add(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			Integer position = shownLayouts.get(layout);
			if (position != null) {
				openItems.remove(position);
			}
		}
	};

	/** The id of the row's SwipeLayout (it may be the row's root). */
	public abstract int getSwipeLayoutResourceId(int position);

	/** A new row for position; it is then bound with fillValues. */
	public abstract View generateView(int position, ViewGroup parent);

	/** Binds a row (new or reused) to position. */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		View found = v.findViewById(getSwipeLayoutResourceId(position));
		SwipeLayout swipe = found instanceof SwipeLayout ? (SwipeLayout) found
				: v instanceof SwipeLayout ? (SwipeLayout) v : null;
		if (swipe != null) {
			// The reused row shows this position's state at once, without telling the listener.
			swipe.setSwipeListener(null);
			shownLayouts.put(swipe, position);
			if (openItems.contains(position)) {
				swipe.open(false);
			} else {
				swipe.close(false);
			}
			swipe.setSwipeEnabled(!selectMode);
			swipe.setSwipeListener(swipeListener);
		}
		fillValues(position, v);
		return v;
	}

	/** Closes the row at position. */
	public void closeItem(int position) {
		openItems.remove(position);
		for (SwipeLayout layout : new ArrayList<SwipeLayout>(shownLayouts.keySet())) {
			Integer shown = shownLayouts.get(layout);
			if (shown != null && shown == position && layout.isOpen()) {
				layout.close();
			}
		}
	}

	/** Closes every open row. */
	public void closeAllItems() {
		openItems.clear();
		closeAllExcept(null);
	}

	/** The positions of the open rows (a copy). */
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(openItems);
	}

	/**
	 * Select mode (choosing several rows) closes every row and stops rows from swiping until it
	 * ends; the rows are bound again.
	 */
	public void setMode(boolean selectMode) {
		this.selectMode = selectMode;
		closeAllItems();
		notifyDataSetChanged();
	}

	private void closeAllExcept(SwipeLayout keep) {
		for (SwipeLayout layout : new ArrayList<SwipeLayout>(shownLayouts.keySet())) {
			if (layout != keep && layout.isOpen()) {
				layout.close();
			}
		}
	}
}
