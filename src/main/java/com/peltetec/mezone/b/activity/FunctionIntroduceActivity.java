package com.peltetec.mezone.b.activity;

import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.EActivity;

/**
 * 功能介绍：应用各项功能的说明文字（见布局）。
 */
@EActivity(R.layout.act_function_introduce)
public class FunctionIntroduceActivity extends MeZone3BaseActivity {

	/**
	 * Only a title entry, and unlike the screens with a second entry, no onTitleRightClick is
	 * overridden here.
	 */
	public static final String[] TITLE = new String[] { "功能介绍" };

}
