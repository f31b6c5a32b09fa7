// Stand-in for the AndBase library's AbAlertDialogFragment: an OK/Cancel alert (support-v4
// DialogFragment) with a title and a content view, reporting the choice to a listener.
package com.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	private String title;
	private View contentView;
	private AbDialogOnClickListener listener;

	public static AbAlertDialogFragment newInstance(String title, View contentView, AbDialogOnClickListener listener) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		f.title = title;
		f.contentView = contentView;
		f.listener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);
		if (contentView != null) {
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			builder.setView(contentView);
		}
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onPositiveClick();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onNegativeClick();
				}
			}
		});
		return builder.create();
	}
}
