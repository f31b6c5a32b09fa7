/*
 * One metric row: a type string naming the metric and three ints for yesterday, the day before and
 * the same day last week. The sample in DataService lists stay_count, stay_length, visitor_count,
 * interactivity and dwell_times as types.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

public class DataServiceItem implements Serializable{

    /**
     * before_yesterday : 548
     * last_week_today : 0
     * yesterday : 729
     * type : stay_count
     */

    int before_yesterday;
    int last_week_today;
    int yesterday;
    String type;

    public int getBefore_yesterday() {
        return before_yesterday;
    }

    public void setBefore_yesterday(int before_yesterday) {
        this.before_yesterday = before_yesterday;
    }

    public int getLast_week_today() {
        return last_week_today;
    }

    public void setLast_week_today(int last_week_today) {
        this.last_week_today = last_week_today;
    }

    public int getYesterday() {
        return yesterday;
    }

    public void setYesterday(int yesterday) {
        this.yesterday = yesterday;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
