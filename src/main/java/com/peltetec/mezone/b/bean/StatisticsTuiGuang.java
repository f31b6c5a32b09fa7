/*
 * Groups three Statistics objects under fields I, C and L; each is independent and null until set.
 */
package com.peltetec.mezone.b.bean;

public class StatisticsTuiGuang {
	Statistics I;
	Statistics C;
	Statistics L;

	public Statistics getI() {
		return I;
	}

	public void setI(Statistics i) {
		I = i;
	}

	public Statistics getC() {
		return C;
	}

	public void setC(Statistics c) {
		C = c;
	}

	public Statistics getL() {
		return L;
	}

	public void setL(Statistics l) {
		L = l;
	}

}
