/*
 * Shows a single button that, on each tap, builds an AbTaskItem and hands it to the AbTaskQueue.
 * The item's listener has two parts: getList builds a one-element list holding an empty map, and
 * update logs each element of the list it is given. onStart and onStop only pass through to the
 * base activity.
 */
package com.peltetec.mezone.b.activity.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.task.AbTaskQueue;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestAESActivity extends MeZone3BaseActivity {
	/**
	 * 16字节加密密钥 AES加密
	 */
	public static final String ENCRYPT_16 = "KEY_PLACEHOLDER_";
	/**
	 * Built by repeating the 16-character key twice, so it is 32 characters long.
	 */
	public static final String ENCRYPT_32 = ENCRYPT_16 + ENCRYPT_16;
	/**
	 * Holds the sixteen hexadecimal digits in order, so the digit for a value from 0 to 15 is the
	 * character at that index; for example, 10 gives 'A'.
	 */
	private static final String HEX = "0123456789ABCDEF";
	
	/**
	 * 任务队列
	 */
	private AbTaskQueue taskQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button bt = new Button(this);
		bt.setText("测试AES加密");
		setContentView(bt);
		
		//初始化
		taskQueue = AbTaskQueue.getInstance();
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbTaskItem item = new AbTaskItem();
				item.setListener(new AbTaskListListener() {
					@Override
					public void update(List<?> paramList) {
						// Logs each element of the list returned by getList.
						for (int i = 0; i < paramList.size(); i++) {
							Log.e("===>", "" + paramList.get(i));
						}
					}

					@Override
					public List<?> getList() {
						// The map stays empty, so the single element passed to update logs as
						// "{}", the HashMap text for an empty map.
						Map<String, String> pagemap = new HashMap<String, String>();
						return Collections.singletonList(pagemap);
					}
				});
				taskQueue.execute(item);
				
			}
			
			
		});
		
		
	}
	
	class AesTask extends AsyncTask<Void, Integer, String>{
		@Override
		protected String doInBackground(Void... params) {
			return null;
		}
		/**
		 * Only a non-null result is logged, under an empty tag.
		 */
		protected void onPostExecute(String result){
			if (result != null) {
				Log.e("", result);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
