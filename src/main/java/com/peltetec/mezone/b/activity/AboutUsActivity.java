/*
 * Shows the about screen: it fills one text view with the app's label and version name, both read
 * from the package manager.
 */
package com.peltetec.mezone.b.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.EActivity;

/**
 * 关于我们：应用名称与版本号。
 */
@EActivity(R.layout.act_aboutus)
public class AboutUsActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "关于我们" };

	@AbIocView
	TextView about_version_code;

	@Override
	protected void initView() {
		super.initView();
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			// The label and the version name are joined with " V", so version 1.0 shows as
			// "<label> V1.0". If the package lookup fails, the text is not set.
			about_version_code.setText(pinfo.applicationInfo.loadLabel(pm) + " V" + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
