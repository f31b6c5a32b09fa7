/*
 * Lets the user pick a delivery time of 15, 30, 45 or 60 minutes, and reports the choice as a
 * string. The time field holds the current choice. Tapping an option stores its minutes and
 * restyles all four options so that only the tapped one looks selected. OK passes the stored
 * string to the order screen's OnItemClick and closes the dialog. Cancel closes it without a
 * callback.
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
import com.peltetec.mezone.b.activity.OrderDetailActivity;

public class DeliveryTimeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int screenWidth;
	private OrderDetailActivity.OnItemClick onItemClick;
	/**
	 * This is the default choice, so tapping OK without choosing an option reports "15".
	 */
	private String time = "15";
	TextView tv15;
	TextView tv30;
	TextView tv45;
	TextView tv60;
	TextView tvCancel;
	TextView tvOk;

	public DeliveryTimeDialog(Context context, int screenWidth, OrderDetailActivity.OnItemClick onItemClick) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.screenWidth = screenWidth;
		this.onItemClick = onItemClick;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View view = View.inflate(context, R.layout.dialog_delivery_time, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog is 80% of the passed screen width, so 1080 gives 864. Its height wraps the
		// content.
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		tv15 = (TextView) view.findViewById(R.id.tv_15_minutes);
		tv30 = (TextView) view.findViewById(R.id.tv_30_minutes);
		tv45 = (TextView) view.findViewById(R.id.tv_45_minutes);
		tv60 = (TextView) view.findViewById(R.id.tv_60_minutes);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvOk = (TextView) view.findViewById(R.id.tv_oK);

		// All six views share this one listener, and onClick tells them apart by view id.
		tv15.setOnClickListener(this);
		tv30.setOnClickListener(this);
		tv45.setOnClickListener(this);
		tv60.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_oK:
			// A null callback is allowed. The dialog still closes, but the choice is lost.
			if (onItemClick != null) {
				onItemClick.onClick(time);
			}
			dismiss();
			break;
		// Each option case follows the same steps: the selected background and green text go to
		// the tapped option, and the unselected background and grey text go to the other three.
		// Adding an option means updating every case.
		case R.id.tv_15_minutes:
			tv15.setBackgroundResource(R.drawable.shape_order_delivery_time);
			tv15.setTextColor(this.context.getResources().getColor(R.color.color_91ce4c));
			tv30.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv45.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv60.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv30.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv45.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv60.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			// Only the time string is kept. The styling above is purely visual, and OK reads only
			// this field.
			time = "15";
			break;
		// This is the same pattern, with 30 minutes selected.
		case R.id.tv_30_minutes:
			tv30.setBackgroundResource(R.drawable.shape_order_delivery_time);
			tv30.setTextColor(this.context.getResources().getColor(R.color.color_91ce4c));
			tv15.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv45.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv60.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv15.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv45.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv60.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			time = "30";
			break;
		// This is the same pattern, with 45 minutes selected.
		case R.id.tv_45_minutes:
			tv45.setBackgroundResource(R.drawable.shape_order_delivery_time);
			tv45.setTextColor(this.context.getResources().getColor(R.color.color_91ce4c));
			tv15.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv30.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv60.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv15.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv30.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv60.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			time = "45";
			break;
		// This is the same pattern, with 60 minutes selected. Ids not listed here are ignored.
		case R.id.tv_60_minutes:
			tv60.setBackgroundResource(R.drawable.shape_order_delivery_time);
			tv60.setTextColor(this.context.getResources().getColor(R.color.color_91ce4c));
			tv15.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv30.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv45.setBackgroundResource(R.drawable.shape_order_delivery_time_unselected);
			tv15.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv30.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			tv45.setTextColor(this.context.getResources().getColor(R.color.color_838383));
			time = "60";
			break;
		}
	}
}
