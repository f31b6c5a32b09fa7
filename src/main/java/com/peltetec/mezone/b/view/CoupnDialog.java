/*
 * Shows a title, two message lines and a barcode string in a centered dialog with a single OK
 * button. Subclasses supply clickOK, which runs after the dialog has been dismissed.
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

public abstract class CoupnDialog extends Dialog implements View.OnClickListener {
	String title;
	String message1;
	String message2;
	String barcode;
	private Context context;
	private int screenWidth;
	private TextView tvOk;
	private TextView tv_messagedescrationtitle;
	private TextView tv_message1;
	private TextView tv_message2;
	private TextView tv_barcode;

	/**
	 * The texts are written into the views once, during construction, so changing the fields later
	 * does not update what is shown.
	 */
	public CoupnDialog(Context context, int screenWidth, String title,String message1, String message2, String barcode) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.screenWidth = screenWidth;
		this.title = title;
		this.message1 = message1;
		this.message2 = message2;
		this.barcode = barcode;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View view = View.inflate(context, R.layout.dialog_coupnstatu, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is 80% of the passed screen width, so 720 gives 576. The height wraps the
		// content.
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		tvOk =  (TextView) view.findViewById(R.id.tv_oK);
		tv_messagedescrationtitle =  (TextView) view.findViewById(R.id.tv_messagedescrationtitle);
		// Dialog.findViewById searches the installed content, so these lookups find the same views
		// that view.findViewById would.
		tv_message1 = (TextView) findViewById(R.id.tv_messagedescration);
		tv_message2 = (TextView) findViewById(R.id.tv_messagedescration1);
		tv_barcode = (TextView) findViewById(R.id.tv_barcode);
		
		tv_messagedescrationtitle.setText(title);
		tv_message1.setText(message1);
		tv_barcode.setText(barcode);
		tv_message2.setText(message2);
		
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_oK:
			// dismiss runs before clickOK, so the subclass callback runs with the dialog already
			// closing and must not rely on it still being visible.
			dismiss();
			clickOK();
			break;
		default:
			break;
		}
	}

	public abstract void clickOK();
}
