// Stand-in for the AndBase library's AbViewUtil: density-independent pixels to pixels.
package com.ab.util;

import android.content.Context;
import android.util.TypedValue;

public class AbViewUtil {

	private AbViewUtil() {
	}

	/** dp converted to pixels with the screen density of context. */
	public static float dip2px(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
