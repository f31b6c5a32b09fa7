/*
 * Shows wholesale goods as a paged list under an auto-playing ad banner, with pull-down refresh,
 * pull-up load-more and a title-bar popup leading to order history or to a new order. initView
 * builds the pull view, then the banner header, which is resized to 2:1 after its first layout and
 * filled by the ads request, then the list with that header attached, and last the popup content.
 * The list's first load starts in initListView. fetchData keeps page, list and lGoodsWholesale in
 * step with the adapter. Tapping a goods row hands that WholesaleGoods to
 * WholesaleGoodsDetailActivity.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ListGoodsWholesale;
import com.peltetec.mezone.b.bean.WholesaleAd;
import com.peltetec.mezone.b.bean.WholesaleGoods;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.EActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_goodswholesale)
public class WholesaleGoodsListActivity extends MeZone3BaseActivity {

    static final String[] TITLE = {"货源批发", "我的"};
    /**
     * Banner height is width / ASPECT_X * ASPECT_Y in integer math, so the division comes first: a
     * width of 1081 gives 540.
     */
    static final int ASPECT_X = 2, ASPECT_Y = 1;

    /**
     * ImageViews for the current ads; the list is rebuilt on every ad answer and handed to the
     * banner.
     */
    ArrayList<View> adIvList;
    View headerView;
    @AbIocView
    AbPullToRefreshView ptr_pull;
    @AbIocView
    ListView lv_list;
    BaseAdapter adapter;
    AbSlidingPlayView pv_playview;
    ArrayList<WholesaleGoods> list;
    /**
     * Last page answer; its has_next flag decides whether load-more sends a request.
     */
    ListGoodsWholesale lGoodsWholesale;
    /**
     * Page to request next: a refresh sets it to 1, and each successful answer adds one, so after
     * a refresh it is 2.
     */
    int page = 1;
    View pickView;
    /**
     * Created on the first showMyPop and reused after that.
     */
    PopupWindow pw = null;
    /**
     * "#.00" always prints two decimals and no leading zero below one, e.g. 12.5 gives "12.50" and
     * 0.5 gives ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The result is set before anything else, so unless later code changes it the caller
        // receives RESULT_OK when this activity finishes.
        setResult(Activity.RESULT_OK);
        imageDownloader.setType(3);
        adapter = new SimpleListAdapter2<WholesaleGoods>(activity) {

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // Recycled rows keep their old views, so every field below is set again for the
                // current goods.
                if (v == null) v = mInflater.inflate(R.layout.item_goodswholesale, null);
                ImageView iv_goods = AbViewHolder.get(v, R.id.iv_goods);
                TextView tv_name = AbViewHolder.get(v, R.id.tv_name);
                TextView tv_price = AbViewHolder.get(v, R.id.tv_price);
                TextView tv_wholesale_condition1 = AbViewHolder.get(v, R.id.tv_wholesale_condition1);
                TextView tv_wholesale_price1 = AbViewHolder.get(v, R.id.tv_wholesale_price1);
                TextView tv_wholesale_condition2 = AbViewHolder.get(v, R.id.tv_wholesale_condition2);
                TextView tv_wholesale_price2 = AbViewHolder.get(v, R.id.tv_wholesale_price2);
                TextView tv_wholesale_condition3 = AbViewHolder.get(v, R.id.tv_wholesale_condition3);
                TextView tv_wholesale_price3 = AbViewHolder.get(v, R.id.tv_wholesale_price3);
                TextView tv_description = AbViewHolder.get(v, R.id.tv_description);

                WholesaleGoods g = getItem(position);
                imageDownloader.display(iv_goods, g.getImage());
                String name = g.getName();
                // Names longer than 10 characters are cut to their first 10 plus "...", so a
                // 12-character name shows 10 characters and the dots. A null name passes through
                // unchanged.
                if (name != null && name.length() > 10) {
                    name = name.substring(0, 10) + "...";
                }
                tv_name.setText(name);
                // The retail price arrives as a string and is parsed before formatting, e.g.
                // "39.9" gives "39.90元".
                tv_price.setText("建议零售价" + df.format(Double.parseDouble(g.getRetail_price())) + "元");
                ArrayList<WholesaleGoods.PfPrice> pfPrice = g.getPf_price();
                // Only the first three price tiers are shown; a tier slot the list doesn't reach
                // stays empty, also in a recycled row.
                tv_wholesale_condition1.setText("");
                tv_wholesale_price1.setText("");
                tv_wholesale_condition2.setText("");
                tv_wholesale_price2.setText("");
                tv_wholesale_condition3.setText("");
                tv_wholesale_price3.setText("");
                if (pfPrice != null) {
                    int size = pfPrice.size();
                    // The unit falls back to 件 when it is null or empty.
                    String s = TextUtils.isEmpty(g.getUnit()) ? "件" : g.getUnit();//单位
                    if (size > 0) {
                        tv_wholesale_condition1.setText("起批量" + getCondition(pfPrice.get(0)) + s);
                        tv_wholesale_price1.setText(df.format(Double.parseDouble(pfPrice.get(0).getPrice())) + "元");
                    }
                    if (size > 1) {
                        tv_wholesale_condition2.setText(getCondition(pfPrice.get(1)) + s);
                        tv_wholesale_price2.setText(df.format(Double.parseDouble(pfPrice.get(1).getPrice())) + "元");
                    }
                    if (size > 2) {
                        // The third tier's amount_to is set to 0 on the shared goods object before
                        // formatting. For any amount_from above 0, getCondition then sees to <
                        // from and shows an open-ended "≥ from", e.g. from 100 gives "≥ 100"
                        // whatever amount_to was.
                        pfPrice.get(2).setAmount_to(0);
                        tv_wholesale_condition3.setText(getCondition(pfPrice.get(2)) + s);
                        tv_wholesale_price3.setText(df.format(Double.parseDouble(pfPrice.get(2).getPrice())) + "元");
                    }
                }
                tv_description.setText(g.getDescription());
                return v;
            }

            @Override
            public List<? extends WholesaleGoods> getList() {
                return list;
            }

            // When to < from the tier is open-ended, "≥ from". Otherwise it is the range "from -
            // to", e.g. 10 and 49 give "10 - 49", and equal values give "10 - 10". A null tier
            // gives an empty string.
            String getCondition(WholesaleGoods.PfPrice p) {
                return p == null ? "" : p.getAmount_to() < p.getAmount_from() ? "≥ " + p.getAmount_from() : p.getAmount_from() + " - " + p.getAmount_to();
            }
        };
    }

    @Override
    protected void initView() {
        super.initView();
        initPullView();
        initHeaderView();
        initListView();
        initPickView();
    }

    void initHeaderView() {
        headerView = mInflater.inflate(R.layout.header_playview, null);
        pv_playview = (AbSlidingPlayView) headerView.findViewById(R.id.pv_playview);
        pv_playview.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        //设置自定义轮播图片和背景图片
        //----设置每个轮播页面的图片icon
        Drawable iv_playviewindex_off = activity.getResources().getDrawable(R.drawable.iv_playviewindex_off);
        Drawable iv_playviewindex_on = activity.getResources().getDrawable(R.drawable.iv_playviewindex_on);
        // The indicator images are passed as the on image first and then the off image.
        pv_playview.setPageLineImage(AbImageUtil.drawableToBitmap(iv_playviewindex_on), AbImageUtil.drawableToBitmap(iv_playviewindex_off));
        initPlayViewSize();
        initPlayViewContent();
    }

    void initPlayViewSize() {
        // The measured width is known only after layout, so the height is set from a global-layout
        // callback.
        final ViewTreeObserver vto = pv_playview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Makes the resize happen once even if the callback fires again, e.g. when removing
            // the listener fails.
            boolean hasSetted = false;

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!hasSetted) {
                    hasSetted = true;
                    ViewGroup.LayoutParams params = pv_playview.getLayoutParams();
                    int w = pv_playview.getMeasuredWidth();
                    // e.g. a measured width of 1080 gives 1080 / 2 * 1 = 540 pixels of height.
                    int h = w / ASPECT_X * ASPECT_Y;
                    params.height = h;
                    pv_playview.setLayoutParams(params);
                    try {
                        // An observer captured earlier can stop being alive, and removing the
                        // listener then throws. The exception is ignored, and hasSetted still
                        // blocks a second resize.
                        vto.removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                    }// vto没了就没了
                }
            }
        });
    }

    void initPlayViewContent() {
        // Created before the request goes out, because the ad answer clears it and fills it.
        adIvList = new ArrayList<>();
        fetchAds();
        // Playback starts right after the request is sent, before any ad views have been added.
        pv_playview.startPlay();
    }

    void initPullView() {
        ptr_pull.setPullRefreshEnable(true);
        ptr_pull.setLoadMoreEnable(true);
        ptr_pull.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        // 下拉刷新监听器
        ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                fetchData(true);
            }
        });

        // 加载更多监听器
        ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                fetchData(false);
            }
        });
    }

    void initListView() {
        // The header is added before setAdapter so the list wraps the adapter with it; it is
        // not a goods row, so tapping it opens nothing.
        lv_list.addHeaderView(headerView, null, false);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, WholesaleGoodsDetailActivity.class);
                // Position 0 is the header, so the goods index is position - 1; e.g. the first
                // goods row, position 1, maps to list index 0.
                intent.putExtra("goods", list.get(position - 1));
                startActivity(intent);
            }

        });
        // The first load runs as a refresh, which resets page to 1 and closes the header
        // indicator.
        fetchData(true);
    }

    void fetchData(final boolean isRefreshing) {
        String url = "/wholesale/wholesale/";
        RequestParams map = new RequestParams();
        if (isRefreshing) {// 刷新
            // Unlike load-more, a refresh resets the counter before the request is sent.
            page = 1;
        } else {// 加载
            // At the last page no request is sent, so the footer indicator is closed here, because
            // no onFinish will arrive.
            if (lGoodsWholesale != null && !lGoodsWholesale.isHas_next()) {
                hideFreshView(isRefreshing);
                return;
            }
        }
        map.put("page", page);
        api.get(url, map, new MezoneResponseHandler<ListGoodsWholesale>(activity) {
            @Override
            public void onSuccess(ListGoodsWholesale result) {
                // Stored first so its has_next gates the next load-more.
                lGoodsWholesale = result;
                if (list == null)
                    list = new ArrayList<>();
                if (isRefreshing)
                    list.clear();
                // Advanced only on success, so a failed load-more asks for the same page again.
                page++;
                list.addAll(result.getItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideFreshView(isRefreshing);
            }
        });
    }

    protected void hideFreshView(final boolean isRefreshing) {
        if (isRefreshing) {
            ptr_pull.onHeaderRefreshFinish();
        } else {
            ptr_pull.onFooterLoadFinish();
        }
    }

    void initPickView() {
        // The popup content is built once. Each of its click handlers dismisses pw, which
        // showMyPop creates before the popup is ever shown.
        pickView = mInflater.inflate(R.layout.pop_mywholesale, null);
        pickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the backdrop outside the two entries closes the popup.
                pw.dismiss();
            }
        });
        pickView.findViewById(R.id.tv_orderhistory).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(activity,MyConsultantAtivity.class);
                // Order history opens MyConsultantAtivity in its order mode.
                intent.putExtra("mode",MyConsultantAtivity.MODE_ORDER);
                startActivity(intent);
            }
        });
        pickView.findViewById(R.id.tv_order).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(activity, WholesalePreOrderActivity.class);
                // Placing an order opens WholesalePreOrderActivity in edit mode, with no sn
                // passed.
                intent.putExtra("omode", WholesalePreOrderActivity.MODE_EDIT);
                startActivity(intent);
            }
        });
    }

    public void showMyPop() {
        if (pw == null)
            pw = PopupWindowHelper.createPopupWindow(pickView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int[] location = new int[2];
        // The popup fills the screen from the top, so the first entry's top margin is set to the
        // content view's screen y. For example, content starting at y = 210 pushes the entry down
        // by 210 pixels.
        mContentView.getLocationOnScreen(location);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pickView.findViewById(R.id.tv_orderhistory).getLayoutParams();
        param.topMargin = location[1];
        pickView.findViewById(R.id.tv_orderhistory).setLayoutParams(param);
        pw.showAtLocation(mContentView, Gravity.TOP | Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        showMyPop();
    }

    void fetchAds() {
        String url = "/wholesale/wholesale/ads/";
        RequestParams map = new RequestParams();
        api.get(url, map, new MezoneResponseHandler<ArrayList<WholesaleAd>>(activity) {
            @Override
            public boolean onCacheSuccess(ArrayList<WholesaleAd> result) {
                onSuccess(result);
                return super.onCacheSuccess(result);
            }

            @Override
            public void onSuccess(ArrayList<WholesaleAd> result) {
                // Views and banner are cleared first, so a later network answer replaces a banner
                // drawn from cache instead of adding to it.
                adIvList.clear();
                pv_playview.removeAllViews();
                // An empty answer leaves the banner with no pages.
                int size = result.size();
                ImageView iv;
                for (int i = 0; i < size; i++) {
                    iv = (ImageView) mInflater.inflate(R.layout.item_adpic, null);
                    imageDownloader.display(iv, result.get(i).getAds_url());
                    adIvList.add(iv);
                }
                pv_playview.addViews(adIvList);
            }
        });
    }
}
