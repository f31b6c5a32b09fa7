/*
 * Chart data holder: parallel date labels and two double series, an integer maximum and an
 * attached message, all stored and returned by reference without copying.
 */
package com.peltetec.mezone.b.bean;

public class Statistics {
	/**
	 * No check ties the three arrays to one length; code that indexes them together has to ensure
	 * it.
	 */
	String date[];
	double business_data[];
	double industry_data[];
	int max_data;
	StatisticsMessage message;
	public String[] getDate() {
		return date;
	}
	public void setDate(String[] date) {
		this.date = date;
	}
	public double[] getBusiness_data() {
		return business_data;
	}
	public void setBusiness_data(double[] business_data) {
		this.business_data = business_data;
	}
	public double[] getIndustry_data() {
		return industry_data;
	}
	public void setIndustry_data(double[] industry_data) {
		this.industry_data = industry_data;
	}
	public int getMax_data() {
		return max_data;
	}
	public void setMax_data(int max_data) {
		this.max_data = max_data;
	}
	public StatisticsMessage getMessage() {
		return message;
	}
	public void setMessage(StatisticsMessage message) {
		this.message = message;
	}
	
}
