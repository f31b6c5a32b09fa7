/*
 * Lists product types with the selected row's name in blue (#6bb4ff) and all others in grey
 * (#bebebe). select stores the row and redraws, and getSelectPosition reads it back.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ProductType;

public abstract class ProductTypeSelectAdapter extends SimpleListAdapter2<ProductType> {
    /**
     * -1 means no row is selected, since row positions start at 0.
     */
    int selectPosition = -1;

    public ProductTypeSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and is only inflated when absent, so the row layout
        // must be a SwipeLayout.
        SwipeLayout v = (SwipeLayout) convertView;
        if (v == null) {
            v = (SwipeLayout) mInflater.inflate(R.layout.item_producttype, null);
        }
        // Swiping is switched off on every row, new or recycled.
        v.setSwipeEnabled(false);
        TextView tv_name = (TextView) AbViewHolder.get(v, R.id.tv_name);
        tv_name.setText(getItem(position).getName());
        tv_name.setTextColor(Color.parseColor(selectPosition == position ? "#6bb4ff" : "#bebebe"));
        return v;
    }

    public void select(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
