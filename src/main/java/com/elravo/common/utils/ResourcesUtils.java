/*
 * Resolves resource ids by name within the app's own package and reads string resources, returning
 * 0 or null instead of throwing.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class ResourcesUtils {
	
	public static int getIdentifier(Context context, String type, String name) {
		// A null or empty name gives 0, the same value getIdentifier returns when nothing matches.
		if(TextUtils.isEmpty(name))
			return 0;
		
		return context.getResources().getIdentifier(name, type, 
				context.getPackageName());
	}
	
	public static String getString(Context context, int resid) {
		String sString = null;
		try {
			sString = context.getResources().getString(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sString;
	}
}
