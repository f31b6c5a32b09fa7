// Stand-in for the custom.vg.list library's OnItemClickListener: the item click callback of a
// CustomListView. CustomListView is not an AdapterView, so parent is always null.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
