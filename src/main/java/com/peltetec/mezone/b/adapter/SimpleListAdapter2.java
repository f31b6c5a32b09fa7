package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the list that getList() returns at the time of each call; a null list shows
 * as empty. Subclasses build the rows.
 */
public abstract class SimpleListAdapter2<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected Context mContext;

	public SimpleListAdapter2(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public abstract List<? extends T> getList();

	@Override
	public int getCount() {
		// getList is read once so the null check and the size see the same list.
		List<? extends T> list = getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// There is no null check here; call this only for positions below getCount().
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
