/*
 * Puts BarChartFragment into chart01 and feeds it one week of fixed sample values for two series,
 * the shop and the industry average, each with its own color.
 */
package com.peltetec.mezone.b.activity.test;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.BarChartFragment;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.peltetec.mezone.b.bean.Statistics;
import com.pm.librarypm.annotations.EActivity;

/**
 * 统计图测试：用首页的柱状图（BarChartFragment）显示一周的示例数据。
 */
@EActivity(R.layout.chart)
public class TestAChartEngine extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "统计图测试" };

	BarChartFragment fm_barchart;

	@Override
	protected void initView() {
		super.initView();
		fm_barchart = new BarChartFragment();
		fm.beginTransaction().replace(R.id.chart01, fm_barchart, "barchart").commit();
		// This runs the commit at once, so the fragment is already added when setStatistic is
		// called on it a few lines below.
		fm.executePendingTransactions();

		Statistics statistics = new Statistics();
		statistics.setDate(new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" });
		statistics.setBusiness_data(new double[] { 120, 80, 150, 90, 200, 260, 180 });
		statistics.setIndustry_data(new double[] { 100, 110, 120, 100, 160, 220, 150 });
		// 260 is the largest value in either series, the shop's Saturday figure.
		statistics.setMax_data(260);
		fm_barchart.setStatistic(statistics, "本店", "行业平均", "#6bb4ff", "#91ce4c");
	}
}
