/*
 * Serializable holder with no fields beyond a fixed serialVersionUID.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

public class AppUpdate implements Serializable {
	
	private static final long serialVersionUID = 1L;

}
