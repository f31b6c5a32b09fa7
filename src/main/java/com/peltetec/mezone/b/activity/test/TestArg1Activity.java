/*
 * Exercises fields marked @ActivityArg across a chain of activities. initData fills value1 to
 * value5 with sample values, and initView binds the text view, button and toggle and prints the
 * values. A click calls setIntentExtrasSave with the inverse of the toggle state and then starts
 * TestArg2Activity. TestClass wraps the list so that a Serializable object is among the arguments.
 */
package com.peltetec.mezone.b.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.Serializable;
import java.util.ArrayList;

@EActivity(R.layout.test_arg1)
public class TestArg1Activity extends MeZone3BaseActivity {
	
	static final String[] TITLE = new String[] {"Activity间自动传值测试"};
	
	@ActivityArg
	boolean value1;
	
	@ActivityArg
	Integer value2;
	
	@ActivityArg
	String[] value3;
	
	@ActivityArg
	ArrayList<String> value4;
	
	@ActivityArg
	TestClass value5;
	
	Button bt;
	TextView tv;
	ToggleButton tb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// setValues is an overridable hook: TestArg2Activity and TestArg3Activity replace it, so
		// these sample values are set only in this class.
		setValues();
	}
	
	protected void setValues(){
		value1 = true;
		value2 = 10;
		value3 = new String[]{"11","abc",",.';"};
		value4 = new ArrayList<String>();
		// value4 copies value3 element by element, giving ["11", "abc", ",.';"]. value5 then wraps
		// that same list instance, not a copy.
		int size = value3.length;
		for(int i = 0; i < size; i++){
			value4.add(value3[i]);
		}
		value5 = new TestClass();
		value5.value = value4;
	}

	@Override
	protected void initView() {
		super.initView();
		tv = (TextView) findViewById(R.id.tv);
		bt = (Button) findViewById(R.id.bt);
		tb = (ToggleButton) findViewById(R.id.tb);
		bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				click();
			}
		});
		
		setTv();
	}
	
	protected void setTv(){
		StringBuffer sb = new StringBuffer();
		sb.append("value1 = " + value1);
		sb.append("\nvalue2 = " + value2);
		// value3 is an array, so string concatenation prints its type and hash code, not its
		// elements. value4 and value5 print their contents through the toString of ArrayList and
		// TestClass.
		sb.append("\nvalue3 = " + value3);
		sb.append("\nvalue4 = " + value4);
		sb.append("\nvalue5 = " + value5);
		tv.setText(sb.toString());
	}
	
	void click(){
		// A checked toggle passes false, and an unchecked one passes true.
		if(tb.isChecked()){
			setIntentExtrasSave(false);
		}else{
			setIntentExtrasSave(true);
		}
		Intent intent = new Intent(this, TestArg2Activity.class);
		startActivity(intent);
	}
	
	public static class TestClass implements Serializable{
		public ArrayList<String> value;

		@Override
		public String toString() {
			// Delegates to the list, so value must be set before the object is printed, or this
			// throws a NullPointerException.
			return value.toString();
		}
		
	}
	
}
