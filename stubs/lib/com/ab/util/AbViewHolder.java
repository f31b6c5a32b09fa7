// Stand-in for the AndBase library's AbViewHolder: a list row's child views looked up once and kept
// in a SparseArray stored as the row view's tag.
package com.ab.util;

import android.util.SparseArray;
import android.view.View;

public class AbViewHolder {

	private AbViewHolder() {
	}

	/** The child of convertView with the given id, cached on convertView's tag. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder;
		Object tag = convertView.getTag();
		if (tag instanceof SparseArray) {
			holder = (SparseArray<View>) tag;
		} else {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			if (child != null) {
				holder.put(id, child);
			}
		}
		return (T) child;
	}
}
