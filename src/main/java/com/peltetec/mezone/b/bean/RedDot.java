/*
 * Twelve independent boolean flags, each false until its setter is called and read through
 * JavaBeans is-getters; nothing links one flag to another.
 */
package com.peltetec.mezone.b.bean;

/**
 * Accessors keep the all-caps field names, so under JavaBeans introspection each property name
 * stays uppercase, e.g. isYHCX maps to property YHCX rather than yHCX.
 */
public class RedDot {
	boolean YHCX;
	boolean DPLY;
	boolean PJGL;
	boolean XXHZ;
	boolean JYXM;
	boolean KHGL;
	boolean DDZX;
	boolean YGGL;
	boolean GGCS;
	boolean HYPF;
	boolean SYCM;

	public boolean isYHCX() {
		return YHCX;
	}

	public void setYHCX(boolean yHCX) {
		YHCX = yHCX;
	}

	public boolean isDPLY() {
		return DPLY;
	}

	public void setDPLY(boolean dPLY) {
		DPLY = dPLY;
	}

	public boolean isPJGL() {
		return PJGL;
	}

	public void setPJGL(boolean pJGL) {
		PJGL = pJGL;
	}

	public boolean isXXHZ() {
		return XXHZ;
	}

	public void setXXHZ(boolean xXHZ) {
		XXHZ = xXHZ;
	}

	public boolean isJYXM() {
		return JYXM;
	}

	public void setJYXM(boolean jYXM) {
		JYXM = jYXM;
	}

	public boolean isKHGL() {
		return KHGL;
	}

	public void setKHGL(boolean kHGL) {
		KHGL = kHGL;
	}

	public boolean isDDZX() {
		return DDZX;
	}

	public void setDDZX(boolean dDZX) {
		DDZX = dDZX;
	}

	public boolean isYGGL() {
		return YGGL;
	}

	public void setYGGL(boolean yGGL) {
		YGGL = yGGL;
	}

	public boolean isGGCS() {
		return GGCS;
	}

	public void setGGCS(boolean gGCS) {
		GGCS = gGCS;
	}

	public boolean isHYPF() {
		return HYPF;
	}

	public void setHYPF(boolean hYPF) {
		HYPF = hYPF;
	}

	public boolean isSYCM() {
		return SYCM;
	}

	public void setSYCM(boolean sYCM) {
		SYCM = sYCM;
	}

	public boolean isSJFW() {
		return SJFW;
	}

	public void setSJFW(boolean sJFW) {
		SJFW = sJFW;
	}

	/**
	 * Declared after its accessors, but field order has no effect in Java; like the others it
	 * starts false.
	 */
	boolean SJFW;

}
