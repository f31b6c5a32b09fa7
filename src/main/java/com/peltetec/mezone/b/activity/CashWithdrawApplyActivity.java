/*
 * Shows income figures and submits a cash withdrawal request. initView shows the outcome of an
 * earlier request from the "withdraw_status" extra and attaches length filters to the bank fields.
 * It then fetches the figures with a GET; its success handler stores them in withdrawInfo, fills
 * the labels and bank fields and computes a 20% amount. The percentage radio buttons rewrite
 * cashRmb, cashRmbStr and the amount label from withdrawInfo. The title's right button posts
 * cashRmbStr together with the bank details.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.WithdrawInfo;
import com.peltetec.mezone.b.bean.WithdrawStatus;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.math.BigDecimal;

@EActivity(R.layout.act_cash_withdraw_apply)
public class CashWithdrawApplyActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "申请提现", "提交" };
	
	@AbIocView
	EditText edt_bank_card_num;
	@AbIocView
	EditText edt_bank_name;
	
	@AbIocView
	TextView tv_total_income;
	@AbIocView
	TextView tv_balance;
	@AbIocView
	TextView tv_get_cash;
	
	@AbIocView
	TextView tv_widthdraw_cash;
	@AbIocView
	RadioButton rb_twenty_percent;
	@AbIocView
	RadioButton rb_fifty_percent;
	@AbIocView
	RadioButton rb_hundrand_percent;
	/**
	 * Null until the GET in getWithDrawInfo succeeds; until then updateCash and the 100% button
	 * change nothing.
	 */
	WithdrawInfo withdrawInfo;
	double cashRmb =0;
	/**
	 * The string sent as "amount"; it stays null until an amount has been computed from loaded
	 * data.
	 */
	String cashRmbStr;
	
	@AbIocView
	LinearLayout llt_withdraw_info;
	@AbIocView
	TextView tv_withdraw_status;
	@AbIocView
	EditText edt_bank_account;
	
	WithdrawStatus withdrawStatus;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}
	OnCheckedChangeListener checkedChangeListener;
	@Override
	protected void initView() {
		super.initView();

		// Status V shows the time and fee of an accepted request, C shows the rejection reason,
		// and any other status hides the box; with no extra the layout's own visibility is kept.
		withdrawStatus = (WithdrawStatus)(getIntent().getSerializableExtra("withdraw_status"));
		if(withdrawStatus!=null){
			String status = withdrawStatus.getStatus();
			if("V".equals(status)){
				llt_withdraw_info.setVisibility(View.VISIBLE);
				tv_withdraw_status.setText("您于"+withdrawStatus.getTime()+"申请提现"+withdrawStatus.getFee()+"元成功");
			}else if("C".equals(status)){
				llt_withdraw_info.setVisibility(View.VISIBLE);
				tv_withdraw_status.setText("提现申请因"+withdrawStatus.getDescription()+"未通过审核");
			}else{
				llt_withdraw_info.setVisibility(View.GONE);
			}
		}
		
		checkedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking events are ignored; only the button being checked recomputes the
				// amount.
				if (isChecked) {
					if (buttonView == rb_twenty_percent) {
						updateCash(0.2f);
					} else if (buttonView == rb_fifty_percent) {
						updateCash(0.5f);
					} else if (buttonView == rb_hundrand_percent && withdrawInfo != null) {
						cashRmb = withdrawInfo.getAvailable();
						cashRmbStr = cashRmb+"";
						BigDecimal tempAvailable = new BigDecimal(withdrawInfo.getAvailable()).setScale(2, BigDecimal.ROUND_HALF_UP);
						tv_widthdraw_cash.setText(getText(tempAvailable.toString()));
					}
				}
			}
		};
		
		rb_twenty_percent.setOnCheckedChangeListener(checkedChangeListener);
		rb_fifty_percent.setOnCheckedChangeListener(checkedChangeListener);
		rb_hundrand_percent.setOnCheckedChangeListener(checkedChangeListener);

		InputFilter ifiName = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// content is the text as it would read after this edit: the kept prefix, the new
				// characters and the kept suffix.
				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());

				if (!TextUtils.isEmpty(content)) {
					// Above 40 by AbStrUtil.strLength, returning the replaced range itself undoes
					// the edit and leaves the field unchanged; filters also run on setText, so
					// prefilled values are checked too.
					if (AbStrUtil.strLength(content.toString()) > 40) {
						ContentUtils.showMsg(activity, "超过限定输入长度");
						source = (dest.toString().substring(dstart, dend));// 删除当前输入
					}
				}

				return source;
			}
		};
		
		InputFilter[] filterBank = new InputFilter[] { ifiName };
		edt_bank_name.setFilters(filterBank);
		edt_bank_account.setFilters(filterBank);
		
		InputFilter ifiBankNum = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());

				if (!TextUtils.isEmpty(content)) {
					// Same rule for the card number, with a limit of 20.
					if (AbStrUtil.strLength(content.toString()) > 20) {
						ContentUtils.showMsg(activity, "您不能再输了");
						source = (dest.toString().substring(dstart, dend));// 删除当前输入
					}
				}

				return source;
			}
		};
		
		InputFilter[] filterBankNum = new InputFilter[] { ifiBankNum };
		edt_bank_card_num.setFilters(filterBankNum);
		
		getWithDrawInfo();
	}

	/**
	 * Example: available 100 and ratio 0.2f give cashRmb slightly above 20, because 0.2f widened
	 * to double is not exactly 0.2; the label shows "20元" and cashRmbStr becomes "20".
	 */
	void updateCash(float ratio) {
		if (withdrawInfo != null) {
			cashRmb = withdrawInfo.getAvailable() * ratio;
			BigDecimal tempCash = new BigDecimal(cashRmb);

			String tempStr = tempCash.toString();
			int intLen = 0;
			// intLen counts the characters before the dot, or the whole string when there is none.
			int dotIndex = tempStr.indexOf(".");
			if (dotIndex > 0) {
				intLen = dotIndex;
			} else {
				intLen = tempStr.length();
			}

			// Six or more integer digits are shown in units of 万 (10,000), truncated, so 123456.7
			// becomes "12万元"; shorter values lose the fraction, so 1234.9 becomes "1234元", and a
			// value with no dot gets no unit.
			if (intLen >= 6) {
				tempStr = tempStr.substring(0, intLen - 4) + "万元";
			} else if(tempStr.contains(".")){
				tempStr = tempStr.substring(0, tempStr.indexOf(".")) + "元";
			}

			// The amount sent to the server is the integer part, cut without rounding.
			cashRmbStr = truncateFloatToInt(cashRmb);
			tv_widthdraw_cash.setText(tempStr);
		}
	}

	/**
	 * Cuts at the dot without rounding; the number is written out in full, never in exponent form.
	 */
	private String truncateFloatToInt(double num) {
		String tmp = BigDecimal.valueOf(num).toPlainString();
		if (tmp.contains(".")) {
			tmp = tmp.substring(0, tmp.indexOf("."));
		}
		return tmp;
	}

	/**
	 * Callers pass BigDecimal strings with scale 2. For "123456.78", intLen is 6 and temp is
	 * "12.34", which gives "12.34万元"; the last two integer digits and the cents are dropped, not
	 * rounded. Below six digits, "1234.50" goes through split with 2 and becomes "1234.5元".
	 */
	String getText(String number) {
		String s = null;
		int intLen = 0;
		int dotIndex = number.indexOf(".");
		if (dotIndex > 0) {
			intLen = dotIndex;
		} else {
			intLen = number.length();
		}
		if (intLen >= 6) {
			String temp = number.substring(0, intLen - 4);
			temp += "." + number.substring(intLen - 4, intLen - 2);
			s = split(temp, 3) + "万元";
		} else {
			s = split(number, 2) + "元";
		}
		return s;
	}

	/**
	 * Keeps num-1 digits after the dot, because the end index counts the dot itself, then strips
	 * trailing zeros and a bare dot. A string with no dot comes back unchanged and an empty one
	 * gives null.
	 */
	String split(String params, int num) {
		String s = null;
		if (!TextUtils.isEmpty(params)) {
			int dotIndex = params.indexOf(".");
			if (dotIndex < 0) {
				return params;
			}
			int dotLength = params.length() - dotIndex - 1;
			int i;
			// Inputs from getText always have two fraction digits, so for num 2 or 3 the else
			// branch is taken.
			if (dotLength < num - 1) {
				i = dotLength;
			} else {
				i = num;
			}
			s = subZeroAndDot(params.substring(0, params.indexOf(".") + i));
		}
		return s;
	}

	// 去掉多余的0
	String subZeroAndDot(String s) {
		// The dot test keeps the zeros of a whole number such as "100"; "1234.0" becomes "1234".
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		commitWithdrawCash();
	}
	
	void commitWithdrawCash() {
		RequestParams params = new RequestParams();
		
		// Only the card number is trimmed, so spaces count as input for the bank name and account
		// holder. The first empty field stops the request with a message.
		String bankCardNum = edt_bank_card_num.getText().toString().trim();
		String bankName = edt_bank_name.getText().toString();
		String bankAccount = edt_bank_account.getText().toString();
		
		if(TextUtils.isEmpty(bankCardNum)){
			ContentUtils.showMsg(activity, "请输入银行卡号");
			return;
		}
		
		if(TextUtils.isEmpty(bankName)){
			ContentUtils.showMsg(activity, "请输入开户银行");
			return;
		}
		
		if(TextUtils.isEmpty(bankAccount)){
			ContentUtils.showMsg(activity, "请输入开户人姓名");
			return;
		}
		
		params.put("number", bankCardNum);
		// The amount comes from the last ratio applied, not from the label.
		params.put("amount", cashRmbStr);
		
		params.put("bank", bankName);
		params.put("name", bankAccount);
		api.post("/income/withdraw/apply/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "我们已收到您的申请，客服人员将尽快与您联系");
				// RESULT_OK tells the caller that a request was submitted.
				setResult(RESULT_OK);
				finish();
			}

		}, false, false);
	}
	
	void getWithDrawInfo() {
		RequestParams params = new RequestParams();
		api.get("/income/withdraw/get/", params, new MezoneResponseHandler<WithdrawInfo>(activity) {

			@Override
			public void onSuccess(WithdrawInfo result) {
				withdrawInfo = result;
				if (withdrawInfo != null) {
					BigDecimal tempTotal = new BigDecimal(withdrawInfo.getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal tempBalance = new BigDecimal(withdrawInfo.getBalance()).setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal tempAvailable = new BigDecimal(withdrawInfo.getAvailable()).setScale(2, BigDecimal.ROUND_HALF_UP);

					tv_total_income.setText(getText(tempTotal.toString()));
					tv_balance.setText(getText(tempBalance.toString()));
					tv_get_cash.setText(getText(tempAvailable.toString()));

					// Computes a 20% amount at once, whatever radio button the layout starts with,
					// so cashRmbStr is set before any user choice.
					updateCash(0.2f);
					
					// Prefills the bank details from the server; these setText calls pass through
					// the length filters.
					edt_bank_name.setText(withdrawInfo.getBank());
					edt_bank_account.setText(withdrawInfo.getName());
					edt_bank_card_num.setText(withdrawInfo.getNumber());
					
				}
			}

		}, false, false);
	}
	
}
