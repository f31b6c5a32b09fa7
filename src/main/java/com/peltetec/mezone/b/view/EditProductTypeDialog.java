/*
 * Edits a product category name in a centered dialog, prefilled with the given name, with the
 * keyboard shown. hasEdit records whether the text changed after setup. OK rejects an empty name
 * with a message and keeps the dialog open. Otherwise it calls onEnsure only if the text was
 * edited, and then closes the dialog.
 */
package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.utils.ContentUtils;

/**
 * 编辑产品分类
 * 
 *
 */
public abstract class EditProductTypeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int screenWidth;
	private TextView etName;
	private TextView tvCancel;
	private TextView tvOk;
	String name;
	/**
	 * This flag is set by the text watcher and never cleared. It gates the onEnsure call.
	 */
	boolean hasEdit = false;

	public EditProductTypeDialog(Context context, int screenWidth,  String name) {
		super(context, R.style.DialogStyle_1);
		this.context = context;
		this.screenWidth = screenWidth;
		this.name = name;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View view = View.inflate(context, R.layout.dialog_edit_producttype, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		etName = (TextView) view.findViewById(R.id.et_name);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvOk = (TextView) view.findViewById(R.id.tv_oK);
		if (!TextUtils.isEmpty(name)) {
			// The prefill happens before the watcher is attached below, so it does not count as an
			// edit.
			etName.setText(name);
		}

		etName.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any change sets the flag, even one that ends with the original text, so typing
				// and then restoring the name still triggers onEnsure.
				hasEdit = true;
			}
		});
		// The keyboard is forced visible, and the window resizes to make room for it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
		// A tv_1 click closes the dialog just as cancel does. Clicks on the name field itself fall
		// through to default.
		case R.id.tv_1:
			dismiss();
			break;
		case R.id.tv_oK:
			// This local variable shadows the name field, and the trimmed text is not used: spaces
			// alone count as a non-empty name.
			String name = etName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ContentUtils.showMsg(context, "请输入经营项目分类名称！");
				// Returning here skips dismiss, so the user can correct the name.
				return;
			}
			if (hasEdit) onEnsure(name);
			dismiss();
			break;
		default:
			break;
		}
	}

	public abstract void onEnsure(String name);
}
