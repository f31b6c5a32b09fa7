/*
 * Lets the user view and edit the shop's delivery rule: whether delivery is on, free ("F") or
 * charged ("X") delivery, the fee, the minimum order amount and a free-text range description.
 * initData builds one shared check listener, and initView attaches it and a focus listener to the
 * widgets before fetching the current rule. The server reply fills the widgets through
 * updateWidgets, with isOnEdit cleared so those changes do not set hasModified. The right title
 * button validates the form and posts the rule, then finishes with RESULT_OK on success.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.DeliverRule;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_deliverrule)
public class DeliverRuleActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "配送规则" ,"保存"};

	@AbIocView
	RadioButton rb_delivertype1, rb_delivertype3;
	@AbIocView
	EditText et_deliver_fee,et_deliver_base_price, et_content;
	@AbIocView
	LinearLayout ll_deliverconfig, ll_delivertype1,ll_delivertype2,ll_delivertype3;
	@AbIocView
	CheckBox cb_isdeliver;

	CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * True while changes come from the user, so they mark hasModified; updateWidgets clears it
	 * while filling widgets from the server.
	 */
	boolean isOnEdit = true;
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Keeps the two radio buttons mutually exclusive by hand: checking one unchecks the other.
		// Choosing charged delivery moves focus to the fee field, and choosing free delivery takes
		// it away.
		checkListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView == cb_isdeliver) {
					if (isOnEdit) {
						hasModified = true;
					}
					// Unchecking delivery hides the config block, and the keyboard is closed for
					// all three fields because any of them may have had focus when it disappeared.
					if (isChecked) {
						ll_deliverconfig.setVisibility(View.VISIBLE);
					}else{
						ll_deliverconfig.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_deliver_base_price.getWindowToken(), 0); // 强制隐藏键盘
						imm.hideSoftInputFromWindow(et_deliver_fee.getWindowToken(), 0); // 强制隐藏键盘
						imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
					}
				}else {
					// Only checked events act, because unchecking the other button fires this
					// listener again with isChecked false, which must be ignored.
					if (isChecked) {
						if (isOnEdit) {
							hasModified = true;
						}
						if (buttonView == rb_delivertype1) {
							rb_delivertype3.setChecked(false);
							et_deliver_fee.clearFocus();
						}else if (buttonView == rb_delivertype3) {
							rb_delivertype1.setChecked(false);
							et_deliver_fee.requestFocus();
						}
					}
				}

			}
		};


	}

	@Override
	protected void initView() {
		super.initView();
		cb_isdeliver.setOnCheckedChangeListener(checkListener);
		rb_delivertype1.setOnCheckedChangeListener(checkListener);
		rb_delivertype3.setOnCheckedChangeListener(checkListener);
		// Focusing the fee field selects charged delivery, so typing a fee always implies type
		// "X".
		et_deliver_fee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rb_delivertype3.setChecked(hasFocus);
				}
			}
		});
		// Runs after the listeners are attached, so the setChecked calls in updateWidgets also
		// update the config block's visibility.
		fetchData();
	}

	void fetchData() {
		api.get("/product/deliveryrule/get/", new RequestParams(), new MezoneResponseHandler<DeliverRule>(activity) {
			public void onSuccess(DeliverRule result) {
				rule = result;
				updateWidgets();
			};
		});
	}

	DeliverRule rule;

	/**
	 * Expects rule, its price and its base_price to be non-null. Decimals are cut at the dot:
	 * "5.00" shows as "5" and "12.5" as "12". The fee is shown only for type "X".
	 */
	void updateWidgets() {
		isOnEdit = false;
		cb_isdeliver.setChecked(rule.isIs_active());
		String type = rule.getType();//配送方式
		String price = rule.getPrice() ;//配送费
		
		if (price.contains(".")) {
			price = price.substring(0 , price.indexOf("."));
		}
		
		
		if ("F".equals(type)) {
			rb_delivertype1.setChecked(true);
		}else if (("X").equals(type)) {
			rb_delivertype3.setChecked(true);
			et_deliver_fee.setText(price);
		}

		String basePrice = rule.getBase_price();
		if (basePrice.contains(".")) {
			basePrice = basePrice.substring(0 , basePrice.indexOf("."));
		}
		et_deliver_base_price.setText(basePrice);

		//配送范围
		et_content.setText(rule.getIllustration());
		isOnEdit = true;
	}
	
	/**
	 * Returns null when neither type is checked, which onTitleRightClick reports as a missing
	 * choice.
	 */
	String getDeliverType(){
		String type = null;
		if (rb_delivertype1.isChecked()) {
			type = "F";
		}else if (rb_delivertype3.isChecked()) {
			type = "X";
		}
		
		return type;
	}
	/**
	 * Fee text only for charged delivery, otherwise null.
	 */
	String getDeliverFee(){
		String fee = null;
		if (rb_delivertype3.isChecked()) {
			fee = et_deliver_fee.getText().toString();
		}
		return fee;
	}

	
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		
		boolean is_active = cb_isdeliver.isChecked();
		
		String type = getDeliverType();
		// Read whatever the type; it is sent only when the final type is "X".
		String deleveryFee = et_deliver_fee.getText().toString();
		String basePrice = et_deliver_base_price.getText().toString();
		String illustration = et_content.getText().toString();

		RequestParams params = new RequestParams();
		
		// Checks run only when delivery is on; when it is off, the fields are sent as they are,
		// and type may be null.
		if(is_active){
			if (TextUtils.isEmpty(type)) {
				ContentUtils.showMsg(this, "请选择配送方式");
				return;
			}

			if (type.equals("X") && TextUtils.isEmpty(deleveryFee)) {
				ContentUtils.showMsg(this, "请输入配送费");
				return;
			}

			if (TextUtils.isEmpty(basePrice)) {
				ContentUtils.showMsg(this, "请输入起送金额");
				return;
			}

			if (TextUtils.isEmpty(illustration)) {
				ContentUtils.showMsg(this, "请输入配送时间及范围，比如：3公里范围内30分钟送达");
				return;
			}

			if (type.equals("X") && Integer.parseInt(deleveryFee) == 0) {
				// a zero fee is saved as free delivery
				type = "F";
				ContentUtils.showMsg(this, "因您的配送费为0，将自动保存为免配送费");
			}
		}
		
		params.put("is_active", is_active);
		
		params.put("type", type);
		
		params.put("base_price", basePrice);

		if ("X".equals(type)) {
			params.put("price", deleveryFee);
		}

		params.put("illustration", illustration);
		// On success, RESULT_OK tells the calling screen that the rule was saved.
		api.post("/product/deliveryrule/set/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "保存成功");
				setResult(RESULT_OK);
				finish();
			};
		});

	}

}
