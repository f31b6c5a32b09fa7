/*
 * Shows a paged, pull-to-refresh list of sales records fetched from "/phicomm/salerecord/", with a
 * header that reports total units sold and a pinned group header where the user picks a phone
 * model. initView sets up the pull view and the list, then requests page 1. Header pulls, footer
 * loads, refreshData, the model picker and onFilterClick all go through fetchSalesInfo, which
 * reads the shared filterTime, phone_model and curPage. The response handler writes to the header
 * text views and to the list behind the adapter, so initListView must run before any fetch.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.PhicommSalesInfoAdapter;
import com.peltetec.mezone.b.bean.PhicommSalesRecord;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PhicommSalesInfoListView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@EActivity(R.layout.frag_phicomm_sales_info)
public class PhicommSalesInfoFragment extends Mezone3BaseFragment implements PhicommShopActivity.IFilterClickListener {
    @AbIocView
    AbPullToRefreshView ptr_pull;
    @AbIocView
    PhicommSalesInfoListView lv_list;

    /**
     * keys and data give the expandable adapter a single group keyed "phicomm"; the adapter
     * receives these same objects, so clearing or appending to that list changes what is shown
     * once notifyDataSetChanged is called.
     */
    ArrayList<String> keys;
    Map<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>> data;
    PhicommSalesInfoAdapter phicommSalesInfoAdapter;
    TextView tv_total_title;
    TextView tv_total_sale;
    /**
     * Models offered by the group-header picker; replaced from unfiltered responses and reordered
     * by the picker callback.
     */
    ArrayList<String> phoneFilters = new ArrayList<String>();
    private String phone_model;// 手机型号
    private TextView tvPhoneType;
    boolean firstFlag = true;
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a successful response.
     */
    private int curPage = 1;
    /**
     * Sent as the "time" parameter; onSuccess turns D, M, S and Y into the today, month, quarter
     * and year title prefixes.
     */
    private String filterTime = "D";// DMSY
    /**
     * Set from each response; once false, footer loads close their spinner without sending a
     * request until a refresh resets paging.
     */
    private boolean hasNextPage = true;
    private boolean saleTotalChanged = false;
    TextView tvFilter1;
    TextView tvFilter2;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        initPullView();
        initListView();
        // First load: page 1, time "D", and no phone_model parameter because the model is still
        // null.
        fetchSalesInfo(true, filterTime, phone_model);
    }

    private void initPullView() {
        ptr_pull.setPullRefreshEnable(true);
        ptr_pull.setLoadMoreEnable(true);
        ptr_pull.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                fetchSalesInfo(true, filterTime, phone_model);
            }
        });
        ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                fetchSalesInfo(false, filterTime, phone_model);
            }
        });
    }

    private void initListView() {
        // init header
        LinearLayout lltHeader = (LinearLayout) View.inflate(act, R.layout.header_phicomm_sales_info, null);
        lv_list.addHeaderView(lltHeader);
        tv_total_title = (TextView) lltHeader.findViewById(R.id.tv_total_title);
        tv_total_sale = (TextView) lltHeader.findViewById(R.id.tv_total_sale);

        keys = new ArrayList<String>();
        keys.add("phicomm");
        ArrayList<PhicommSalesRecord.PhicommCouponCode> phicommCouponCodes = new ArrayList<PhicommSalesRecord.PhicommCouponCode>();
        data = new HashMap<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>>();
        data.put("phicomm", phicommCouponCodes);
        // The group header is inflated on its own and handed to the list as its pinned header;
        // tvPhoneType inside it shows the chosen model.
        View header = LayoutInflater.from(act).inflate(R.layout.adapter_phicomm_sales_info_group, lv_list, false);
        tvPhoneType = (TextView) header.findViewById(R.id.tv_phicomm_sales_info_phone_type);
        phicommSalesInfoAdapter = new PhicommSalesInfoAdapter(act, lv_list, new PhicommSalesInfoAdapter.IOnPhicommPhoneTypeClickListener() {
            @Override
            public void onPhoneTypeClick(String phoneType, int position) {
                // Swaps the picked model out of the picker list and puts the previous choice back
                // in. For example, with filters [A, B, C], no model selected, and B picked at
                // position 1, B is removed to give [A, C], then "全部" is inserted at 0 to give [全部,
                // A, C], and B becomes the model.
                phoneFilters.remove(position);
                tvPhoneType.setText(phoneType);
                if (TextUtils.isEmpty(phone_model))
                    phoneFilters.add(0, "全部");
                else
                    phoneFilters.add(position, phone_model);
                phone_model = phoneType;

                // Picking "全部" clears the filter, so the request omits phone_model; the adapter
                // still receives the picked text.
                if ("全部".equals(phone_model))
                    phone_model = null;
                phicommSalesInfoAdapter.setPhoneModel(phoneType);

                fetchSalesInfo(true, filterTime, phone_model);
            }
        });
        phicommSalesInfoAdapter.setData(data, keys, phoneFilters, phone_model, act.screenWidth);
        lv_list.setAdapter(phicommSalesInfoAdapter);
        lv_list.setHeaderView(header, act.screenWidth, ContentUtils.getLengthPx(51, act));
        // The only group is expanded so its records show at once.
        lv_list.expandGroup(0);
    }

    /**
     * Lets the activity reload from page 1 with the current time range and model.
     */
    public void refreshData() {
        fetchSalesInfo(true, filterTime, phone_model);
    }

    /**
     * A refresh always restarts at page 1; a load-more with no next page only ends the footer
     * spinner.
     */
    private void fetchSalesInfo(final boolean refresh, String time, final String phoneType) {
        if (refresh)
            curPage = 1;
        else if (!hasNextPage) {
            ptr_pull.onFooterLoadFinish();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("page", curPage + "");
        if (!TextUtils.isEmpty(time))
            params.add("time", time);
        if (!TextUtils.isEmpty(phoneType))
            params.add("phone_model", phoneType);

        api.get("/phicomm/salerecord/", params, new MezoneResponseHandler<PhicommSalesRecord>(act) {
            @Override
            public void onSuccess(PhicommSalesRecord result) {
                if (result != null) {
                    StringBuilder sb = new StringBuilder();
                    // The title uses the field filterTime, not the time argument; every caller
                    // passes filterTime, so the two agree.
                    if ("D".equals(filterTime))
                        sb.append("今日");
                    else if ("M".equals(filterTime))
                        sb.append("本月");
                    else if ("S".equals(filterTime))
                        sb.append("本季度");
                    else if ("Y".equals(filterTime))
                        sb.append("本年度");
                    if (!TextUtils.isEmpty(phoneType))
                        sb.append(phoneType);
                    sb.append("总销售统计：");
                    tv_total_title.setText(sb);
                    tv_total_sale.setText(result.getNum_items() + "台");

                    // A failed load-more leaves curPage unchanged, so the next attempt asks for
                    // the same page.
                    hasNextPage = result.isHas_next();
                    curPage++;
                    // A refresh replaces the list and a load-more appends to it; each path ends
                    // its own spinner.
                    if (refresh) {
                        data.get("phicomm").clear();
                        data.get("phicomm").addAll(result.getItems().getCouponcodes());
                        phicommSalesInfoAdapter.notifyDataSetChanged();
                        ptr_pull.onHeaderRefreshFinish();
                    } else {
                        data.get("phicomm").addAll(result.getItems().getCouponcodes());
                        phicommSalesInfoAdapter.notifyDataSetChanged();
                        ptr_pull.onFooterLoadFinish();
                    }
                    // Picker options come only from unfiltered responses, so choosing one model
                    // does not shrink the list to that model.
                    if (TextUtils.isEmpty(phoneType)) {
                        phoneFilters.clear();
                        phoneFilters.addAll(result.getItems().getPhone_models());
                    }
                }
            }

            @Override
            public void onFailure(String error, int errorCode) {
                // The spinner matching the request type is ended so the pull view does not stay in
                // its loading state.
                super.onFailure(error, errorCode);
                if (refresh)
                    ptr_pull.onHeaderRefreshFinish();
                else
                    ptr_pull.onFooterLoadFinish();
            }
        }, false, false);
    }

    @Override
    public void onFilterClick(String item) {
        filterTime = item;
        phone_model = null;
        tvPhoneType.setText("全部");
        phicommSalesInfoAdapter.setPhoneModel(phone_model);
        fetchSalesInfo(true, filterTime, phone_model);
    }
}
