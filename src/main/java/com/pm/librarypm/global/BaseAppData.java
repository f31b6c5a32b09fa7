/*
 * Holds app-wide settings by extending AbAppData with a static, mutable debug flag.
 */
package com.pm.librarypm.global;

import com.ab.global.AbAppData;

public class BaseAppData extends AbAppData {
	
	public static boolean DEBUG = true;
	
}
