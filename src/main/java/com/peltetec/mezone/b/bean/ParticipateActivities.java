/*
 * Holds one page of ParticipateActivity entries: a has_next flag, item and page totals, and the
 * items, with plain accessors and no checks.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

public class ParticipateActivities {

    boolean has_next;
    int num_items;
    int num_pages;
    /**
     * Returned by getItems as the same list rather than a copy; it is null until set.
     */
    ArrayList<ParticipateActivity> items;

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

    public ArrayList<ParticipateActivity> getItems() {
        return items;
    }

    public void setItems(ArrayList<ParticipateActivity> items) {
        this.items = items;
    }


}
