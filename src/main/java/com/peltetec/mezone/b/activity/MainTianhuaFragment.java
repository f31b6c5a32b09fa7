/*
 * Shows a row of tabs, a bar chart and an advice line built from StatisticsTianHua, plus four
 * entry buttons that each carry a red-dot badge. initData builds the tab listener, which must
 * exist before initView attaches it to every RadioButton and places a BarChartFragment in
 * fl_barchart3. MainActivity pushes data in through setTianHuaStatistics, refresh and
 * notifyRedDot; the first two repaint through onTabSelected and the last sets the badges. Buttons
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
import com.peltetec.mezone.b.bean.StatisticsTianHua;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.fm_tianhua)
public class MainTianhuaFragment extends Mezone3BaseFragment implements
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
	 * Null until setTianHuaStatistics runs; while null, onTabSelected leaves the chart alone and a
	 * tap on the advice row does nothing.
	 */
	StatisticsTianHua statisticsTianHua;

	// 详情
	@AbIocView
	TextView tv_advice;
	// 详情
	@AbIocView(click = "click")
	LinearLayout llt_advice;

	// 柱状图，显示统计值(标题，父容器是商户信息之下，可以是fragment)
	@AbIocView
	FrameLayout fl_barchart3;
	BarChartFragment fm_barchart;// 柱状图

	/**
	 * Badges 0 to 3 belong, in order, to the GGCS, HYPF, SYCM and SJFW flags; notifyRedDot shows
	 * them and cancelRedPoint hides them.
	 */
	@AbIocView
	ImageView iv_newContent0;
	@AbIocView
	ImageView iv_newContent1;
	@AbIocView
	ImageView iv_newContent2;
	@AbIocView
	ImageView iv_newContent3;

	@AbIocView(click = "click")
	ImageButton ib_guanggaochuangshou;// 广告创首
	@AbIocView(click = "click")
	ImageButton ib_shengyicanmou;// 生意参谋
	@AbIocView(click = "click")
	ImageButton ib_huoyuanpifa;// 货源批发
	@AbIocView(click = "click")
	ImageButton ib_shujufuwu;// 数据服务

	MainActivity mainAct;
	/**
	 * Set only by refresh; a status of N, R, V or W makes message replace the statistics advice.
	 */
	String status, message;// 状态和提示内容
	/**
	 * Holds the last non-null value from notifyRedDot; while null, onActivityResult cancels
	 * nothing.
	 */
	private RedDot redDot;
	/**
	 * Request codes passed by click; onActivityResult maps each back to its badge and red-dot
	 * type.
	 */
	public static final int CODE_GGCS = 1509;// 广告创首
	public static final int CODE_HYPF = 1510;// 货源批发
	public static final int CODE_SYCM = 1511;// 生意参谋
	public static final int CODE_SJFW = 1512;// 数据服务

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
					// Example: with tab 0 selected, checking tab 1 turns tab 0 grey on a
					// transparent background, sets checkedPos to 1 and then redraws.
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
				.replace(R.id.fl_barchart3, fm_barchart, "barchart3").commit();
	}

	/**
	 * position is not read: every tab charts the R statistics.
	 */
	void onTabSelected(int position) {
		final Statistics statistics;
		if (statisticsTianHua != null) {
			fm_barchart.setStatistic(statisticsTianHua.getR(), "路由器连接数", "行业平均",
					"#c5e679", "#A16CC4");
			statistics = statisticsTianHua.getR();
		} else {
			statistics = null;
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
			if (statisticsTianHua != null) {
				String go;
				switch (checkedPos) {
				case 0:
					// getR() or its message may be null, as onTabSelected allows; only tab 0 leads
					// anywhere.
					if (statisticsTianHua.getR() != null && statisticsTianHua.getR().getMessage() != null) {
						go = statisticsTianHua.getR().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				default:
					break;
				}
			}
		} else if (v == ib_guanggaochuangshou) {// 广告创首
			Intent intentAd = new Intent(act, AdActivity.class);
			startActivityForResult(intentAd, CODE_GGCS);
		} else if (v == ib_huoyuanpifa) {// 货源批发
			Intent intent = new Intent(act, WholesaleGoodsListActivity.class);
			startActivityForResult(intent, CODE_HYPF);
		} else if (v == ib_shengyicanmou) {// 生意参谋
			Intent intentYunying = new Intent(act,
					BusinessConsultantActivity.class);
			startActivityForResult(intentYunying, CODE_SYCM);
		} else if (v == ib_shujufuwu) {
			Intent intentDataService = new Intent(act,
					DataServiceActivity.class);
			startActivityForResult(intentDataService, CODE_SJFW);
		}
	}

	public void setTianHuaStatistics(StatisticsTianHua statisticsTianHua) {
		this.statisticsTianHua = statisticsTianHua;
		// Leaves checkedPos and the checked tab as they are.
		onTabSelected(0);// 第一个选中
	}

	@Override
	public void notifyShopInfo(ShopInfo shopInfo) {
	}

	/**
	 * An unmatched code leaves the Intent with no target class, so nothing is started.
	 */
	private void gotoAdvicePage(String go) {
		// A null or empty code does nothing; codes are matched case-sensitively against ten fixed
		// values.
		if (!TextUtils.isEmpty(go)) {
			Intent intent = new Intent();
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
	public void refresh(String status, String message) {
		this.status = status;
		this.message = message;
		// Redraws at once, so the new status message or the statistics advice shows without a tab
		// change.
		onTabSelected(checkedPos);
	}

	@Override
	public void notifyRedDot(RedDot redDot) {
		// A null update is ignored, keeping the badges and redDot from the last one.
		if (redDot == null)
			return;
		this.redDot = redDot;
		iv_newContent0.setVisibility(redDot.isGGCS() ? View.VISIBLE
				: View.GONE);
		iv_newContent1.setVisibility(redDot.isHYPF() ? View.VISIBLE
				: View.GONE);
		iv_newContent2.setVisibility(redDot.isSYCM() ? View.VISIBLE
				: View.GONE);
		iv_newContent3.setVisibility(redDot.isSJFW() ? View.VISIBLE
				: View.GONE);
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
		case CODE_GGCS:
			if (redDot.isGGCS()) {
				cancelRedPoint("GGCS", iv_newContent0);
			}
			break;
		case CODE_HYPF:
			if (redDot.isHYPF()) {
				cancelRedPoint("HYPF", iv_newContent1);
			}
			break;
		case CODE_SYCM:
			if (redDot.isSYCM()) {
				cancelRedPoint("SYCM", iv_newContent2);
			}
			break;
		case CODE_SJFW:
			if (redDot.isSJFW()) {
				cancelRedPoint("SJFW", iv_newContent3);
			}
			break;
		}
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
							if ("GGCS".equals(type)) {
								redDot.setGGCS(false);
							} else if ("HYPF".equals(type)) {
								redDot.setHYPF(false);
							} else if ("SYCM".equals(type)) {
								redDot.setSYCM(false);
							} else if ("SJFW".equals(type)) {
								redDot.setSJFW(false);
							}
						}
					}

				}, false, false);
	}
}
