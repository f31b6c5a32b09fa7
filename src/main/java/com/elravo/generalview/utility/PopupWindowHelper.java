package com.elravo.generalview.utility;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupWindowHelper {

	private PopupWindowHelper() {
	}

	/**
	 * A focusable popup showing content, with a transparent background, so that BACK or a touch
	 * outside it dismisses it.
	 */
	public static PopupWindow createPopupWindow(View content, int width, int height) {
		PopupWindow pw = new PopupWindow(content, width, height, true);
		// A background is set, even a transparent one, because older platform versions dismiss on
		// outside touch and BACK only when there is one.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setOutsideTouchable(true);
		return pw;
	}
}
