/*
 * Holds six scores for business, service and product: three averages and three single scores. All
 * are floats, so both the two-decimal averages and the whole-number scores in the sample fit.
 * Fields are package-private and reached through plain getters and setters.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

public class CommonScore implements Serializable {

    /**
     * avg_service_score : 5.00
     * avg_business_score : 5.00
     * avg_product_score : 5.00
     * business_score : 5
     * product_score : 5
     * service_score : 5
     */

    float avg_business_score;

    /**
     * Every score defaults to 0 until it is set, so an unset score reads the same as a real 0.
     */
    float avg_service_score;

    float avg_product_score;

    /**
     * The sample's whole-number scores are stored as floats, so 5 is held as 5.0f.
     */
    float business_score;

    float product_score;

    float service_score;

    public float getAvg_business_score() {
        return avg_business_score;
    }

    public void setAvg_business_score(float avg_business_score) {
        this.avg_business_score = avg_business_score;
    }

    public float getAvg_service_score() {
        return avg_service_score;
    }

    public void setAvg_service_score(float avg_service_score) {
        this.avg_service_score = avg_service_score;
    }

    public float getAvg_product_score() {
        return avg_product_score;
    }

    public void setAvg_product_score(float avg_product_score) {
        this.avg_product_score = avg_product_score;
    }

    public float getBusiness_score() {
        return business_score;
    }

    public void setBusiness_score(float business_score) {
        this.business_score = business_score;
    }

    public float getService_score() {
        return service_score;
    }

    public void setService_score(float service_score) {
        this.service_score = service_score;
    }

    public float getProduct_score() {
        return product_score;
    }

    public void setProduct_score(float product_score) {
        this.product_score = product_score;
    }
}
