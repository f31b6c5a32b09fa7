// Stand-in for the custom.vg.list library's CustomAdapter: the adapter of a CustomListView, which
// rebuilds its items on notifyDataSetChanged().
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomAdapter {

	private final List<CustomListView> views = new ArrayList<CustomListView>();

	public CustomAdapter() {
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/** Rebuilds the items of every CustomListView showing this adapter. */
	public void notifyDataSetChanged() {
		for (CustomListView view : new ArrayList<CustomListView>(views)) {
			view.rebuild();
		}
	}

	void attach(CustomListView view) {
		if (!views.contains(view)) {
			views.add(view);
		}
	}

	void detach(CustomListView view) {
		views.remove(view);
	}
}
