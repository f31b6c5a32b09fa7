/*
 * Holds one page of Combo results with a has_next flag and item and page totals, with getters and
 * setters and no validation.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

public class ListCombo {
    boolean has_next;
    int num_items;
    int num_pages;
    /**
     * Null until setItems is called; getItems hands back this same list, not a copy.
     */
    ArrayList<Combo> items;

    public boolean isHas_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public int getNum_pages() {
        return num_pages;
    }

    public void setNum_pages(int num_pages) {
        this.num_pages = num_pages;
    }

    public ArrayList<Combo> getItems() {
        return items;
    }

    public void setItems(ArrayList<Combo> items) {
        this.items = items;
    }
}
