// Stand-in for the AndBase library's AbTitleBar: the frame activity's own title bar. The Mezone
// screens draw their own MezoneTitleBar, so this one is never placed in a layout.
package com.ab.view.titlebar;

import android.content.Context;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

	public AbTitleBar(Context context) {
		super(context);
	}
}
