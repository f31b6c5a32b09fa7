/*
 * TITLE holds two strings and a drawable id, so it is typed Object[]. The title-text and
 * right-button hooks each write what was tapped into tv.
 */
package com.peltetec.mezone.b.activity.test;

import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.pm.librarypm.annotations.EActivity;

/**
 * 标题栏测试：左（文字）、中（标题）、右（图标）三部分的 MezoneTitleBar，点中间和右边时在下方显示。
 */
@EActivity(R.layout.test_titlebar)
public class TestTitleBarActivity extends MeZone3BaseActivity {

	static final Object[] TITLE = new Object[] { "返回", "标题栏测试", R.drawable.icon_more };

	@AbIocView
	TextView tv;

	@Override
	protected void onTitleTextClick() {
		super.onTitleTextClick();
		// The text is read back from the title bar's TextView, not from TITLE.
		tv.setText("点击了标题：" + getTitlebar().getTv_title().getText());
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		tv.setText("点击了右边的按钮");
	}
}
