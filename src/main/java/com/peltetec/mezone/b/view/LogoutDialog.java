/*
 * Asks the user to confirm logging out in a centered dialog. Cancel closes it. OK calls the
 * subclass's onOkClick and does not close the dialog itself.
 */
package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

/**
 * 退出登录弹窗
 * 
 *
 */
public abstract class LogoutDialog extends Dialog {

	Context context;
	private int screenWidth;

	public LogoutDialog(Context context, int scWidth) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.screenWidth = scWidth;
		initView();
	}

	/**
	 * 初始化view
	 */
	private  void initView() {
		View view = View.inflate(context, R.layout.dialog_logout, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is 80% of the passed width, so 720 gives 576. The height follows the content.
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The lookups go through the decor view, so they depend on setContentView having run
		// first.
		View viewRoot = getWindow().getDecorView();
		TextView tv_cancle = (TextView) viewRoot.findViewById(R.id.tv_cancel);
		TextView tv_oK = (TextView) viewRoot.findViewById(R.id.tv_oK);
		tv_cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tv_oK.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog stays open after this call, so the subclass must dismiss it if that
				// is needed.
				onOkClick();
			}
		});
	}

	public abstract void onOkClick();

}
