/*
 * Second step of the argument chain. It inherits TestArg1Activity's fields and view wiring, adds
 * value6, and declares its own boolean value2, which hides the inherited Integer field. On click
 * it forwards to TestArg3Activity using the same toggle logic. Its setValues sets only value6, to
 * 123, so value1 and value3 to value5 are not assigned here.
 */
package com.peltetec.mezone.b.activity.test;

import android.content.Intent;
import android.os.Bundle;

import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.test_arg1)
public class TestArg2Activity extends TestArg1Activity {
	
	@ActivityArg
	boolean value2;
	
	@ActivityArg
	int value6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	void click() {
		if(tb.isChecked()){
			setIntentExtrasSave(false);
		}else{
			setIntentExtrasSave(true);
		}
		Intent intent = new Intent(this, TestArg3Activity.class);
		startActivity(intent);
	}

	@Override
	protected void setValues() {
		value6 = 123;
	}

	@Override
	protected void setTv() {
		StringBuffer sb = new StringBuffer();
		sb.append("value1 = " + value1);
		// Reads the boolean value2 declared in this class, not the Integer field of
		// TestArg1Activity.
		sb.append("\nvalue2 = " + value2);
		sb.append("\nvalue3 = " + value3);
		sb.append("\nvalue4 = " + value4);
		sb.append("\nvalue5 = " + value5);
		sb.append("\nvalue6 = " + value6);
		tv.setText(sb.toString());
	}
	
}
