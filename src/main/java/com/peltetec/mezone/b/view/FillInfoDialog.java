/*
 * Shows a message with cancel and confirm buttons in a DialogFragment. Confirm calls gotoFillInfo
 * and then dismisses, while cancel only dismisses. The message travels in the fragment's
 * arguments, so a re-created instance can still show it.
 */
package com.peltetec.mezone.b.view;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

/**
 * 
 * 填写信息的对话框
 * 
 *
 */
public abstract class FillInfoDialog extends DialogFragment {
	Context mContext;
	View contentView;
	TextView tv_message;
	View tv_cancel;
	View tv_ensure;
	String message;

	/** For the fragment manager, which re-creates the dialog with its arguments. */
	public FillInfoDialog() {
	}

	/**
	 * The message is stored in the arguments as well as the field, because onCreateView reads it
	 * only from the arguments.
	 */
	public FillInfoDialog(Context context, String message) {
		this.mContext = context;
		this.message = message;
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = inflater.inflate(R.layout.dialog_fillinfo, null);
		tv_cancel = contentView.findViewById(R.id.tv_cancel);
		tv_ensure = contentView.findViewById(R.id.tv_ensure);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		// An instance created with the no-argument constructor must have a "message" argument set
		// before it is shown, or getArguments is null here.
		message = getArguments().getString("message");
		tv_message.setText(message);
		tv_cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_ensure.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// gotoFillInfo runs before dismiss, while the fragment is still attached.
				gotoFillInfo();
				dismiss();
			}
		});
		return contentView;
	}

	public abstract void gotoFillInfo();
}
