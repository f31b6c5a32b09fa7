// Stand-in for the AndBase library's DrawerToast: a toast that drops in at the top of the screen,
// using the app's "toast" layout (text view tv_toast_content) when the app has one.
package com.ab.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DrawerToast {

	private static DrawerToast instance;

	private final Context context;
	private Toast toast;

	private DrawerToast(Context context) {
		this.context = context;
	}

	public static synchronized DrawerToast getInstance(Context context) {
		if (instance == null) {
			instance = new DrawerToast(context.getApplicationContext());
		}
		return instance;
	}

	/** Shows text, replacing the toast still on screen. */
	public void show(String text) {
		if (toast != null) {
			toast.cancel();
		}
		String pkg = context.getPackageName();
		int layout = context.getResources().getIdentifier("toast", "layout", pkg);
		int textId = context.getResources().getIdentifier("tv_toast_content", "id", pkg);
		if (layout == 0 || textId == 0) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			View view = View.inflate(context, layout, null);
			((TextView) view.findViewById(textId)).setText(text);
			toast = new Toast(context);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		}
		toast.show();
	}
}
