package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;

import java.util.List;

/**
 * A swipe list over the items its screen hands in through getData(): each row is the given
 * layout, whose SwipeLayout has the id swipe.
 */
public abstract class ListSwipeAdapter<T> extends BaseSwipeAdapter {
	private LayoutInflater mInflater;
	private int layout;

	public ListSwipeAdapter(Context context, int layout) {
		this.mInflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	public abstract List<? extends T> getData();

	@Override
	public int getCount() {
		// A null list shows as empty here, but getItem does not check for null.
		return getData() == null ? 0 : getData().size();
	}

	@Override
	public T getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it moves when rows are added or removed.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row layout given to this adapter must contain a SwipeLayout with the id swipe.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// The parent supplies the layout params; the list attaches the row itself.
		return mInflater.inflate(layout, parent, false);
	}
}
