package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.OrderDetailActivity;

/**
 * Asks why an order is refused: one of the listed reasons, or a reason typed in, which wins when
 * not blank. OK calls back with the reason's text.
 */
public class RefuseReasonDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int screenWidth;
	private OrderDetailActivity.OnItemClick onItemClick;
	TextView[] tvReasons;
	EditText etContent;
	/** The listed reason chosen; the first one until another is tapped. */
	private TextView selected;

	public RefuseReasonDialog(Context context, int screenWidth, OrderDetailActivity.OnItemClick onItemClick) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.screenWidth = screenWidth;
		this.onItemClick = onItemClick;
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.dialog_refuse_cause, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		tvReasons = new TextView[] { (TextView) view.findViewById(R.id.tv_1), (TextView) view.findViewById(R.id.tv_2),
				(TextView) view.findViewById(R.id.tv_3) };
		etContent = (EditText) view.findViewById(R.id.et_content);
		for (TextView tv : tvReasons) {
			tv.setOnClickListener(this);
		}
		view.findViewById(R.id.tv_oK).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		select(tvReasons[0]);
	}

	private void select(TextView reason) {
		selected = reason;
		for (TextView tv : tvReasons) {
			boolean on = tv == reason;
			tv.setBackgroundResource(on ? R.drawable.shape_order_delivery_time
					: R.drawable.shape_order_delivery_time_unselected);
			tv.setTextColor(context.getResources().getColor(on ? R.color.color_91ce4c : R.color.color_838383));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			dismiss();
		} else if (id == R.id.tv_oK) {
			String reason = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				reason = selected.getText().toString();
			}
			if (TextUtils.isEmpty(reason)) {
				Toast.makeText(context, "请选择拒绝原因", Toast.LENGTH_SHORT).show();
				return;
			}
			dismiss();
			if (onItemClick != null) {
				onItemClick.onClick(reason);
			}
		} else if (v instanceof TextView) {
			select((TextView) v);
		}
	}
}
