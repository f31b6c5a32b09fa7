/*
 * Drives a swipeable product list whose rows show a thumbnail, name, price per unit, sold count
 * and five badge views, plus either a delete button or a checkbox. Subclasses supply the rows
 * through getData, image loading through displayImageView and deletion through onDelete. Selection
 * lives in checkMap, keyed by row position: checkItem changes it, fillValues reads it when a row
 * is drawn, and getSelectItems collects the checked products. setCheckMode switches all rows
 * between delete and checkbox display by redrawing.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表适配器
 *
 */
public abstract class ProductSwipeAdapter extends BaseSwipeAdapter {
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Maps a row position to its checked flag, and a missing key counts as unchecked. Because keys
     * are positions, a selection stays with the position, not the product, if the list changes.
     */
    HashMap<Integer, Boolean> checkMap;
    boolean checkMode = false;
    CompoundButton.OnCheckedChangeListener checkListener;

    public ProductSwipeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        checkMap = new HashMap<Integer, Boolean>();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list draws as empty.
        return getData() == null ? 0 : getData().size();
    }

    @Override
    public Product getItem(int position) {
        return getData().get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position itself, so a row's id changes when rows shift.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row looks up the same swipe layout id inside item_productlist.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_productlist, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        View iv_delete = AbViewHolder.get(convertView, R.id.iv_delete);
        CheckBox cb_check = (CheckBox) AbViewHolder.get(convertView, R.id.cb_check);

        final Product item = getItem(position);
        // Outside check mode the checkbox is INVISIBLE rather than GONE, so it keeps its space in
        // the row.
        if (checkMode) {
            iv_delete.setVisibility(View.GONE);
            cb_check.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
            cb_check.setVisibility(View.INVISIBLE);
        }
        boolean check = isItemChecked(position);
        // Writes the flag back, so every drawn position has a key, set to false if it had none.
        checkMap.put(position, check);
        cb_check.setChecked(check);
        // Taps do not toggle the box; its state changes only through checkItem and the redraw that
        // follows.
        cb_check.setClickable(false);
        // Each bind replaces the listener, so a recycled row reports its current position and
        // product.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelete(position, item);
            }
        });

        ImageView iv_img = (ImageView) AbViewHolder.get(convertView, R.id.iv_img);
        TextView tv_name = (TextView) AbViewHolder.get(convertView, R.id.tv_name);
        TextView tv_price = (TextView) AbViewHolder.get(convertView, R.id.tv_price);
        TextView tv_sales = (TextView) AbViewHolder.get(convertView, R.id.tv_sales);

        View iv_jian = AbViewHolder.get(convertView, R.id.iv_jian);
        View iv_shou = AbViewHolder.get(convertView, R.id.iv_shou);
        View iv_song = AbViewHolder.get(convertView, R.id.iv_song);
        View iv_ding = AbViewHolder.get(convertView, R.id.iv_ding);
        View iv_dao = AbViewHolder.get(convertView, R.id.iv_dao);

        displayImageView(item.getThumbnails(), iv_img);
        tv_name.setText(item.getName());
        // Example: price 12.5 and unit box gives 12.5元/box.
        tv_price.setText(item.getPrice() + "元/" + item.getUnit());

        tv_sales.setText("已售：" + item.getSold());
        // icons is read by character position and needs at least five characters, with '1' turning
        // a badge on. Position 1 gates the others: "11010" shows the badges at positions 0, 1 and
        // 3, while "10111" shows none.
        String icons = item.getIcons();
        boolean isShou = icons.charAt(1) == '1';
        // 简
        if (icons.charAt(0) == '1' && isShou) {
            iv_jian.setVisibility(View.VISIBLE);
        } else {
            iv_jian.setVisibility(View.GONE);
        }

        // 售
        if (isShou) {
            iv_shou.setVisibility(View.VISIBLE);
        } else {
            iv_shou.setVisibility(View.GONE);
        }
        // 送
        if (icons.charAt(2) == '1' && isShou) {
            iv_song.setVisibility(View.VISIBLE);
        } else {
            iv_song.setVisibility(View.GONE);
        }
        // 订
        if (icons.charAt(3) == '1' && isShou) {
            iv_ding.setVisibility(View.VISIBLE);
        } else {
            iv_ding.setVisibility(View.GONE);
        }
        // 到
        if (icons.charAt(4) == '1' && isShou) {
            iv_dao.setVisibility(View.VISIBLE);
        } else {
            iv_dao.setVisibility(View.GONE);
        }

    }

    public abstract void onDelete(int position, Product item);

    /**
     * Every getCount and getItem call reads this, so the list it returns defines rows and
     * positions.
     */
    public abstract List<Product> getData();

    public abstract void displayImageView(String url, ImageView view);


    public void setCheckMode(boolean isCheck) {
        this.checkMode = isCheck;
        notifyDataSetChanged();
    }

    /**
     * -1 clears every selection. Any other position toggles: absent or false becomes true, and
     * true becomes false, so calling checkItem(3) twice leaves row 3 unchecked.
     */
    public void checkItem(int position) {
        if (position == -1) {
            // 清空所有选中状态
            checkMap.clear();
        } else {
            checkMap.put(position, checkMap.containsKey(position) ? !checkMap.get(position) : true);
        }
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        return checkMap.containsKey(position) ? checkMap.get(position) : false;

    }

    /**
     * Walks positions 0 to getCount()-1 in order, so results follow list order and flags for
     * positions past the end are ignored.
     */
    public ArrayList<Product> getSelectItems() {
        ArrayList<Product> items = new ArrayList<>();
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (checkMap.containsKey(i)) {
                boolean isCheck = checkMap.get(i);
                if (isCheck) {
                    items.add(getItem(i));
                }
            }
        }
        return items;
    }

}
