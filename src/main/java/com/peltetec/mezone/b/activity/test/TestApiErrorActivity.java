/*
 * Feeds a canned server response straight into a MezoneResponseHandler, with no network call.
 * onClick builds a JSON envelope and splices a serialized Test object into its result array. It
 * then calls the handler's raw onSuccess for bt_200, or its raw onFailure with status 403, 404 or
 * 500 for the other buttons. The handler's typed onSuccess and onFailure overrides show a toast
 * with what they receive.
 */
package com.peltetec.mezone.b.activity.test;

import android.view.View;
import android.widget.Button;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.peltetec.mezone.b.bean.Test;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.JsonUtils;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.test_apierror)
public class TestApiErrorActivity extends MeZone3BaseActivity{
	
	@AbIocView(click="onClick")
	Button bt_200;
	
	@AbIocView(click="onClick")
	Button bt_403;
	
	@AbIocView(click="onClick")
	Button bt_404;
	
	@AbIocView(click="onClick")
	Button bt_500;
	
	public void onClick(View v) {
		// The envelope sets status "0", lists per-field form errors plus an "__all__" entry, and
		// holds the literal word json inside its result array as a placeholder.
		String result = 
				"{"+
					"\"status\":\"0\","+
					"\"message\":\"forminputerror\","+
					"\"form_errors\":"+
					"{"+
						"\"phone\":"+
						"["+
							"\"请输入您的联系电话。\""+
						"],"+
						"\"address\":"+
						"["+
							"\"请填写详细地址。\""+
						"],"+
						"\"address\":[\"请填写详细地址。\"],"+
						"\"__all__\":[\"您的商铺正在审核或已经通过审核，不可以更改商铺信息\"]"+
					"},"+
					"\"result\":[json]"+
				"}";
		Test t = new Test();
		t.setA("this is a");
		List<String> b = new ArrayList<String>();
		b.add("b1");
		b.add("b2");
		b.add("b3");
		t.setB(b);
		String json = JsonUtils.toJSON(t);
		// replace swaps every occurrence of "json", and only the result array's placeholder
		// matches. The envelope therefore ends with "result":[<serialized t>].
		result = result.replace("json", json);
		MezoneResponseHandler<List<Test>> responseHandler = new MezoneResponseHandler<List<Test>>(activity){
			@Override
			public void onSuccess(List<Test> result) {
				mToast.show(result.get(0).toString());
			}
			
			@Override
			public void onFailure(String error) {
				mToast.show(error.toString());
			}
		};
		Map<String,String> queryStringParams = new HashMap<String,String>();
		// Buttons are matched by reference against the injected fields; any other view falls
		// through with no call.
		if (v == bt_200) {
			// The headers, and for failures the throwable, are passed as null. The body is the
			// JSON text's bytes in the platform default charset.
			responseHandler.onSuccess(200, null, result.getBytes());
		}else if (v == bt_403) {
			responseHandler.onFailure(403, null, result.getBytes(), null);
		}else if (v == bt_404) {
			responseHandler.onFailure(404, null, result.getBytes(), null);
		}else if (v == bt_500) {
			responseHandler.onFailure(500, null, result.getBytes(), null);
		}
	}
}
