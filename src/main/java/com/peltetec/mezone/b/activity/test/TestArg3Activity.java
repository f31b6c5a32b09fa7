/*
 * Last step of the chain: it reuses TestArg2Activity's display but assigns no values and does
 * nothing on click.
 */
package com.peltetec.mezone.b.activity.test;

import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.test_arg1)
public class TestArg3Activity extends TestArg2Activity {

	@Override
	void click() {}

	@Override
	protected void setValues() {}
	
}
