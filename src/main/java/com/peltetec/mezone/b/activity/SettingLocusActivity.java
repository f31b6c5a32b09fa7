/*
 * Runs the gesture-password setup and change flow as a small state machine inside the
 * LocusPassView completion callback. If a pattern is already stored, the user must first enter the
 * old pattern or pass PasswordCheckActivity through the forget link. The user then draws the new
 * pattern twice. Matching entries are saved to shared preferences and to the view, and the screen
 * finishes with RESULT_OK. The flags oldEnterFlag and repeatedFlag select which stage the next
 * completed pattern belongs to.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.LocusPassView;
import com.pm.librarypm.annotations.EActivity;

/**
 * @Description: 手势密码设置界面
 */
@EActivity(R.layout.set_locus_pass)
public class SettingLocusActivity extends MeZone3BaseActivity {

	@AbIocView(id = R.id._user_photo)
	ImageView mIv_user;
	@AbIocView(id = R.id.set_locus_pass_view)
	LocusPassView mLocus;
	@AbIocView
	TextView tv_tip, tv_forget;

	/**
	 * Becomes true once the first new pattern is captured, so the next completion is compared
	 * against firstLocus.
	 */
	boolean repeatedFlag;
	String oldLocus, firstLocus, lastLocus;
	/**
	 * While a pattern exists and this is false, each completion is treated as an attempt at the
	 * old pattern.
	 */
	boolean oldEnterFlag = false;
	final static int REQUEST_PASSWORDCHECK = 1001;
	static final String[] TITLE = { "设置手势密码" };

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the password check skips the old-pattern stage; cancelling leaves
		// it in place.
		if (requestCode == REQUEST_PASSWORDCHECK && resultCode == RESULT_OK) {
			tv_tip.setText("新手势密码");
			oldEnterFlag = true;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// An empty stored pattern means create mode; otherwise the screen switches to change mode.
		if (mLocus.isPasswordEmpty()) {
			tv_tip.setText("手势密码：");
		} else {
			getTitlebar().getTv_title().setText("修改手势密码");
			tv_tip.setText("旧手势密码：");
			tv_forget.setVisibility(View.VISIBLE);
			tv_forget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PasswordCheckActivity.class);
					startActivityForResult(intent, REQUEST_PASSWORDCHECK);
				}
			});
		}

		// The view accepts any non-empty pattern, so the real minimum of 7 characters is enforced
		// in the callback instead.
		mLocus.setPasswordMinLength(1);
		mLocus.setOnCompleteListener(new LocusPassView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (password.length() < 7) {
					ContentUtils.showMsg(activity, "密码太短,请重新输入!");
					mLocus.clearPassword();
				} else if (!mLocus.isPasswordEmpty()&&!oldEnterFlag) {
					oldLocus = password;
					if (mLocus.verifyPassword(oldLocus)) {
						tv_tip.setText("新手势密码");
						oldEnterFlag = true;
						tv_forget.setVisibility(View.GONE);
					} else {
						ContentUtils.showMsg(activity, "密码输入错误,请重新输入");
					}
					// The view is cleared after both a match and a miss so the next attempt starts
					// from a blank grid.
					mLocus.clearPassword();
				} else if (!repeatedFlag) {
					firstLocus = password;
					mLocus.clearPassword();
					// In change mode the prompt reads "repeat new pattern"; in create mode it
					// reads "repeat pattern".
					tv_tip.setText("重复"
							+ (mLocus.isPasswordEmpty() ? "" : "新")
							+ "手势密码：");
					repeatedFlag = true;
				} else {
					lastLocus = password;
					if (firstLocus.equals(lastLocus)) {
						// The pattern is stored under preference file "FIRST_USE", key
						// "locusPass", and is also written into the view before the screen closes.
						ContentUtils.putSharePre(SettingLocusActivity.this,
								"FIRST_USE", "locusPass", lastLocus);
						mLocus.resetPassWord(password);
						setResult(RESULT_OK);
						finish();
					} else {
						ContentUtils.showMsg(activity, "重复密码不一致,请重新输入!");
						tv_tip.setText((mLocus.isPasswordEmpty() ? "" : "新")
								+ "手势密码：");
						// A mismatch returns only to the first-entry stage, because oldEnterFlag
						// stays true and the old pattern is not asked for again.
						firstLocus = "";
						lastLocus = "";
						repeatedFlag = false;
						mLocus.clearPassword();
					}
				}
			}
		});

	}
}
