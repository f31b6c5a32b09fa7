/*
 * Shows a paged list of past wholesale orders, each row giving the order's number, time and total
 * plus one sub-row per product, with pull-down refresh and pull-up load-more. initView sets up the
 * pull view and the list and then loads the first page as a refresh. Both gestures go through
 * fetchData, whose answer replaces or extends the shared list and keeps the server's paging
 * object, and onFinish then closes the matching progress indicator. Tapping a row opens
 * WholesalePreOrderActivity in detail mode for that order's sn.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ListWholesaleGoodsHistory;
import com.peltetec.mezone.b.bean.WholesaleGoods;
import com.peltetec.mezone.b.bean.WholesaleOrder;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.fm_historical_order)
public class WholesaleGoodsHistoryFragment extends Mezone3BaseFragment {

    /**
     * Page number the next load-more asks for; it starts at 1 and only a successful answer moves
     * it.
     */
    int currentPage = 1;
    BaseAdapter adapter;
    @AbIocView
    ListView lv_list;
    @AbIocView
    AbPullToRefreshView ptr_pull;
    /**
     * Rows behind the adapter; created on the first successful answer, cleared by a refresh and
     * extended by load-more.
     */
    ArrayList<WholesaleOrder> list;
    /**
     * Last page answer; its has_next flag stops load-more at the end, and while it is still null
     * load-more is allowed.
     */
    ListWholesaleGoodsHistory lHistory;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter = new SimpleListAdapter2<WholesaleOrder>(act) {

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // Recycled rows are reused as they are, so every field below is set again for the
                // current order.
                if (v == null) v = View.inflate(act, R.layout.adapter_historical_order, null);
                WholesaleOrder item = getItem(position);
                TextView tvOrderNum = AbViewHolder.get(v, R.id.tv_order_num);
                TextView tvOrderDate = AbViewHolder.get(v, R.id.tv_order_date);
                TextView tvTotalPrice = AbViewHolder.get(v, R.id.tv_total_price);
                LinearLayout lltProductContainer = AbViewHolder.get(v, R.id.llt_products);
                tvOrderNum.setText(item.getSn());
                tvOrderDate.setText(item.getTime());
                // The total goes through a string and is trimmed, e.g. "12.50" becomes "12.5" and
                // "12.0" becomes "12", then 元 is appended.
                tvTotalPrice.setText(subZeroAndDot(item.getTotal_price() + "") + "元");
                ArrayList<WholesaleGoods> products = item.getItems();
                // Product sub-rows are rebuilt on each bind, so clearing first keeps a recycled
                // row from also showing the previous order's products.
                lltProductContainer.removeAllViews();
                for (WholesaleGoods product : products) {
                    LinearLayout lltProduct = (LinearLayout) View.inflate(act, R.layout.adapter_history_order_product, null);
                    TextView tvProName = (TextView) lltProduct.findViewById(R.id.tv_product_name);
                    TextView tvAmount = (TextView) lltProduct.findViewById(R.id.tv_product_amount);
                    TextView tvProPrice = (TextView) lltProduct.findViewById(R.id.tv_product_price);
                    tvProName.setText(product.getName());
                    tvAmount.setText(" x " + product.getAmount());
                    tvProPrice.setText(subZeroAndDot(product.getPrice()) + "元");
                    lltProductContainer.addView(lltProduct);
                }
                return v;
            }

            @Override
            public List<? extends WholesaleOrder> getList() {
                return list;
            }
        };
    }

    /**
     * Drops trailing zeros after a decimal point, then a point left at the end: "3.500" gives
     * "3.5", and "20.00" gives "20." and then "20". A string without a point, such as "100", is
     * returned unchanged, so zeros in the integer part survive. Because the check is > 0, a string
     * starting with "." is also left alone.
     */
    String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    @Override
    protected void initView() {
        super.initView();
        initPullView();
        initListView();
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
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, WholesalePreOrderActivity.class);
                intent.putExtra("omode", WholesalePreOrderActivity.MODE_DETAIL);
                // No header view is added to this list, so the click position is the list index
                // itself.
                intent.putExtra("sn", list.get(position).getSn());
                startActivity(intent, null, false);
            }
        });
        lv_list.setAdapter(adapter);
        // The first load runs as a refresh, so it asks for page 1 and closes the header indicator.
        fetchData(true);
    }

    void fetchData(final boolean isRefreshing) {
        String url = "/wholesale/wholesaleorder/history/";
        RequestParams map = new RequestParams();
        if (!isRefreshing) {// 加载
            // At the last page no request is sent, so the footer indicator is closed here, because
            // no onFinish will arrive.
            if (lHistory != null && !lHistory.isHas_next()) {
                hideFreshView(isRefreshing);
                return;
            }
        }
        // A refresh asks for page 1; currentPage goes back only with its answer, so after a
        // failed refresh load-more still asks for the page after the rows shown.
        map.put("page", isRefreshing ? 1 : currentPage);
        api.get(url, map, new MezoneResponseHandler<ListWholesaleGoodsHistory>(act) {
            @Override
            public void onSuccess(ListWholesaleGoodsHistory result) {
                // A null answer leaves the rows, the page counter and lHistory as they were.
                if (result != null) {
                    if (list == null)
                        list = new ArrayList<WholesaleOrder>();
                    // A refresh that loaded page 1 leaves the counter at 2 for the next load-more.
                    currentPage = isRefreshing ? 2 : currentPage + 1;
                    if (isRefreshing)
                        list.clear();
                    list.addAll(result.getItems());
                    // Kept only for a non-null answer, so has_next always comes from the last page
                    // that was actually shown.
                    lHistory = result;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideFreshView(isRefreshing);
            }
        }, false, false);
    }

    /**
     * Closes the indicator of whichever gesture started the load: the header one for a refresh,
     * the footer one for load-more.
     */
    protected void hideFreshView(final boolean isRefreshing) {
        if (isRefreshing) {
            ptr_pull.onHeaderRefreshFinish();
        } else {
            ptr_pull.onFooterLoadFinish();
        }
    }
}
