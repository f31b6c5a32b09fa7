/*
 * Groups three Statistics objects under fields D, O and V; each stays null until its setter runs.
 */
package com.peltetec.mezone.b.bean;

public class StatisticsYunYing {
	Statistics D;
	Statistics O;
	Statistics V;
	public Statistics getD() {
		return D;
	}
	public void setD(Statistics d) {
		D = d;
	}
	public Statistics getO() {
		return O;
	}
	public void setO(Statistics o) {
		O = o;
	}
	public Statistics getV() {
		return V;
	}
	public void setV(Statistics v) {
		V = v;
	}
	
}
