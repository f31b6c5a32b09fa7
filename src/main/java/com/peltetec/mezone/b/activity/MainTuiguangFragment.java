/*
 * Shows a row of tabs, a bar chart and an advice line built from StatisticsTuiGuang, plus four
 * entry buttons that each carry a red-dot badge. initData builds the tab listener, which must
 * exist before initView attaches it to every RadioButton and places a BarChartFragment in
 * fl_barchart1. Tabs 0, 1 and 2 select the I, C and L statistics, and the tab listener,
 * setTuiGuangStatistics and refresh all redraw through onTabSelected with the current tab. Buttons
 * open activities under request codes, and a RESULT_OK return on a badged button sends a cancel
 * request whose successful reply hides the badge and clears its flag in the shared redDot.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.RedDot;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.bean.Statistics;
import com.peltetec.mezone.b.bean.StatisticsTuiGuang;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.fm_tuiguang)
public class MainTuiguangFragment extends Mezone3BaseFragment implements
		MainActivity.IChildFragmentCallback {

	// 来源头部tab导航
	@AbIocView
	LinearLayout ll_tabv;

	// 顶部tab导航
	ArrayList<RadioButton> tab_rbs;

	// 选中的tab导航
	int checkedPos = -1;

	// tab的选择改变监听
	CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * Null until setTuiGuangStatistics runs; while null, onTabSelected leaves the chart alone and
	 * a tap on the advice row does nothing.
	 */
	StatisticsTuiGuang statisticsTuiGuang;

	// 详情
	@AbIocView
	TextView tv_advice;
	// 详情
	@AbIocView(click = "click")
	LinearLayout llt_advice;

	// 柱状图，显示统计值(标题，父容器是商户信息之下，可以是fragment)
	@AbIocView
	FrameLayout fl_barchart1;
	BarChartFragment fm_barchart;// 柱状图

	/**
	 * Badges for the YHCX, DPLY, PJGL and XXHZ flags, in that order; notifyRedDot shows them and
	 * cancelRedPoint hides them.
	 */
	@AbIocView
	ImageView iv_youhui_new;
	@AbIocView
	ImageView iv_lianying_new;
	@AbIocView
	ImageView iv_pingjia_new;
	@AbIocView
	ImageView iv_xiaoxi_new;
	// 有图标card View
	@AbIocView(click = "click")
	ImageButton ib_youhui;// 优惠促销
	@AbIocView(click = "click")
	ImageButton ib_lianying;// 联营批发
	@AbIocView(click = "click")
	ImageButton ib_pingjia;// 评价中心
	@AbIocView(click = "click")
	ImageButton ib_xiaoxi;// 消息中心

	MainActivity mainAct;
	/**
	 * Set only by refresh; a status of N, R, V or W makes message replace the statistics advice.
	 */
	String status, message;// 状态和提示内容
	/**
	 * Request codes passed by click; onActivityResult maps each back to its badge and red-dot
	 * type.
	 */
	public static final int CODE_YHCX = 1200;// 优惠促销
	public static final int CODE_DPLY = 1201;// 店铺联营
	public static final int CODE_PJGL = 1202;// 评价管理
	public static final int CODE_XXHZ = 1203;// 消息管理
	/**
	 * Holds the last non-null value from notifyRedDot; while null, onActivityResult cancels
	 * nothing.
	 */
	private RedDot redDot;

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		mainAct = (MainActivity) act;

		// tab的切换事件
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking the other tabs below calls back here with isChecked false, which is
				// ignored, so only the newly checked tab drives a redraw.
				if (isChecked) {
					final int size = tab_rbs.size();
					for (int i = 0; i < size; i++) {
						RadioButton rb = tab_rbs.get(i);
						if (rb == buttonView) {
							// Re-checking the tab already selected returns before onTabSelected,
							// so the same tab is not redrawn.
							if (checkedPos == i)
								return;
							checkedPos = i;
							rb.setChecked(true);
							rb.setTextColor(Color.rgb(255, 139, 0));
							rb.setBackgroundResource(R.drawable.bg_tabselected);
						} else {
							rb.setChecked(false);
							rb.setTextColor(Color.rgb(93, 100, 115));
							rb.setBackgroundColor(Color.TRANSPARENT);
						}
					}
					// Example: with tab 0 selected, checking tab 2 turns tabs 0 and 1 grey on a
					// transparent background, sets checkedPos to 2 and charts the L statistics.
					onTabSelected(checkedPos);
				}
			}
		};
	}

	@Override
	public void initView() {
		super.initView();

		tab_rbs = new ArrayList<RadioButton>();
		final int size = ll_tabv.getChildCount();
		for (int i = 0; i < size; i++) {
			// Every child of ll_tabv is cast to RadioButton, so any other child type throws
			// ClassCastException; with no children, get(0) below throws.
			RadioButton rb = (RadioButton) ll_tabv.getChildAt(i);
			rb.setOnCheckedChangeListener(checkListener);
			tab_rbs.add(rb);
		}

		// 默认第一个选中
		tab_rbs.get(0).setChecked(true);
		checkedPos = 0;

		// 柱状图
		fm_barchart = new BarChartFragment();
		fm.beginTransaction()
				.replace(R.id.fl_barchart1, fm_barchart, "barchart1").commit();
	}

	/**
	 * Each tab charts its statistics against the industry average; any position other than 0, 1 or
	 * 2 leaves statistics null and the chart unchanged.
	 */
	void onTabSelected(int position) {
		Statistics statistics = null;
		if (statisticsTuiGuang != null) {
			switch (position) {
			case 0:
				statistics = statisticsTuiGuang.getI();

				fm_barchart.setStatistic(statistics, "浏览量", "行业平均", "#f07cb5",
						"#A16CC4");
				break;
			case 1:
				statistics = statisticsTuiGuang.getC();
				fm_barchart.setStatistic(statistics, "想去量", "行业平均", "#c5e679",
						"#A16CC4");
				break;
			case 2:
				statistics = statisticsTuiGuang.getL();
				fm_barchart.setStatistic(statistics, "联营流量", "行业平均", "#7998e6",
						"#A16CC4");
				break;
			default:
				break;
			}
		}
		// Any other status with no statistics message leaves the previous advice text unchanged.
		if ("N".equals(status) || "R".equals(status) || "V".equals(status)
				|| "W".equals(status)) {
			tv_advice.setText(message);
		} else if (statistics != null && statistics.getMessage() != null) {
			tv_advice.setText(statistics.getMessage().getContent());
		}
	}

	public void click(View v) {
		// While MainActivity shows its fill-info dialog, every click here is dropped.
		if (mainAct.showFillInfoDialog())
			return;
		if (v == llt_advice) {
			if (statisticsTuiGuang != null) {
				String go;
				// Must match the tab mapping in onTabSelected; a null getter or message, which
				// onTabSelected allows, leads nowhere.
				switch (checkedPos) {
				case 0:
					if (statisticsTuiGuang.getI() != null && statisticsTuiGuang.getI().getMessage() != null) {
						go = statisticsTuiGuang.getI().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				case 1:
					if (statisticsTuiGuang.getC() != null && statisticsTuiGuang.getC().getMessage() != null) {
						go = statisticsTuiGuang.getC().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				case 2:
					if (statisticsTuiGuang.getL() != null && statisticsTuiGuang.getL().getMessage() != null) {
						go = statisticsTuiGuang.getL().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				default:
					break;
				}
			}
		} else if (v == ib_youhui) {// 优惠促销
			Intent intent = new Intent(act, PreferenceActivity.class);
			startActivityForResult(intent, CODE_YHCX);
		} else if (v == ib_lianying) {// 联营批发
			Intent intentUnion = new Intent(act, ShopUnionActivity.class);
			startActivityForResult(intentUnion, CODE_DPLY);
		} else if (v == ib_pingjia) {// 评价中心
			Intent intent = new Intent(act, PingjiaguanliActivity.class);
			startActivityForResult(intent, CODE_PJGL);
		} else if (v == ib_xiaoxi) {
			Intent intentMsgBox = new Intent(act, MessageBoxActivity.class);
			startActivityForResult(intentMsgBox, CODE_XXHZ);
		}
	}

	/**
	 * Redraws the checked tab.
	 */
	public void setTuiGuangStatistics(StatisticsTuiGuang statisticsTuiGuang) {
		this.statisticsTuiGuang = statisticsTuiGuang;
		onTabSelected(checkedPos);
	}

	@Override
	public void notifyShopInfo(ShopInfo shopInfo) {
	}

	@Override
	public void refresh(String status, String message) {
		this.status = status;
		this.message = message;
		// Redraws at once, so the new status message or the statistics advice shows without a tab
		// change.
		onTabSelected(checkedPos);
	}

	private void gotoAdvicePage(String go) {
		// An unmatched code leaves the Intent with no target class, so nothing is started.
		if (!TextUtils.isEmpty(go)) {
			Intent intent = new Intent();
			// Codes are matched case-sensitively; a null or empty code was already turned away
			// above.
			if (go.equals("YHCX")) {// 优惠促销
				intent.setClass(act, PreferenceActivity.class);
			} else if (go.equals("JYXM")) { // 经营项目
				intent.setClass(act, ProductTypeListActivity.class);
			} else if (go.equals("GGCS")) { // 广告创首
				intent.setClass(act, AdActivity.class);
			} else if (go.equals("SYCM")) { // 生意参谋
				intent.setClass(act, BusinessConsultantActivity.class);
			} else if (go.equals("KHGL")) { // 客户管理
				intent.setClass(act, CustomManageActivity.class);
			} else if (go.equals("PJGL")) { // 评价管理
				intent.setClass(act, PingjiaguanliActivity.class);
			} else if (go.equals("DPLY")) { // 商圈联营
				intent.setClass(act, ShopUnionActivity.class);
			} else if (go.equals("DPSZ")) { // 店铺设置
				intent.setClass(act, ShopSettingsActivity.class);
			} else if (go.equals("DPJS")) { // 店铺介绍
				intent.setClass(act, ShopIntroductionActivity.class);
			} else if (go.equals("WSZL")) { // 完善资料
				intent.setClass(act, FillInfoActivity.class);
			}
			if (intent.getComponent() != null)
				startActivity(intent);
		}
	}

	@Override
	public void notifyRedDot(RedDot redDot) {
		// A null update is ignored, keeping the badges and redDot from the last one.
		if (redDot == null)
			return;
		this.redDot = redDot;
		iv_youhui_new.setVisibility(redDot.isYHCX() ? View.VISIBLE : View.GONE);
		iv_lianying_new
				.setVisibility(redDot.isDPLY() ? View.VISIBLE : View.GONE);
		iv_pingjia_new
				.setVisibility(redDot.isPJGL() ? View.VISIBLE : View.GONE);
		iv_xiaoxi_new.setVisibility(redDot.isXXHZ() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Asks the server to clear the red dot of the given type; badge and flag change only in
	 * onSuccess, so after a failed request both stay set and the next RESULT_OK return tries
	 * again.
	 */
	private void cancelRedPoint(final String type, final ImageView imgView) {
		RequestParams params = new RequestParams();
		params.add("type", type);
		api.get("/statistics/red/dot/cancel/", params,
				new MezoneResponseHandler<String>(act) {

					@Override
					public void onSuccess(String result) {
						imgView.setVisibility(View.GONE);
						// Reads the field when the reply arrives, so the flag is cleared on
						// whichever RedDot notifyRedDot stored last.
						if (redDot != null) {
							if ("YHCX".equals(type)) {
								redDot.setYHCX(false);
							} else if ("DPLY".equals(type)) {
								redDot.setDPLY(false);
							} else if ("PJGL".equals(type)) {
								redDot.setPJGL(false);
							} else if ("XXHZ".equals(type)) {
								redDot.setXXHZ(false);
							}
						}
					}

				}, false, false);
	}

	// 从对应页面返回后取消红点
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return, or no red-dot data yet, changes nothing.
		if (resultCode != Activity.RESULT_OK || redDot == null) {
			return;
		}
		// A return on a button whose flag is already false skips the network call.
		switch (requestCode) {
		case CODE_YHCX:
			if (redDot.isYHCX()) {
				cancelRedPoint("YHCX", iv_youhui_new);
			}
			break;
		case CODE_DPLY:
			if (redDot.isDPLY()) {
				cancelRedPoint("DPLY", iv_lianying_new);
			}
			break;
		case CODE_PJGL:
			if (redDot.isPJGL()) {
				cancelRedPoint("PJGL", iv_pingjia_new);
			}
			break;
		case CODE_XXHZ:
			if (redDot.isXXHZ()) {
				cancelRedPoint("XXHZ", iv_xiaoxi_new);
			}
			break;
		}
	}
}
