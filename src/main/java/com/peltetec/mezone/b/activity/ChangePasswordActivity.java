/*
 * Checks the old, new and confirmation passwords and posts them to the change-password endpoint
 * when the title's right button is tapped. The button is disabled while the request runs and
 * enabled again only on failure. On success the fields are cleared and LoginActivity is started
 * with "clear_pwd" set.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_change_pwd)
public class ChangePasswordActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "修改密码", "提交" };
	
	@AbIocView
	EditText edt_old_pwd;
	@AbIocView
	EditText edt_new_pwd;
	@AbIocView
	EditText edt_pwd_confirm;
	
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		changePwd();
	}
	
	private void changePwd(){
		String oldPwd = edt_old_pwd.getText().toString();
		String newPwd = edt_new_pwd.getText().toString();
		String newPwdConfirm = edt_pwd_confirm.getText().toString();
		// Checks run in this order, and the first failure shows a message and stops. The new
		// password must be 6 to 16 characters and differ from the old one before the confirmation
		// is looked at.
		if(TextUtils.isEmpty(oldPwd)){
			ContentUtils.showMsg(activity, "请输入旧密码");
			return;
		}
		if(TextUtils.isEmpty(newPwd)){
			ContentUtils.showMsg(activity, "请输入新密码");
			return;
		}
		int pwdLength = newPwd.length();
		if(pwdLength<6||pwdLength>16){
			ContentUtils.showMsg(activity, "请输入6~16位新密码");
			return;
		}
		
		if(oldPwd.equals(newPwd)){
			ContentUtils.showMsg(activity, "新密码不能和旧密码一致");
			return;
		}
		
		if(TextUtils.isEmpty(newPwdConfirm)){
			ContentUtils.showMsg(activity, "请再次输入新密码");
			return;
		}
		
		if(!newPwd.equals(newPwdConfirm)){
			ContentUtils.showMsg(activity, "新密码和确认密码不一致");
			return;
		}
		
		// Blocks repeated submissions until a response arrives; onFailure makes the button
		// clickable again.
		getTitlebar().getLl_right().setClickable(false);
		RequestParams params = new RequestParams();
		params.add("password", oldPwd);
		params.add("password_1", newPwd);
		params.add("password_2", newPwdConfirm);
		
		api.post("/auth/change_password/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				getTitlebar().getLl_right().setClickable(true);
			}
			
			@Override
			public void onSuccess(String result) {
				// This handler neither makes the button clickable again nor finishes the activity.
				edt_old_pwd.setText("");
				edt_new_pwd.setText("");
				edt_pwd_confirm.setText("");
				ContentUtils.showMsg(activity, "密码修改成功");
				Intent intent = new Intent(activity,LoginActivity.class);
				intent.putExtra("clear_pwd", true);
				startActivity(intent);
			}

		}, false, false);
	}
	

}
