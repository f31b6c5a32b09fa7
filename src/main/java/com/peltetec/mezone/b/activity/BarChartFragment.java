/*
 * Fragment that shows a two-series bar chart. setStatistic feeds it the date labels, business and
 * industry values, bar colors and legend text. It also rounds the largest value up to a neat top
 * for a scale from 0 with 6 rows. With null statistics the chart is only redrawn with whatever it
 * already holds.
 */
package com.peltetec.mezone.b.activity;

import android.graphics.Color;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Statistics;
import com.peltetec.mezone.b.view.MezoneBarChartView;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.fm_barchart)
public class BarChartFragment extends Mezone3BaseFragment {
	@AbIocView
	MezoneBarChartView bcv_barchart;

	
	@Override
	protected void initView() {
		super.initView();
		bcv_barchart.setShowAnim(true);
	}

	/**
	 * 设置柱状图的参数
	 * 
	 * @param statistics 统计数据
	 * @param barTitle1 第1个柱子的描述
	 * @param barTitle2 第2个柱子的描述
	 * @param barColor1 第1个柱子的颜色
	 * @param barColor2 第2个柱子的颜色
	 */
	public void setStatistic(Statistics statistics, String barTitle1,
			String barTitle2, String barColor1, String barColor2) {
		if (statistics == null) {
			bcv_barchart.invalidate();
		} else {
			bcv_barchart.setTextColor(getResources().getColor(R.color.black));
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			bcv_barchart.setBarColor1(Color.parseColor(barColor1));
			bcv_barchart.setBarColor2(Color.parseColor(barColor2));
			
			// One column per date label.
			int columns = statistics.getDate().length;
			bcv_barchart.setMaxColumns(columns);
			
			int maxData = statistics.getMax_data();
			int rows = 6;
					
			maxData = caculateRealMaxValue(maxData, rows);
			bcv_barchart.setValueBounds(0, maxData, rows);
			bcv_barchart.setXBarText(statistics.getDate());
			bcv_barchart.setBarValue1(statistics.getBusiness_data());
			bcv_barchart.setBarValue2(statistics.getIndustry_data());
			bcv_barchart.setMarkText1(barTitle1);
			bcv_barchart.setMarkText2(barTitle2);
			bcv_barchart.invalidate();
		}
	}
	
	/**
	 * Rounds max up to a neat scale top. Below 100 it becomes 100. Between 100 and 10000 it goes
	 * to the next multiple of 50 strictly above, so 230 becomes 250 and 250 becomes 300. Above
	 * 10000 the step is 5×10^(digits−3), so 12345 has step 500 and becomes 12500, while exact
	 * multiples stay. Exactly 100 and 10000 are returned unchanged.
	 */
	private static int caculateRealMaxValue(int max, int rows) {
		System.out.println("max before = " + max);
		if(max<100) {
			max = 100;
		} else if(max>100 && max<10000) {
			max = (max/50+1) * 50;
		} else if(max>10000) {
			int stepLevel = (int) Math.pow(10, (max + "").length()-3);
			int step = stepLevel * 5;
			if(max%step!=0) {
				max = (max/step+1)*step;
			}
		}
		
		System.out.println("max after = " + max);
		System.out.println();
		
		return max;
	}
}
