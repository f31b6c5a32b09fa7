package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.OrderDetailActivity;

/**
 * Asks whether to accept a reservation order; OK calls back with "accept".
 */
public class AcceptDialog extends Dialog implements View.OnClickListener {
	private int screenWidth;
	private OrderDetailActivity.OnItemClick onItemClick;

	public AcceptDialog(Context context, int screenWidth, OrderDetailActivity.OnItemClick onItemClick) {
		super(context, R.style.DialogStyle_1);
		this.screenWidth = screenWidth;
		this.onItemClick = onItemClick;
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.dialog_accept, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		view.findViewById(R.id.tv_oK).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.tv_oK && onItemClick != null) {
			onItemClick.onClick("accept");
		}
	}
}
