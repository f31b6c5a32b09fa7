package com.peltetec.mezone.b.adapter;

import android.widget.TextView;

/**
 * The state label and swipe button of coupon and promotion rows, by status: A running, B stopped,
 * C ended, D not started yet.
 */
final class PreferenceStates {
	private PreferenceStates() {
	}

	/**
	 * Every branch sets all three properties, so a reused row keeps nothing of its old state.
	 */
	static void showState(TextView tvState, TextView tvAction, String status) {
		if ("A".equals(status)) {
			tvState.setText("进行中");
			tvState.setTextColor(0xFF91CE4C);
			tvAction.setText("停用");
		} else if ("B".equals(status)) {
			tvState.setText("已停用");
			tvState.setTextColor(0xFFF5A623);
			tvAction.setText("启用");
		} else if ("C".equals(status)) {
			tvState.setText("已结束");
			tvState.setTextColor(0xFF9D9D9D);
			tvAction.setText("删除");
		} else {
			tvState.setText("未开始");
			tvState.setTextColor(0xFF6BB4FF);
			tvAction.setText("删除");
		}
	}
}
