/*
 * Wraps a single Statistics under field R, with nothing else.
 */
package com.peltetec.mezone.b.bean;

public class StatisticsTianHua {
   Statistics R;

public Statistics getR() {
	return R;
}

public void setR(Statistics r) {
	R = r;
}
}
