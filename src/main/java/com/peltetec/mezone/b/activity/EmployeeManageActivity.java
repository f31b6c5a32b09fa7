/*
 * Staff management screen that only reports RESULT_OK to its caller from initData and sets up no
 * views.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;

import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_employee_manage)
public class EmployeeManageActivity extends MeZone3BaseActivity {

	final static String[] TITLE = { "员工管理" };
 
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		setResult(RESULT_OK);
	}

	@Override
	protected void initView() {

	}
 
}
