package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

/**
 * 登录，修改之类的请求操作时，显示的对话框
 */
public class Dialogs {
	/**
	 * Only one reference is kept: each showProgress first closes a dialog still showing, then
	 * replaces it.
	 */
	static Dialog dialog = null;

	/**
	 * 显示圆形对话框
	 * 	
	 * @param context  上下文
	 * @param message   显示的消息
	 */
	public static void showProgress(Context context, String message) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(context);
		// show() comes first because the dialog builds its default content while showing; the
		// layout set afterwards replaces it.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.login_dialog);
		ImageView imageView = (ImageView) dialog.getWindow().findViewById(R.id.pro_iv);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
		imageView.setAnimation(animation);
		TextView tv = (TextView)dialog.getWindow().findViewById(R.id.tv_progress);
		tv.setText(message);
	}
	
	/**
	 * 对话框消失
	 * @param context 上下文
	 */
	public static void dismiss(Context context) {
		// Requires showProgress to have run first, otherwise dialog is null.
		dialog.dismiss();
	}
}
