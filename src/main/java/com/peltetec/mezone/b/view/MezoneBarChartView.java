/*
 * Draws a two-series bar chart out of inflated layouts: a column of Y-axis labels, a row of X-axis
 * labels, one column view per category holding two bars, and a two-entry legend. The setters only
 * store values. Calling invalidate() rebuilds every label, column and legend view from those
 * values and may start the grow animation. Bar heights are applied separately: each measure pass
 * posts updateBarValues, which reads the measured chart height and the top Y label and sizes each
 * bar within minValue..maxValue. No labels or bars exist until the first invalidate(), so nothing
 * can be sized before that call.
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.peltetec.mezone.b.R;

import java.util.ArrayList;

public class MezoneBarChartView extends FrameLayout {
    
    LinearLayout ll_yBar,ll_xBar,ll_bars;
    View v_mark1,v_mark2;
    TextView tv_mark1,tv_mark2;
    
    ViewGroup contentView;
    /**
     * Shared by the Y labels: zero height with weight 1, so every label except the top one gets an
     * equal share of the column height.
     */
    LinearLayout.LayoutParams yBatItemParams;
    /**
     * Shared by the X labels: zero width with weight 1, so the labels split the row width equally,
     * one per column.
     */
    LinearLayout.LayoutParams xBatItemParams;
    
    ArrayList<TextView> xBarTvList;
    ArrayList<TextView> yBarTvList;
    /**
     * Bar views of the first and second series; index i belongs to column i. inflateColumItem
     * refills them on each rebuild, and updateBarValues, startAnimation and updateBarColor read
     * them.
     */
    ArrayList<View> barList1,barList2;
    ArrayList<View> columList;
    
    Animation anim;
    
    LayoutInflater mInflater;
    Handler mHandler;
    Context mContext;
    
    String markText1,markText2;
    String[] xText,yText;
    
    int textColor = Color.BLACK;
    float textSize = 10;
    
    /**
     * Pixel height that maxValue maps to: the measured height of ll_bars less the height of the
     * top Y label.
     */
    double maxBarHeight = 0;
    
    int columns = 7; //图中的表条个数 
    
    double  maxValue = 120,  //表格内最大值
            minValue= 50; //表格内最小值
    int yBarDivides = 6; //坐标轴上共有多少点
    
    /**
     * Read only in invalidate(). When false, the bars appear at their computed height without
     * scaling.
     */
    boolean isShowAnim;
    
    /**
     * The arrays need not match columns in length: extra values are ignored, and columns past the
     * end of an array keep the height the inflated bar already had.
     */
    double[] barValue1 = {0,0,0,0,0,0,0}; //左边条的值
    double[] barValue2 = {0,0,0,0,0,0,0}; //右边条的值
    int barColor1 = 0, barColor2 = 0; //左边右边条的颜色
    
    public MezoneBarChartView(Context context) {
        super(context);
        initViews(context);
    }
    
    public MezoneBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public MezoneBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    public void setShowAnim(boolean isShowAnim) {
        this.isShowAnim = isShowAnim;
    }
    public void setTextColor(int c) {this.textColor = c;}
    public void setTextSize(float s) {this.textSize = s;}
    /**
     * Labels are applied from the left, only as far as both this array and the column count reach.
     * A null array leaves the inflated labels' own text.
     */
    public void setXBarText(String[] x) {this.xText = x;}
    /**
     * A non-null array replaces the generated labels, with index 0 going to the bottom label.
     * setValueBounds sets this back to null, so call this after it.
     */
    public void setYBarText(String[] y) {this.yText = y;}
    /**
     * Sets how many columns, X labels and bar pairs the next invalidate() builds; it is also used
     * as the weight of ll_yBar.
     */
    public void setMaxColumns(int c) {
        this.columns = c;
    }
    /**
     * Rescales maxValue so min..max spans rows-1 of the rows divisions; e.g. min 50, max 110, rows
     * 6 gives 50 + (60*6)/5 = 122. Clearing yText makes updateYBarText regenerate labels from these
     * bounds. rows of 1 divides by zero.
     */
    public void setValueBounds(double min,double max,int rows) {
        this.maxValue = max;
        this.minValue = min;
        this.yText = null;
        this.yBarDivides = rows;
        // maxValue stays an absolute top: later formulas subtract minValue from it.
        this.maxValue = minValue + (maxValue - minValue) * yBarDivides / (yBarDivides -1);
    }
    
    public void setBarValue1(double[] v) {
        this.barValue1 = v;
    }
    
    public void setBarValue2(double[] v) {
        this.barValue2 = v;
    }
    
    public void setBarColor1(int barColor1) {
        this.barColor1 = barColor1;
    }
    
    public void setBarColor2(int barColor2) {
        this.barColor2 = barColor2;
    }
    
    public void setMarkText1(String markText1) {
        this.markText1 = markText1;
    }
    
    public void setMarkText2(String markText2) {
        this.markText2 = markText2;
    }
    
    /**
     * Builds the fixed frame once: inflates the chart layout, finds its containers and legend
     * views, and creates the empty lists that invalidate() later refills.
     */
    private void initViews(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mHandler = new Handler(context.getMainLooper());
        yBatItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1);
        xBatItemParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);
        // Inflated without a parent, so the root's own layout params are dropped; addView at the
        // end gives it FrameLayout's default match-parent params.
        contentView = (ViewGroup)mInflater.inflate(R.layout.widget_barchart, null);
        ll_yBar = (LinearLayout)contentView.findViewById(R.id.ll_ybar);
        ll_xBar = (LinearLayout)contentView.findViewById(R.id.ll_xbar);
        ll_bars = (LinearLayout)contentView.findViewById(R.id.ll_bars);
        v_mark1 = contentView.findViewById(R.id.v_mark1);
        v_mark2 = contentView.findViewById(R.id.v_mark2);
        tv_mark1 = (TextView)contentView.findViewById(R.id.tv_mark1);
        tv_mark2 = (TextView)contentView.findViewById(R.id.tv_mark2);
        xBarTvList = new ArrayList<TextView>();
        yBarTvList = new ArrayList<TextView>();
        columList = new ArrayList<View>();
        barList1 = new ArrayList<View>();
        barList2 = new ArrayList<View>();
        initAnim();
        addView(contentView);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured heights only exist after measuring, so each measure pass queues updateBarValues
        // on the main looper to run after the current pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateBarValues();
            }
        });
    }
    /**
     * 画Y坐标标尺
     */
    private void initYBar() {
        ll_yBar.removeAllViews();
        yBarTvList.clear();
        int paddingTop = (int)AbViewUtil.dip2px(mContext, 5);
        int paddingBottom = (int)AbViewUtil.dip2px(mContext, 15);
        ll_yBar.setPadding(0, paddingTop, 0, paddingBottom);
        // Creates yBarDivides+1 labels. Each is inserted at index 0 of ll_yBar but appended to
        // yBarTvList, so list index 0 ends up lowest and index yBarDivides highest.
        for(int i=0;i<yBarDivides+1;i++) {
            TextView tv = inflateYBarItem();
            // The top label wraps its text instead of taking a weighted share; updateBarValues
            // subtracts its height from the bar area.
            if(i==yBarDivides) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0);
                tv.setLayoutParams(lp);
            }
            ll_yBar.addView(tv,0);
            yBarTvList.add(tv);
        }
        updateYBarText();
    }
    
    /**
     * 画Y坐标标尺
     */
    private void initYBar1() {
        // Builds yBarDivides labels instead of yBarDivides+1, with 10dp top and bottom padding,
        // ordered the same way as in initYBar.
        ll_yBar.removeAllViews();
        yBarTvList.clear();
        int paddingTop = (int)AbViewUtil.dip2px(mContext, 10);
        int paddingBottom = (int)AbViewUtil.dip2px(mContext, 10);
        int paddingRight = (int)AbViewUtil.dip2px(mContext, 20);
        ll_yBar.setPadding(0, paddingTop, 0, paddingBottom);
        for(int i=0;i<yBarDivides;i++) {
            TextView tv = inflateYBarItem();
            if(i==yBarDivides - 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0);
                tv.setLayoutParams(lp);
            }
            ll_yBar.addView(tv,0);
            yBarTvList.add(tv);
        }
        updateYBarText();
    }
    
    /**
     * 更新标尺上的文字
     */
    private void updateYBarText() {
        //如果没有设置Y轴标尺文字内容，则自动均分文字，
        if(yText == null && yBarDivides > 0) {
            yText = new String[yBarDivides];
            // Example after setValueBounds(50, 110, 6): maxValue is 122, so h is 72/6 = 12 and the
            // labels read 50, 62, 74, 86, 98, 110 from the bottom up.
            double h = (maxValue - minValue)/yBarDivides;
            double text = minValue;
            for(int i=0;i<yBarDivides;i++) {
                yText[i] = String.valueOf((int)text);
                text += h;
            }
        }
        
        // Only yBarDivides generated strings exist for the yBarDivides+1 labels that initYBar
        // builds, so the top label gets no generated text.
        int i=0;
        int size1 = yText.length;
        int size2 = yBarTvList.size();
        while(i < size1 && i < size2) {
            TextView tv = yBarTvList.get(i);
            tv.setText(yText[i]);
            i++;
        }
    }
    
    /**
     * 实例一个Ybar表格的textview
     * LayoutParams: 高度为0,宽度为Match_p,weight为1
     * @return
     */
    private TextView inflateYBarItem() {
        TextView tv = (TextView)mInflater.inflate(R.layout.widget_barchart_y_item, null);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        tv.setLayoutParams(yBatItemParams);
        return tv;
    }
    /**
     * 设置x坐标
     */
    private void initXBar() {
        ll_xBar.removeAllViews();
        xBarTvList.clear();
        // One label per column, added left to right in the same order to ll_xBar and to
        // xBarTvList.
        for(int i=0;i<columns;i++) {
            TextView tv = inflateXBarItem();
            ll_xBar.addView(tv);
            xBarTvList.add(tv);
        }
        updateXBarText();
    }
    
    /**
     * 更新X坐标标尺上的文字
     */
    private void updateXBarText() {
        if (xText != null) {
            int i = 0;
            int size1 = xBarTvList.size();
            int size2 = xText.length;
            while (i < size1 && i < size2) {
                String text = xText[i];
                TextView tv = xBarTvList.get(i);
                tv.setText(text);
                i++;
            }
        }
    }
    
    /**
     * 实例一个Xbar表格的textview
     * @return
     */
    private TextView inflateXBarItem() {
        TextView tv = (TextView)mInflater.inflate(R.layout.widget_barchart_x_item, null);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        tv.setLayoutParams(xBatItemParams);
        return tv;
    }
    /**
     * 画表条
     */
    private void initBarViews() {
        updateCulumns();
        columList.clear();
        ll_bars.removeAllViews();
        // The bar lists must be emptied before inflating, because inflateColumItem appends to them
        // and list index has to equal column index.
        barList1.clear();
        barList2.clear();
        for(int i=0;i<columns;i++) {
            View v = inflateColumItem(i);
            columList.add(v);
            ll_bars.addView(v);
        }
        initMarks();
    }
    
    private void updateCulumns() {
        initYBar();
        initXBar();
        
        //设置ll_ybar的weight为columns
        //以达到Ybar和BarViews均分
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)ll_yBar.getLayoutParams();
        p.weight = columns;
        ll_yBar.setLayoutParams(p);
    }
    
    /**
     * 画表格(linearlayout)
     * LayoutParams：宽度为match_p,高度为match_p,weight为1
     * @return
     */
    private View inflateColumItem(int position) {
        // Each column holds one bar per series and colors it now; heights come later from
        // updateBarValues.
        View v = mInflater.inflate(R.layout.widget_barchart_colum, null);
        View v1 = v.findViewById(R.id.v_bar1);
        View v2 = v.findViewById(R.id.v_bar2);
        v1.setBackgroundColor(barColor1);
        v2.setBackgroundColor(barColor2);
        barList1.add(v1);
        barList2.add(v2);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1));
        return v;
    }
    
    /**
     * 预设barview的bar高度
     */
    private void updateBarValues() {
        int i=0;
        // Before the first invalidate() the label list is empty, so the bars are left unsized.
        if(yBarTvList==null || yBarTvList.size() == 0)
            return;
        TextView tv = yBarTvList.get(yBarDivides);
        int tvHeight = tv.getMeasuredHeight();
        // Example: ll_bars measures 300px and the top label 20px, so maxBarHeight is 280. With min
        // 50 and max 122, a value of 86 gives 280*36/72 = 140px.
        maxBarHeight = ll_bars.getMeasuredHeightAndState() - tvHeight;
        int size = barValue1.length;
        while(i<size && i<columns) {
            View v = barList1.get(i);
            // Height is proportional to (value-minValue)/(maxValue-minValue); values below
            // minValue give no bar, and equal bounds divide by zero.
            int h = Math.max((int) (maxBarHeight*(barValue1[i]-minValue)/(maxValue-minValue)), 0);
            updateItemBar(v,h);
            i++;
        }
        
        i=0;
        size = barValue2.length;
        while(i<size && i<columns) {
            View v = barList2.get(i);
            int h = Math.max((int) (maxBarHeight*(barValue2[i]-minValue)/(maxValue-minValue)), 0);
            updateItemBar(v,h);
            i++;
        }
    }
    /**
     * 更新barview的bar高度,(本质是给bar加height值)
     * @param v
     * @param h
     */
    private void updateItemBar(View v,int h) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
        // An unchanged height asks for no new layout, which would measure and post this again.
        if (params.height == h)
            return;
        params.height = h;
        v.setLayoutParams(params);
        v.invalidate();
    }
    /**
     * 初始化动画
     */
    private void initAnim() {
        // Scales only vertically, from zero to full height, pivoting on each bar's horizontal
        // center and on its parent's bottom edge, so the bars grow upward from the base.
        anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_PARENT, 1.0f);
        // Runs for one second with deceleration; fillAfter keeps the final full-size frame once it
        // ends.
        anim.setDuration(1000);
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator(1.0f));
    }
    /**
     * 设置字体颜色和大小
     */
    private void updateTextColorAndSize() {
        // Applies the current textColor and textSize to labels that already exist, without
        // rebuilding them.
        for(TextView tv : yBarTvList) {
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
        }
        for(TextView tv : xBarTvList) {
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
        }
    }
    /**
     * 更新bar的颜色
     */
    private void updateBarColor() {
        // Recolors existing bars in place; a rebuild through invalidate() colors the new bars the
        // same way.
        for(View v:barList1) {
            v.setBackgroundColor(barColor1);
        }
        for(View v:barList2) {
            v.setBackgroundColor(barColor2);
        }
    }
    /**
     * 初始化标注
     */
    private void initMarks() {
        // The legend swatches take the two bar colors. A null mark text leaves the legend label's
        // current text.
        v_mark1.setBackgroundColor(barColor1);
        v_mark2.setBackgroundColor(barColor2);
        tv_mark1.setTextColor(textColor);
        tv_mark2.setTextColor(textColor);
        tv_mark1.setTextSize(textSize);
        tv_mark2.setTextSize(textSize);
        if(markText1 != null)
            tv_mark1.setText(markText1);
        if(markText2 != null)
            tv_mark2.setText(markText2);
    }
    
    public void startAnimation() {
        // All bars share the one Animation instance, so startNow starts them together.
        // clearAnimation first detaches any animation left from an earlier call.
        for(View v:barList1) {
            v.clearAnimation();
            v.setAnimation(anim);
        }
        for(View v:barList2) {
            v.clearAnimation();
            v.setAnimation(anim);
        }
        anim.startNow();
    }
    
    @Override
    public void invalidate() {
        // Calling invalidate() is the rebuild step: it recreates the axis labels, columns and
        // legend from the stored settings. The new children request layout, so the bars get their
        // heights on the next measure.
        initBarViews();
        if(isShowAnim) {
            startAnimation();
        }
        super.invalidate();
    }
}
