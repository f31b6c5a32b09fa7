/*
 * Hosts three tabs, for coupons, sales info and sales awards, each fragment in its own
 * FrameLayout, switched by radio buttons, plus a popup filter menu opened from the title bar's
 * right button. initData creates the fragments and one shared checked-change listener; initView
 * builds the popup, commits each fragment into its container and checks the coupon tab. The tab
 * field, kept by that listener, decides which section of the popup appears, and the awards tab
 * gets no popup. Popup clicks forward a status code to the matching fragment through
 * IFilterClickListener.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.EActivity;
import com.pm.librarypm.fragment.BaseFragment;

/**
 * 斐讯店铺
 */
@EActivity(R.layout.act_phicomm_shop)
public class PhicommShopActivity extends MeZone3BaseActivity implements View.OnClickListener {
    @AbIocView
    FrameLayout flt_phicomm_coupon;
    @AbIocView
    FrameLayout flt_phicomm_sales_info;
    @AbIocView
    FrameLayout flt_phicomm_sales_award;
    @AbIocView
    RadioButton rb_phicomm_coupon;
    @AbIocView
    RadioButton rb_phicomm_sales_info;
    @AbIocView
    RadioButton rb_phicomm_sales_award;

    BaseFragment fm_phicomm_coupon;
    BaseFragment fm_phicomm_sales_info;
    BaseFragment fm_phicomm_sales_award;

    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Current tab; starts as coupons to match the button checked in initView, and selectFilter
     * reads it.
     */
    TAB tab = TAB.PHICOMM_COUPON;

    /**
     * Created on the first selectFilter call; the backdrop listener and onClick dismiss it.
     */
    PopupWindow pw = null;
    View pickView;
    enum TAB {
        PHICOMM_COUPON, PHICOMM_SALES_INFO, PHICOMM_SALES_AWARDS
    }

    /**
     * Title text paired with the right-side icon resource in one array.
     */
    static final Object[] TITLE = {"斐讯店铺",R.drawable.icon_more};

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        fm_phicomm_coupon = new PhicommCouponFragment();
        fm_phicomm_sales_info = new PhicommSalesInfoFragment();
        fm_phicomm_sales_award = new PhicommSalsesAwardFragment();
        // One listener serves all three radio buttons; only the call for the button becoming
        // checked does anything, so the call for the button being unchecked is ignored.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == rb_phicomm_coupon) {
                        tab = TAB.PHICOMM_COUPON;
                        flt_phicomm_coupon.setVisibility(View.VISIBLE);
                        flt_phicomm_sales_info.setVisibility(View.GONE);
                        flt_phicomm_sales_award.setVisibility(View.GONE);
                        // The right title-bar button opens the filter menu, so it is shown on the
                        // coupon tab and hidden on the awards tab.
                        getTitlebar().getLl_right().setVisibility(View.VISIBLE);
                    } else if (buttonView == rb_phicomm_sales_info) {
                        tab = TAB.PHICOMM_SALES_INFO;
                        flt_phicomm_coupon.setVisibility(View.GONE);
                        flt_phicomm_sales_info.setVisibility(View.VISIBLE);
                        flt_phicomm_sales_award.setVisibility(View.GONE);
                        getTitlebar().getLl_right().setVisibility(View.GONE);
                        getTitlebar().getLl_right().setVisibility(View.VISIBLE);
                        // Sales info reloads on entering its tab only when the coupon fragment has
                        // set needRefreshSalesInfo; the flag is cleared first so the reload
                        // happens once per request.
                        if (((PhicommCouponFragment) fm_phicomm_coupon).needRefreshSalesInfo) {
                            ((PhicommCouponFragment) fm_phicomm_coupon).needRefreshSalesInfo = false;
                            ((PhicommSalesInfoFragment) fm_phicomm_sales_info).refreshData();
                        }
                    } else if (buttonView == rb_phicomm_sales_award) {
                        tab = TAB.PHICOMM_SALES_AWARDS;
                        flt_phicomm_coupon.setVisibility(View.GONE);
                        flt_phicomm_sales_info.setVisibility(View.GONE);
                        flt_phicomm_sales_award.setVisibility(View.VISIBLE);
                        getTitlebar().getLl_right().setVisibility(View.GONE);
                    }
                }
            }
        };
        rb_phicomm_coupon.setOnCheckedChangeListener(checkedChangeListener);
        rb_phicomm_sales_info.setOnCheckedChangeListener(checkedChangeListener);
        rb_phicomm_sales_award.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void initView() {
        super.initView();
        //初始化筛选菜单
        initPickView();
        //初始化fragment
        fm.beginTransaction().replace(R.id.flt_phicomm_coupon, fm_phicomm_coupon).commit();
        fm.beginTransaction().replace(R.id.flt_phicomm_sales_info, fm_phicomm_sales_info).commit();
        fm.beginTransaction().replace(R.id.flt_phicomm_sales_award, fm_phicomm_sales_award).commit();
        // Checking the coupon button runs the listener when its state changes, setting tab and
        // hiding the other two containers.
        rb_phicomm_coupon.setChecked(true);
        flt_phicomm_coupon.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        selectFilter();
    }
    // 显示筛选菜单
    void selectFilter() {
        // The awards tab has no filter section, so the title button does nothing there.
        if(tab != TAB.PHICOMM_SALES_AWARDS){
            if (pw == null) pw = PopupWindowHelper.createPopupWindow(pickView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout lltPhicommCoupon = (LinearLayout) pickView.findViewById(R.id.llt_phicomm_coupon);
            LinearLayout lltSalesInfo = (LinearLayout) pickView.findViewById(R.id.llt_sales_info);
            int[] location = new int[2];
            // 一级菜单相对于屏幕顶端的距离  都一样
            if (tab == TAB.PHICOMM_COUPON) {
                lltPhicommCoupon.setVisibility(View.VISIBLE);
                lltSalesInfo.setVisibility(View.GONE);
                mContentView.getLocationOnScreen(location);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pickView.findViewById(R.id.tv_notuse).getLayoutParams();
                param.topMargin = location[1];
                pickView.findViewById(R.id.tv_notuse).setLayoutParams(param);
            } else if (tab == TAB.PHICOMM_SALES_INFO) {
                lltPhicommCoupon.setVisibility(View.GONE);
                lltSalesInfo.setVisibility(View.VISIBLE);
                mContentView.getLocationOnScreen(location);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pickView.findViewById(R.id.tv_today).getLayoutParams();
                param.topMargin = location[1];
                pickView.findViewById(R.id.tv_today).setLayoutParams(param);
            }
            // Shown anchored to the top, with no offset, over the content view.
            pw.showAtLocation(mContentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    private void initPickView() {
        pickView = mInflater.inflate(R.layout.pop_phicomshop, null);
        // Tapping the backdrop outside the items closes the popup; pw already exists by then
        // because pickView is only displayed through selectFilter.
        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        TextView tv_hasuse = (TextView) pickView.findViewById(R.id.tv_hasuse);
        tv_hasuse.setOnClickListener(this);
        TextView tv_notuse = (TextView) pickView.findViewById(R.id.tv_notuse);
        tv_notuse.setOnClickListener(this);
        TextView tvToday = (TextView) pickView.findViewById(R.id.tv_today);
        TextView tvMonth = (TextView) pickView.findViewById(R.id.tv_month);
        TextView tvQuarter = (TextView) pickView.findViewById(R.id.tv_quarter);
        TextView tvYear = (TextView) pickView.findViewById(R.id.tv_year);
        tvToday.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        tvQuarter.setOnClickListener(this);
        tvYear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes the menu before forwarding the choice, so the popup does not stay open over the
        // reloaded list.
        if (pw != null && pw.isShowing()) pw.dismiss();
        switch (v.getId()) {
            // Coupon items send "3" or "4" to the coupon fragment; time items send D, M, S or Y,
            // which PhicommSalesInfoFragment stores as its time filter. Each cast requires the
            // target fragment to implement IFilterClickListener.
            case R.id.tv_notuse:
                ((IFilterClickListener) fm_phicomm_coupon).onFilterClick("3");
                break;
            case R.id.tv_hasuse:
                ((IFilterClickListener) fm_phicomm_coupon).onFilterClick("4");
                break;
            case R.id.tv_today:
                ((IFilterClickListener) fm_phicomm_sales_info).onFilterClick("D");
                break;
            case R.id.tv_month:
                ((IFilterClickListener) fm_phicomm_sales_info).onFilterClick("M");
                break;
            case R.id.tv_quarter:
                ((IFilterClickListener) fm_phicomm_sales_info).onFilterClick("S");
                break;
            case R.id.tv_year:
                ((IFilterClickListener) fm_phicomm_sales_info).onFilterClick("Y");
                break;
        }
    }
    //筛选监听
    public interface IFilterClickListener {
        public void onFilterClick(String status);
    }
}
