// Stand-in for the AndBase library's AbDialogUtil: shows an AbAlertDialogFragment in the
// FragmentActivity that the content view belongs to.
package com.ab.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ab.fragment.AbAlertDialogFragment;

public class AbDialogUtil {

	private static final String DIALOG_TAG = "ab_alert_dialog";

	public static AbAlertDialogFragment showAlertDialog(String title, View view,
			AbAlertDialogFragment.AbDialogOnClickListener listener) {
		Context context = view.getContext();
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (!(context instanceof FragmentActivity)) {
			throw new IllegalArgumentException("The view does not belong to a FragmentActivity");
		}
		AbAlertDialogFragment dialog = AbAlertDialogFragment.newInstance(title, view, listener);
		dialog.show(((FragmentActivity) context).getSupportFragmentManager(), DIALOG_TAG);
		return dialog;
	}
}
