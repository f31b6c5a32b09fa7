/*
 * Hosts two tabs, a ParticipateActivityFragment and a WholesaleGoodsHistoryFragment, each
 * committed into its own FrameLayout. Switching tabs only toggles which container is visible, so
 * both fragments stay attached. The mode argument picks the starting tab in initData. initView
 * wires the radio buttons, commits the fragments and calls updateWidgets to show that tab, and
 * from then on the check listener keeps tab in step with the user's choice.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

/**
 * 我的活动和历史订单
 * 
 */
@EActivity(R.layout.act_my_consultant)
public class MyConsultantAtivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "我的" };

	public static final int MODE_ACTIVITY = 1001;// 我的活动
	public static final int MODE_ORDER = 1002;// 我的历史订单

	@AbIocView
	RadioButton rb_activity, rb_order;
	@AbIocView
	FrameLayout fl_activity, fl_historical_order;
	@ActivityArg
	int mode;

	CompoundButton.OnCheckedChangeListener checkListener;

	ParticipateActivityFragment activityFragment;
	WholesaleGoodsHistoryFragment orderFragment;
	/**
	 * With this default, a mode other than MODE_ACTIVITY or MODE_ORDER opens the activities tab.
	 */
	TAB tab = TAB.ACTIVITY;

	enum TAB {
		ACTIVITY,// 我的活动
		ORDER
		// 历史订单
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if (mode == MODE_ACTIVITY) {
			tab = TAB.ACTIVITY;
		} else if (mode == MODE_ORDER) {
			tab = TAB.ORDER;
		}
		// initView attaches checkListener, so this must run before initView or both buttons get a
		// null listener.
		initListeners();
	}

	@Override
	protected void initView() {
		super.initView();
		rb_activity.setOnCheckedChangeListener(checkListener);
		rb_order.setOnCheckedChangeListener(checkListener);

		activityFragment = new ParticipateActivityFragment();
		orderFragment = new WholesaleGoodsHistoryFragment();

		fm.beginTransaction().replace(R.id.fl_activity, activityFragment)
				.commit();
		fm.beginTransaction()
				.replace(R.id.fl_historical_order, orderFragment).commit();

		// Runs after the listeners are attached, so a setChecked(true) that changes a button's
		// state also fires the listener, which sets the same visibility again.
		updateWidgets();
	}

	/** 初始化监听 **/
	void initListeners() {
		checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecked events are ignored; only a button becoming checked changes the visible
				// container and tab.
				if (isChecked) {
					if (buttonView == rb_activity) {
						fl_activity.setVisibility(View.VISIBLE);
						fl_historical_order.setVisibility(View.GONE);
						tab = TAB.ACTIVITY;
					} else if (buttonView == rb_order) {
						fl_activity.setVisibility(View.GONE);
						fl_historical_order.setVisibility(View.VISIBLE);
						tab = TAB.ORDER;
					}
				}
			}
		};
	}

	/** 更新页面 **/
	void updateWidgets() {
		if (tab == TAB.ACTIVITY) {
			fl_activity.setVisibility(View.VISIBLE);
			fl_historical_order.setVisibility(View.GONE);
			rb_activity.setChecked(true);
			rb_order.setChecked(false);
		} else if (tab == TAB.ORDER) {
			fl_activity.setVisibility(View.GONE);
			fl_historical_order.setVisibility(View.VISIBLE);
			rb_activity.setChecked(false);
			rb_order.setChecked(true);
		}
	}
}
