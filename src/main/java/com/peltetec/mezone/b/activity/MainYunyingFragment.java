/*
 * Shows the operations page: a row of tab radio buttons picks one of three statistics series from
 * a StatisticsYunYing, which goes to a child BarChartFragment and supplies the advice text, and
 * tapping that advice opens an activity chosen by the series' go code. Tool buttons start
 * management activities for a result, and a RESULT_OK return clears that tool's red dot through a
 * server call. initData must run before initView, since the tab listener is built in the first and
 * attached in the second. The hosting MainActivity pushes data in through setYunyingStatistics,
 * refresh, notifyShopInfo and notifyRedDot, and each call updates shared fields that onTabSelected
 * and click read later.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.RedDot;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.bean.Statistics;
import com.peltetec.mezone.b.bean.StatisticsYunYing;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.fm_yunying)
public class MainYunyingFragment extends Mezone3BaseFragment implements MainActivity.IChildFragmentCallback {

	@AbIocView(click = "click")
	ImageButton ib_dingdanguanli, ib_yuangongguanli, ib_kehuguanli,ib_phicomm,ib_jingyingxiangmu;
	@AbIocView(click = "click")
	LinearLayout llt_advice;

	@AbIocView
	RelativeLayout rlt_dingdanguanli, rlt_yuangongguanli,
			rlt_jingyingxiangmu, rlt_kehuguanli,rlt_phicomm;
	@AbIocView
	HorizontalScrollView hsv_yunying;
	@AbIocView
	ImageView iv_newContent0, iv_newContent1, iv_newContent2, iv_newContent3,
			iv_newContent4;
	@AbIocView
	TextView tv_advice;

	BarChartFragment fm_barchart;
	@ActivityArg
	ShopInfo shopInfo;
	MainActivity mainAct;
	@AbIocView
	LinearLayout ll_tabv;
	@AbIocView
	FrameLayout fl_barchart2;
	/**
	 * Holds the children of ll_tabv in layout order, so a button's index is the position passed to
	 * onTabSelected.
	 */
	ArrayList<RadioButton> tab_rbs;

	CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * Stays -1 until the first tab is checked, so the first check always passes the same-position
	 * guard in the listener.
	 */
	int checkedPos = -1;

	private RedDot redDot;

	StatisticsYunYing statisticsYunYing;
	@AbIocView
	View phicomm_line;
	/**
	 * Request codes that let onActivityResult tell which tool returned.
	 */
	public static final int CODE_JYXM = 1505, CODE_KHGL = 1506,
			CODE_DDZX = 1507, CODE_YGGL = 1508;

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		mainAct = (MainActivity) act;

		// Gives the tab buttons exclusive selection, since they sit in a plain LinearLayout;
		// unchecking the other buttons calls back here with isChecked false, and that call is
		// ignored.
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					int size = tab_rbs.size();
					for (int i = 0; i < size; i++) {
						RadioButton rb = tab_rbs.get(i);
						if (rb == buttonView) {
							// Checking the tab that is already selected stops here, so the chart
							// is not redrawn and the other buttons keep their style.
							if (checkedPos == i)
								return;
							checkedPos = i;
							rb.setChecked(true);
							rb.setTextColor(Color.rgb(0xff, 0x8b, 0x00));
							rb.setBackgroundResource(R.drawable.bg_tabselected);
						} else {
							rb.setChecked(false);
							rb.setTextColor(Color.rgb(0x5D, 0x64, 0x73));
							rb.setBackgroundColor(Color.TRANSPARENT);
						}
					}
					onTabSelected(checkedPos);

				}
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		tab_rbs = new ArrayList<RadioButton>();
		RadioButton rb;
		// Every child of ll_tabv is cast to RadioButton, so any other kind of child throws
		// ClassCastException here.
		int size = ll_tabv.getChildCount();
		for (int i = 0; i < size; i++) {
			rb = (RadioButton) ll_tabv.getChildAt(i);
			rb.setOnCheckedChangeListener(checkListener);
			tab_rbs.add(rb);
		}
		// With checkedPos still -1, this fires the listener, which styles tab 0 and calls
		// onTabSelected(0); statisticsYunYing is null at this point, so the chart is not touched
		// before fm_barchart exists.
		tab_rbs.get(0).setChecked(true);
		checkedPos = 0;

		fm_barchart = new BarChartFragment();
		fm.beginTransaction()
				.replace(R.id.fl_barchart2, fm_barchart, "barchart2").commit();
		boolean isvisable = showCooperationText();
		// Each tool tile gets a quarter of the screen less one pixel; for a 1080 px screen that is
		// 1080 / 4 - 1 = 269 px, so four tiles fill the row and a fifth needs the horizontal
		// scroll.
		int commonWidth = (mainAct.screenWidth / 4) - 1;
		LinearLayout.LayoutParams layoutParams_jingyingxiangmu=(android.widget.LinearLayout.LayoutParams) rlt_jingyingxiangmu.getLayoutParams();
		layoutParams_jingyingxiangmu.width=commonWidth;
		LinearLayout.LayoutParams layoutParams_kehuguanli=(android.widget.LinearLayout.LayoutParams) rlt_kehuguanli.getLayoutParams();
		layoutParams_kehuguanli.width=commonWidth;
		LinearLayout.LayoutParams layoutParams_dingdanguanli=(android.widget.LinearLayout.LayoutParams) rlt_dingdanguanli.getLayoutParams();
		layoutParams_dingdanguanli.width=commonWidth;
		LinearLayout.LayoutParams layoutParams_yuangongguanli=(android.widget.LinearLayout.LayoutParams) rlt_yuangongguanli.getLayoutParams();
		layoutParams_yuangongguanli.width=commonWidth;	
		// The fifth tile shows only when showCooperationText finds the stored value "PM";
		// otherwise it is hidden and its width is set to 0.
		if (isvisable) {
			phicomm_line.setVisibility(View.VISIBLE);
			rlt_phicomm.setVisibility(View.VISIBLE);
		   LinearLayout.LayoutParams layoutParams=(android.widget.LinearLayout.LayoutParams) rlt_phicomm.getLayoutParams();
		   layoutParams.width=commonWidth;	
		} else {
			phicomm_line.setVisibility(View.GONE);
			rlt_phicomm.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams=(android.widget.LinearLayout.LayoutParams) rlt_phicomm.getLayoutParams();
			layoutParams.width=0;
		}
		
		
	}

	/**
	 * Positions 0 to 2 choose a series, label and colours; any other position, or a null
	 * statisticsYunYing, leaves statistics null and leaves the chart as it was.
	 */
	void onTabSelected(int position) {
		Statistics statistics = null;
		if (statisticsYunYing != null)
			switch (position) {
			case 0:
				statistics = statisticsYunYing.getO();
				fm_barchart.setStatistic(statistics, "新增订单", "行业平均", "#45d7b2",
						"#A16CC4");
				break;
			case 1:
				statistics = statisticsYunYing.getV();
				fm_barchart.setStatistic(statistics, "新增会员", "行业平均", "#6bb3ff",
						"#A16CC4");
				break;
			case 2:
				statistics = statisticsYunYing.getD();
				fm_barchart.setStatistic(statistics, "重复消费", "行业平均", "#f6e082",
						"#A16CC4");
				break;

			default:
				break;
			}

		// A status of N, R, V or W from refresh shows its message in place of series advice;
		// otherwise the series message is used if present, and if not the text keeps its old
		// value.
		if ("N".equals(status) || "R".equals(status) || "V".equals(status)
				|| "W".equals(status))
			tv_advice.setText(message);
		else if (statistics != null && statistics.getMessage() != null)
			tv_advice.setText(statistics.getMessage().getContent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume scrolls the tool strip back to its left edge.
		hsv_yunying.scrollTo(0, 0);
	}

	public void setYunyingStatistics(StatisticsYunYing statistics) {
		this.statisticsYunYing = statistics;
		// New data redraws the checked tab.
		onTabSelected(checkedPos);
	}

	public void click(View v) {
		// While showFillInfoDialog returns true, every tap here is swallowed.
		if (mainAct.showFillInfoDialog())
			return;
		if (v == llt_advice) {
			if (statisticsYunYing != null) {
				String go;
				// The checked series or its message may be null, as in the chart path; the tap then
				// leads nowhere.
				switch (checkedPos) {

				case 0:
					if (statisticsYunYing.getO() != null && statisticsYunYing.getO().getMessage() != null) {
						go = statisticsYunYing.getO().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				case 1:
					if (statisticsYunYing.getV() != null && statisticsYunYing.getV().getMessage() != null) {
						go = statisticsYunYing.getV().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				case 2:
					if (statisticsYunYing.getD() != null && statisticsYunYing.getD().getMessage() != null) {
						go = statisticsYunYing.getD().getMessage().getGo();
						gotoAdvicePage(go);
					}
					break;
				}
			}
		} else if(v==ib_jingyingxiangmu)
		{
			Intent intent = new Intent(act, ProductTypeListActivity.class);
			startActivityForResult(intent, CODE_JYXM);
		}else if(v==ib_kehuguanli)
		{
			Intent intent = new Intent(act, CustomManageActivity.class);
			// shopInfo comes from the launch argument or notifyShopInfo and must be non-null here,
			// or getName throws.
			intent.putExtra("shop_name", shopInfo.getName());
			startActivityForResult(intent, CODE_KHGL);
		}else if(v==ib_dingdanguanli)
		{
			Intent intent = new Intent(act, OrderCenterActivity.class);
			startActivityForResult(intent, CODE_DDZX);
		} else if(v==ib_yuangongguanli) 		
		{
			Intent intent = new Intent(act, EmployeeManageActivity.class);
			startActivityForResult(intent, CODE_YGGL);
		}else if(v==ib_phicomm){
			// Started without a request code, so this tool has no red dot handling.
			Intent intent=new Intent(act, PhicommShopActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void refresh(String status, String message) {
		this.status = status;
		this.message = message;
		onTabSelected(checkedPos);
	}

	@Override
	public void notifyShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	/**
	 * Both stay null until refresh, so advice until then comes from the series message.
	 */
	String status, message;

	private void gotoAdvicePage(String go) {
		// A null or empty go code is ignored.
		if (!TextUtils.isEmpty(go)) {
			Intent intent = new Intent();
			// An unknown code leaves the intent with no component, so nothing is started.
			if (go.equals("YHCX"))
				intent.setClass(act, PreferenceActivity.class);
			else if (go.equals("JYXM"))
				intent.setClass(act, ProductTypeListActivity.class);
			else if (go.equals("GGCS"))
				intent.setClass(act, AdActivity.class);

			else if (go.equals("SYCM"))
				intent.setClass(act, BusinessConsultantActivity.class);

			else if (go.equals("KHGL"))
				intent.setClass(act, CustomManageActivity.class);

			else if (go.equals("PJGL"))
				intent.setClass(act, PingjiaguanliActivity.class);

			else if (go.equals("DPLY"))
				intent.setClass(act, ShopUnionActivity.class);

			else if (go.equals("DPSZ"))
				intent.setClass(act, ShopSettingsActivity.class);
			else if (go.equals("DPJS"))
				intent.setClass(act, ShopIntroductionActivity.class);
			else if (go.equals("WSZL"))
				intent.setClass(act, FillInfoActivity.class);

			// Only a known code sets a component, so only those codes start an activity.
			if (intent.getComponent() != null)
				startActivity(intent);
		}
	}

	@Override
	public void notifyRedDot(RedDot redDot) {
		if (redDot != null) {
			this.redDot = redDot;
			iv_newContent0.setVisibility(redDot.isJYXM() ? View.VISIBLE
					: View.GONE);
			iv_newContent1.setVisibility(redDot.isKHGL() ? View.VISIBLE
					: View.GONE);
			iv_newContent2.setVisibility(redDot.isDDZX() ? View.VISIBLE
					: View.GONE);
			iv_newContent3.setVisibility(redDot.isYGGL() ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The server is called only for a RESULT_OK return, a known RedDot and a flag that is
		// still set, so a cleared dot is not cancelled twice.
		if (resultCode == Activity.RESULT_OK && redDot != null)
			switch (requestCode) {
			case CODE_JYXM:
				if (redDot.isJYXM())
					cancelRedPoint("JYXM", iv_newContent0);
				break;
			case CODE_KHGL:
				if (redDot.isKHGL())
					cancelRedPoint("KHGL", iv_newContent1);
				break;
			case CODE_DDZX:
				if (redDot.isDDZX())
					cancelRedPoint("DDZX", iv_newContent2);
				break;
			case CODE_YGGL:
				if (redDot.isYGGL())
					cancelRedPoint("YGGL", iv_newContent3);
				break;

			default:
				break;
			}
	}

	/**
	 * Sends the tool code to the cancel endpoint; on success it hides the badge and clears the
	 * matching flag, so later results for that tool skip the call. A code other than the four
	 * hides the view but changes no flag.
	 */
	private void cancelRedPoint(final String type, final ImageView imgView) {
		RequestParams params = new RequestParams();
		params.add("type", type);
		api.get("/statistics/red/dot/cancel/", params,
				new MezoneResponseHandler<String>(act) {

					@Override
					public void onSuccess(String result) {
						imgView.setVisibility(View.GONE);
						if (redDot != null) {
							if ("JYXM".equals(type))
								redDot.setJYXM(false);
							else if ("KHGL".equals(type))
								redDot.setKHGL(false);
							else if ("DDZX".equals(type))
								redDot.setDDZX(false);
							else if ("YGGL".equals(type))
								redDot.setYGGL(false);
						}
					}
				}, false, false);
	}
   
	/**
	 * Reads the "cooperation" entry of the "login" preferences into iscoorperation; it returns
	 * true only when that value is exactly "PM", and a missing value gives false.
	 */
	public boolean showCooperationText() {
			iscoorperation = ContentUtils.getSharePreStr(getActivity(), "login", "cooperation");
			if ("PM".equals(iscoorperation)) {
				return true;
			} else {
				return false;
			}
		}
	 String iscoorperation ;
}
