/*
 * Holds an is_pro_applied flag, a rank and a list of DataServiceItem rows, one per metric type in
 * the sample above. Field names match the sample's keys, and the class only stores and returns
 * values.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DataService implements Serializable {

    /**
     * is_pro_applied : true
     * rank : 10
     * data : [{"before_yesterday":548,"last_week_today":0,"yesterday":729,"type":"stay_count"},{"before_yesterday":0,"last_week_today":0,"yesterday":0,"type":"stay_length"},{"before_yesterday":3,"last_week_today":0,"yesterday":3,"type":"visitor_count"},{"before_yesterday":16.67,"last_week_today":0,"yesterday":25,"type":"interactivity"},{"before_yesterday":546,"last_week_today":0,"yesterday":726,"type":"dwell_times"}]
     */

    boolean is_pro_applied;
    /**
     * A plain int; nothing here bounds or checks it.
     */
    int rank;
    /**
     * before_yesterday : 548
     * last_week_today : 0
     * yesterday : 729
     * type : stay_count
     */

    ArrayList<DataServiceItem> data;

    public boolean isIs_pro_applied() {
        return is_pro_applied;
    }

    public void setIs_pro_applied(boolean is_pro_applied) {
        this.is_pro_applied = is_pro_applied;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up here; it is null until set.
     */
    public ArrayList<DataServiceItem> getData() {
        return data;
    }

    public void setData(ArrayList<DataServiceItem> data) {
        this.data = data;
    }


}
