/*
 * Shows an update prompt with the given text in a centered dialog. When is_update is false, both
 * "later" and "upgrade now" are shown, and each reports to the optional listener and then closes
 * the dialog. When is_update is true, the update is forced: the cancel button and divider are
 * hidden, the back key is swallowed, and every dismiss sends an empty message 0 to the supplied
 * handler, which then must not be null.
 */
package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

/**
 * 版本更新弹窗
 * 
 *
 */
public class AppUpdateDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private int screenWidth;
	private String content;
	private boolean is_update = false;
	private OnClickListener okClickListener;
	private Handler handler;

	public AppUpdateDialog(Context context, String content, boolean is_update, int scWidth,
			OnClickListener okClickListener, Handler handler) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.content = content;
		this.screenWidth = scWidth;
		this.okClickListener = okClickListener;
		this.is_update = is_update;
		this.handler = handler;
		initView();
	}

	/**
	 * 初始化view
	 */
	void initView() {
		View view = View.inflate(context, R.layout.dialog_app_update, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is 80% of the width passed in, truncated to an int, so 1080 gives 864. The
		// height follows the content.
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The views are found through the decor view, so this lookup only works after
		// setContentView above has installed the layout.
		View viewRoot = getWindow().getDecorView();
		TextView tvContent = (TextView) viewRoot.findViewById(R.id.tv_content);
		tvContent.setText(content);
		TextView tvCancel = (TextView) viewRoot.findViewById(R.id.tv_cancel);
		TextView tvOk = (TextView) viewRoot.findViewById(R.id.tv_ok);
		View midLine = viewRoot.findViewById(R.id.mid_line);
		if (is_update) {
			tvCancel.setVisibility(View.GONE);
			midLine.setVisibility(View.GONE);
			// The OK button becomes the only bottom button, so it takes the background with bottom
			// corners in place of the split layout.
			tvOk.setBackgroundResource(R.drawable.shape_bottom_corner);
			setCancelable(true);
			setCanceledOnTouchOutside(false);
		}

		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);
	}

	// 强制更新版本时屏蔽返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false without calling super means back never reaches the dialog's own handling
		// in forced mode. Other keys, and back in optional mode, behave normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && is_update)
		{
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	@Override
	public void dismiss() {
		// The handler message is sent after the dialog has closed, and for every dismiss in forced
		// mode, including the one after "upgrade now".
		super.dismiss();
		if (is_update)
			handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:// 以后再说
			// In forced mode the cancel button is hidden, and even a click that arrives is ignored
			// here.
			if (!is_update) {
				if (okClickListener != null) {
					okClickListener.onCancelClick();
				}
				dismiss();
			}
			break;
		case R.id.tv_ok:// 立即升级
			if (okClickListener != null) {
				okClickListener.onOkClick();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnClickListener {
		void onOkClick();

		void onCancelClick();
		
	}

}
