/*
 * Holds one page of BusinessConsultant results: a has_next flag, item and page totals, and the
 * page's items, with plain getters and setters.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

public class BusinessConsultants {

    boolean has_next;

    int num_items;
    int num_pages;

    /**
     * Null until setItems is called, and getItems returns this same list rather than a copy.
     */
    ArrayList<BusinessConsultant> items;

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

    public ArrayList<BusinessConsultant> getItems() {
        return items;
    }

    public void setItems(ArrayList<BusinessConsultant> items) {
        this.items = items;
    }


}
