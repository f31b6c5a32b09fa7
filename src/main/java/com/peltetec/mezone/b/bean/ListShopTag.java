/*
 * Pairs a selected_tags list with an all_tags list of ShopTag. Nothing here checks that the
 * selected tags appear in the full list, and both lists are null until set.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ListShopTag implements Serializable{
    ArrayList<ShopTag> selected_tags;

    ArrayList<ShopTag> all_tags;

    public ArrayList<ShopTag> getSelected_tags() {
        return selected_tags;
    }

    public void setSelected_tags(ArrayList<ShopTag> selected_tags) {
        this.selected_tags = selected_tags;
    }

    public ArrayList<ShopTag> getAll_tags() {
        return all_tags;
    }

    public void setAll_tags(ArrayList<ShopTag> all_tags) {
        this.all_tags = all_tags;
    }
}
