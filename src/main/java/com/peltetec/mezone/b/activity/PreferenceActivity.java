/*
 * Runs a shop's discount screen, where three tabs (coupons, promotions and coupon-use history)
 * share one pull-to-refresh list. The radio buttons set tab, and notifyAdapterChanged points the
 * shared adapter field at that tab's adapter, loading page one the first time the tab is shown.
 * fetchData pages each tab on its own, keeping a separate page counter and last response, and the
 * response's has_next flag stops further loading. Swipe actions on coupons and promotions post
 * disable, enable or delete by status, then either patch the row in place or reload the list. The
 * title's right button opens the add screens, and a successful add triggers a refresh.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.PreferenceCouponSwipeAdapter;
import com.peltetec.mezone.b.adapter.PreferenceHistorySwipeAdapter;
import com.peltetec.mezone.b.adapter.PreferencePromotionSwipeAdapter;
import com.peltetec.mezone.b.bean.CouponHistory;
import com.peltetec.mezone.b.bean.ListCoupon;
import com.peltetec.mezone.b.bean.ListCouponHistory;
import com.peltetec.mezone.b.bean.ListPromotion;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.bean.PreferencePromotion;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 优惠促销
 */
@EActivity(R.layout.act_preference)
public class PreferenceActivity extends MeZone3BaseActivity {

    static final String TITLE[] = new String[]{"优惠促销", "添加"};

    @AbIocView
    RadioButton rb_coupon, rb_activity, rb_history;

    /**
     * One listener serves all three radio buttons and unchecks the other two by hand, so exactly
     * one tab stays selected.
     */
    CompoundButton.OnCheckedChangeListener checkListener;

    /**
     * Selects which adapter, backing list, page counter, last response and endpoint the shared
     * methods below work on.
     */
    enum TAB {COUPON, PROMOTION, HISTORY}

    ;

    /**
     * Starts on the coupon tab, so the first notifyAdapterChanged call in initView loads coupons.
     */
    TAB tab = TAB.COUPON;

    // 下拉刷新
    @AbIocView
    AbPullToRefreshView ptr_pull;

    @AbIocView
    ListView lv_list;

    // ************************
    // Data
    // ************************

    // 当前列表的适配器
    BaseSwipeAdapter adapter;

    // 优惠券
    PreferenceCouponSwipeAdapter couponAdapter;
    /**
     * Last page response for coupons: null means the tab has never loaded, which
     * notifyAdapterChanged uses to trigger the first fetch, and its has_next flag gates load-more.
     */
    ListCoupon lCoupon;
    /**
     * Backing list returned by couponAdapter.getData; it is mutated in place so the adapter sees
     * every change after a notify.
     */
    ArrayList<PreferenceCoupon> listCoupon;

    // 活动促销
    PreferencePromotionSwipeAdapter promotionAdapter;
    ListPromotion lPromotion;
    /**
     * Request codes for add screens, compared in onActivityResult to decide whether to refresh.
     */
    static final int REQUEST_ADDPROMOTION = 1002;// 添加活动促销
    static final int REQUEST_EDITACTIVITY = 1003;//编辑活动
    ArrayList<PreferencePromotion> listPromotion;

    // 历史
    PreferenceHistorySwipeAdapter historyAdadpter;
    ListCouponHistory lHistory;
    ArrayList<CouponHistory> listHistory;

    /**
     * Next page to request for each tab. A refresh resets it to 1 and each successful response
     * increments it, so after a refresh succeeds the next load-more asks for page 2.
     */
    int pageCoupon = 1;
    int pagePromotion = 1;
    int pageHistory = 1;

    static final int REQUEST_ADDCOUPON = 1001;

    @ActivityArg
    ShopInfo shopInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Sets RESULT_OK before anything else, so closing this screen reports OK to the caller
        // unless a later call changes it.
        setResult(Activity.RESULT_OK);
        imageDownloader.setCornerPixel(Integer.MAX_VALUE);

        checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking the other buttons calls this listener again with isChecked false;
                // this guard ignores those calls, so each switch runs once.
                if (isChecked) {
                    if (buttonView == rb_coupon) {
                        rb_activity.setChecked(false);
                        rb_history.setChecked(false);
                        tab = TAB.COUPON;
                        // The right title button opens an add screen, so it shows on the coupon
                        // and promotion tabs and is hidden on history, which onTitleRightClick
                        // does not handle.
                        getTitlebar().getTv_right().setVisibility(View.VISIBLE);
                        notifyAdapterChanged();

                    } else if (buttonView == rb_activity) {
                        rb_coupon.setChecked(false);
                        rb_history.setChecked(false);
                        tab = TAB.PROMOTION;
                        getTitlebar().getTv_right().setVisibility(View.VISIBLE);
                        notifyAdapterChanged();

                    } else if (buttonView == rb_history) {
                        rb_activity.setChecked(false);
                        rb_coupon.setChecked(false);
                        tab = TAB.HISTORY;
                        getTitlebar().getTv_right().setVisibility(View.GONE);
                        notifyAdapterChanged();
                    }
                }
            }
        };

        // data
        {
            listCoupon = new ArrayList<PreferenceCoupon>();
            couponAdapter = new PreferenceCouponSwipeAdapter(activity) {

                @Override
                public void onItemShop(final int p, PreferenceCoupon c) {
                    // Status picks the action: A posts disable, B posts enable, C or D posts
                    // delete, and any other status sends nothing.
                    String status = c.getStatus();
                    RequestParams pr = new RequestParams();
                    pr.put("id", c.getId());
                    String url;
                    if (status.equals("A")) {
                        url = "/coupon/coupon/disable/";
                        api.post(url, pr, new MezoneResponseHandler<PreferenceCoupon>(activity) {
                            @Override
                            public void onSuccess(PreferenceCoupon result) {
                                // Replaces the row at the swiped position with the coupon the
                                // server returns; this assumes the list has not shifted since the
                                // swipe. adapter is the current tab's adapter.
                                listCoupon.set(p, result);
                                adapter.closeItem(p);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else if (status.equals("B")) {
                        url = "/coupon/coupon/enable/";
                        api.post(url, pr, new MezoneResponseHandler<PreferenceCoupon>(activity) {
                            @Override
                            public void onSuccess(PreferenceCoupon result) {
                                listCoupon.set(p, result);
                                adapter.closeItem(p);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else if (status.equals("C") || status.equals("D")) {
                        url = "/coupon/coupon/delete/";
                        api.post(url, pr, new MezoneResponseHandler<String>(activity) {
                            @Override
                            public void onSuccess(String result) {
                                adapter.closeItem(p);
                                // After a delete the list reloads from page 1 instead of removing
                                // the row locally, so page numbers stay in step with the server.
                                fetchData(true);
                            }
                        });
                    }
                }

                @Override
                public List<? extends PreferenceCoupon> getData() {
                    return listCoupon;
                }
            };
        }

        // data
        {
            listPromotion = new ArrayList<PreferencePromotion>();
            promotionAdapter = new PreferencePromotionSwipeAdapter(activity) {
                @Override
                public void onItemShop(final int p) {
                    // Unlike the coupon adapter, this callback gets only the position, so the item
                    // is read from listPromotion.
                    final PreferencePromotion c = listPromotion.get(p);
                    String status = c.getStatus();
                    RequestParams pr = new RequestParams();
                    pr.put("id", c.getId());
                    String url;
                    if (status.equals("A")) {
                        url = "/coupon/promotion/disable/";
                        api.post(url, pr, new MezoneResponseHandler<PreferencePromotion>(activity) {
                            @Override
                            public void onSuccess(PreferencePromotion result) {
                                listPromotion.set(p, result);
                                adapter.closeItem(p);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else if (status.equals("B")) {
                        url = "/coupon/promotion/enable/";
                        api.post(url, pr, new MezoneResponseHandler<PreferencePromotion>(activity) {
                            @Override
                            public void onSuccess(PreferencePromotion result) {
                                listPromotion.set(p, result);
                                adapter.closeItem(p);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else if (status.equals("C") || status.equals("D")) {
                        url = "/coupon/promotion/delete/";
                        api.post(url, pr, new MezoneResponseHandler<String>(activity) {
                            @Override
                            public void onSuccess(String result) {
                                adapter.closeItem(p);
                                // Same reload-from-first-page approach as a coupon delete.
                                fetchData(true);
                            }
                        });
                    }
                }

                @Override
                public List<? extends PreferencePromotion> getData() {
                    return listPromotion;
                }

            };
        }

        // data
        {
            listHistory = new ArrayList<CouponHistory>();
            // History rows have no swipe action; the adapter only needs the data and the
            // activity's image downloader to show pictures.
            historyAdadpter = new PreferenceHistorySwipeAdapter(activity) {
                @Override
                public List<? extends CouponHistory> getData() {
                    return listHistory;
                }

                @Override
                public void displayImageView(ImageView iv, String url) {
                    imageDownloader.display(iv, url);
                }
            };
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Listeners are attached before the first adapter is set, so every later tab change goes
        // through checkListener.
        initRadioButtons();
        initPullView();

        // Sets the coupon adapter and starts its first fetch, because lCoupon is still null.
        notifyAdapterChanged();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open a detail screen only on the coupon and promotion tabs; history rows do
                // nothing. Both screens receive the item under the extra key "coupon".
                if (tab == TAB.COUPON) {
                    Intent intent = new Intent(activity,
                            CouponDetailActivity.class);
                    PreferenceCoupon c = listCoupon.get(position);
                    intent.putExtra("coupon", c);
                    startActivity(intent);

                }
                if (tab == TAB.PROMOTION) {
                    Intent intent = new Intent(activity,
                            PromotionDetailActivity.class);
                    PreferencePromotion c = listPromotion.get(position);
                    intent.putExtra("coupon", c);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Swaps the list to the current tab's adapter. A fetch starts only when the tab's last
     * response is null, so switching back to a loaded tab reuses its cached rows without a
     * request.
     */
    private void notifyAdapterChanged() {
        if (tab == TAB.COUPON) {
            adapter = couponAdapter;
            if (lCoupon == null) {
                fetchData(true);
            }
        } else if (tab == TAB.PROMOTION) {
            adapter = promotionAdapter;
            if (lPromotion == null) {
                fetchData(true);
            }
        } else if (tab == TAB.HISTORY) {
            adapter = historyAdadpter;
            if (lHistory == null) {
                fetchData(true);
            }
        }
        lv_list.setAdapter(adapter);
    }

    private void initRadioButtons() {
        rb_coupon.setOnCheckedChangeListener(checkListener);
        rb_activity.setOnCheckedChangeListener(checkListener);
        rb_history.setOnCheckedChangeListener(checkListener);
    }

    private void initPullView() {

        // Pull-down refreshes from page 1 and pull-up appends the next page; both go through
        // fetchData for the current tab.
        ptr_pull.setPullRefreshEnable(true);
        ptr_pull.setLoadMoreEnable(true);
        ptr_pull.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                fetchData(true);
            }
        });
        ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(final AbPullToRefreshView view) {
                fetchData();
            }
        });
    }

    // 结束刷新动画
    protected void hideFreshView(boolean isRefreshing) {
        if (isRefreshing) {
            ptr_pull.onHeaderRefreshFinish();
        } else {
            ptr_pull.onFooterLoadFinish();
        }
    }

    private void fetchData() {
        fetchData(false);
    }

    /**
     * Loads one page for the current tab; isRefreshing true restarts at page 1 and replaces the
     * rows on success, and false appends the next page.
     */
    private void fetchData(final boolean isRefreshing) {
        if (tab == TAB.COUPON) {
            if (isRefreshing) {
                pageCoupon = 1;
            } else if (lCoupon != null && !lCoupon.isHas_next()) {
                hideFreshView(isRefreshing);
                return;
            }
            RequestParams p = new RequestParams();
            p.put("page", pageCoupon);

            api.get("/coupon/coupon/", p, new MezoneResponseHandler<ListCoupon>(activity) {

                @Override
                public void onSuccess(ListCoupon result) {
                    lCoupon = result;
                    // The list is cleared only once the new page arrives, so the old rows stay
                    // visible while loading and remain if the refresh fails.
                    if (isRefreshing) {
                        listCoupon.clear();
                    }
                    // The counter moves only on success, so a failed load-more asks for the same
                    // page again.
                    pageCoupon++;
                    listCoupon.addAll(lCoupon.getItems());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Ending the animation in onFinish stops the spinner on failure as well as
                    // success.
                    hideFreshView(isRefreshing);
                }
            });
        } else if (tab == TAB.PROMOTION) {
            if (isRefreshing) {
                pagePromotion = 1;
            } else if (lPromotion != null && !lPromotion.isHas_next()) {
                hideFreshView(isRefreshing);
                return;
            }
            RequestParams p = new RequestParams();
            p.put("page", pagePromotion);

            api.get("/coupon/promotion/", p, new MezoneResponseHandler<ListPromotion>(activity) {

                @Override
                public void onSuccess(ListPromotion result) {
                    lPromotion = result;
                    if (isRefreshing) {
                        listPromotion.clear();
                    }
                    pagePromotion++;
                    listPromotion.addAll(lPromotion.getItems());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideFreshView(isRefreshing);
                }
            });
        } else if (tab == TAB.HISTORY) {
            if (isRefreshing) {
                pageHistory = 1;
            } else if (lHistory != null && !lHistory.isHas_next()) {
                hideFreshView(isRefreshing);
                return;
            }
            RequestParams p = new RequestParams();
            p.put("page", pageHistory);

            api.get("/coupon/coupontrack/", p, new MezoneResponseHandler<ListCouponHistory>(activity) {

                @Override
                public void onSuccess(ListCouponHistory result) {
                    lHistory = result;
                    if (isRefreshing) {
                        listHistory.clear();
                    }
                    pageHistory++;
                    listHistory.addAll(lHistory.getItems());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideFreshView(isRefreshing);
                }
            });
        } else {
            // Fallback that only stops the animation, so the pull view never stays spinning.
            hideFreshView(isRefreshing);
        }
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // The coupon add screen opens only when shopInfo was passed in. It receives the shop's
        // opening and closing times as today's date with those hours and minutes.
        if (tab == TAB.COUPON) {
            Intent intent = new Intent(activity, AddCouponActivity.class);
            if (shopInfo != null) {
                String timeStart = shopInfo.getOpening_time();
                String timeEnd = shopInfo.getClosing_time();
                intent.putExtra("dateS", dateFormat(timeStart));//营业开始时间
                intent.putExtra("dateE", dateFormat(timeEnd));//营业结束时间
                startActivityForResult(intent, REQUEST_ADDCOUPON);
            }
        } else if (tab == TAB.PROMOTION) {
            Intent intent = new Intent(activity, AddSalesPromotionActivity.class);
            // The promotion add screen is reused for editing, so the mode tells it to add.
            intent.putExtra("mode", AddSalesPromotionActivity.MODE_ADD);
            startActivityForResult(intent, REQUEST_ADDPROMOTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add request codes refresh, and only on RESULT_OK; the refresh applies to
        // whichever tab is current.
        if (requestCode == REQUEST_ADDCOUPON || requestCode == REQUEST_ADDPROMOTION) {
            if (resultCode == Activity.RESULT_OK) {
                fetchData(true);
            }
        }
    }

    /**
     * Turns an "HH:mm" string into a Date for today: "21:15" becomes today at 21:15, "18" becomes
     * today at 18:00 with minutes 0, and any third part such as seconds is ignored. A null string
     * gives the current time.
     */
    private Date dateFormat(String time) {
        Date date;
        if (time == null) {
            date = new Date();
        } else {
            String[] times = time.split(":");
            if (times == null) {
                date = new Date();
            } else {
                int h = 6, m = 0;
                if (times.length > 0) {
                    h = Integer.parseInt(times[0]);
                }
                if (times.length > 1) {
                    m = Integer.parseInt(times[1]);
                }
                date = new Date();
                // The Date setters work in the device's local time zone and leave the current
                // seconds unchanged.
                date.setHours(h);
                date.setMinutes(m);
            }
        }
        return date;
    }
}
