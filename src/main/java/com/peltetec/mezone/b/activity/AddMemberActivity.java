/*
 * Collects a new member's name, phone and sex for a card and posts them to the server. initData
 * builds one shared TextWatcher and one checked-change listener, and initView attaches them to the
 * fields with input filters, so it relies on initData having run first. Both listeners set the
 * inherited hasModified flag while isOnEdit is true, and the checked listener also keeps the two
 * sex buttons mutually exclusive. The title's right button calls addMember, which closes without a
 * request when nothing was edited, and otherwise checks each field in turn, posts, and closes with
 * RESULT_OK on success.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCard;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

/**
 * 添加会员界面<br>
 */
@SuppressWarnings("unused")
@EActivity(R.layout.act_add_member)
public class AddMemberActivity extends MeZone3BaseActivity {
	static final String[] TITLE = { "添加会员", "保存" };
	@ActivityArg
	CustomCard card;
	@AbIocView
	EditText edt_mem_name;
	@AbIocView
	EditText edt_mem_phone;
	@AbIocView
	RadioButton rb_man;
	@AbIocView
	RadioButton rb_woman;
	/**
	 * While true, any text change or radio toggle marks the form as modified.
	 */
	boolean isOnEdit = true;
	TextWatcher textChangedListener;
	CompoundButton.OnCheckedChangeListener checkListener;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		textChangedListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// addMember reads this flag to decide whether a request is needed at all.
				if (isOnEdit)
					hasModified = true;
			}
		};
		checkListener = new RadioButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isOnEdit)
					hasModified = true;
				// The two buttons are toggled independently, so checking one clears the other;
				// that uncheck fires this listener again with isChecked false, which only sets the
				// flag.
				if (isChecked) {
					if (buttonView == rb_man) {
						rb_woman.setChecked(false);
					} else if (buttonView == rb_woman) {
						rb_man.setChecked(false);
					}
				}
			}
		};
	}

	@Override
	protected void initView() {
		InputFilter ifiName = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Rebuilds the text the field would hold after the edit, from the kept prefix, the
				// inserted source and the kept suffix; for example dest "ab" with the cursor at 2
				// and source "c" gives "abc".
				String content = dest.toString().substring(0, dstart) + source
						+ dest.toString().substring(dend, dest.toString().length());
				if (TextUtils.isEmpty(content) == false) {
					// An over-long result rejects the whole insertion: returning "" leaves the
					// existing text unchanged.
					if (AbStrUtil.strLength(content.toString()) > 12) {
						ContentUtils.showMsg(activity, "输入名称过长");
						source = "";
					}
				}
				return source;
			}
		};
		InputFilter[] nameFilters = new InputFilter[] { ifiName };
		edt_mem_name.setFilters(nameFilters);
		edt_mem_name.addTextChangedListener(textChangedListener);
		edt_mem_phone.addTextChangedListener(textChangedListener);
		edt_mem_phone.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source
						+ dest.toString().substring(dend, dest.toString().length());
				if (TextUtils.isEmpty(content) == false) {
					// Accepts only prefixes of an 11-digit number starting with 1 and then 3 to 8;
					// typing "12" gives content "12", which fails all three alternatives, so the
					// "2" is dropped.
					if (content.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$") == false) {
						source = "";
					}
				}
				return source;
			}
		} });
		rb_man.setOnCheckedChangeListener(checkListener);
		rb_woman.setOnCheckedChangeListener(checkListener);
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		addMember();
	}

	private void addMember() {
		// No edits since opening, so the screen just closes and nothing is sent.
		if (hasModified == false) {
			finish();
		} else {
			RequestParams params = new RequestParams();
			String name = edt_mem_name.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ContentUtils.showMsg(activity, "请输入会员姓名");
			} else if(AbStrUtil.strLength(name)>12){
				ContentUtils.showMsg(activity, "您输入的姓名过长");
			} else {
				String phone = edt_mem_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ContentUtils.showMsg(activity, "请输入手机号");
				} else if (phone.matches("^1[34578]\\d{9}$") == false) {
					ContentUtils.showMsg(activity, "请输入正确的手机号");
				} else {
					String sex = null;
					if (rb_man.isChecked())
						sex = "M";
					else if (rb_woman.isChecked())
						sex = "F";
					// Neither radio button is checked.
					if (sex == null) {
						ContentUtils.showMsg(activity, "请选择会员性别");
					} else {
						params.add("name", name);
						params.add("sex", sex);
						params.add("phone", phone);
						// The id comes from the card passed in as an activity argument.
						params.add("id", card.getCard_id());
						api.post("/customer/vip/add/", params, new MezoneResponseHandler<String>(activity) {
							@Override
							public void onStart() {
								super.onStart();
								showProgress();
							}

							@Override
							public void onSuccess(String result) {
								ContentUtils.showMsg(activity, "添加会员成功");
								// RESULT_OK tells the calling screen that a member was added.
								setResult(RESULT_OK);
								finish();
							}
						}, false, false);
					}
				}
			}
		}
	}
}
