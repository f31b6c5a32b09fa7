/*
 * Shows a paged list of consultant news items loaded from the server, with a sliding ad banner as
 * the list's first row. initData builds an adapter that reads the shared consultants field, and
 * initView then builds the banner, wires the list and pull-to-refresh listeners, and requests page
 * one and the ads. Pulling down reloads the ads and restarts at page one, while pulling up fetches
 * the next page only while the last response reported more. A row tap opens the detail screen with
 * that item's id and is_sign flag, and the title's right button opens the user's own list.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.BusinessConsultant;
import com.peltetec.mezone.b.bean.BusinessConsultants;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_business_consultant)
public class BusinessConsultantActivity extends MeZone3BaseActivity {
    static final String[] TITLE = new String[]{"生意参谋", "我的"};
    @AbIocView
    ListView lst_consultant;
    BaseAdapter listAdapter;
    @AbIocView
    AbPullToRefreshView pull_consultant;
    ArrayList<BusinessConsultant> consultants;
    AbSlidingPlayView adsPager;
    ArrayList<View> ads;
    int currentPage = 1;
    boolean hasNextPage = false;
    Handler handler;
    Runnable runnable;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The OK result is set before anything loads, so the calling screen receives RESULT_OK
        // however this screen is left.
        setResult(RESULT_OK);

        // getList hands back the live consultants field rather than a copy, so items added by
        // getBusinessConsultant show up once notifyDataSetChanged runs; the field stays null until
        // the first successful response creates it.
        listAdapter = new SimpleListAdapter2<BusinessConsultant>(activity) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.adapter_business_consultant, null);
                }
                BusinessConsultant businessConsultant = getItem(position);
                ImageView imgIcon = AbViewHolder.get(convertView, R.id.img_biz_pic);
                TextView tvTilte = AbViewHolder.get(convertView, R.id.tv_biz_title);
                TextView tvDesc = AbViewHolder.get(convertView, R.id.tv_biz_desc);
                ImageView imgType = AbViewHolder.get(convertView, R.id.img_biz_type);

                //下载ICON
                imageDownloader.display(imgIcon, businessConsultant.getCover_thumbnails());
                //标题
                tvTilte.setText(businessConsultant.getName());
                String desc = businessConsultant.getDescription();
                // Only one leading CRLF is stripped: "\r\nHello" becomes "Hello", but "\r\n\r\nHi"
                // becomes "\r\nHi".
                if (desc != null && desc.startsWith("\r\n")) {
                    desc = desc.replaceFirst("\r\n", "");
                }
                tvDesc.setText(desc);
                //生意参谋类型
                if ("活动".equals(businessConsultant.getType())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.activity);
                } else if ("培训".equals(businessConsultant.getType())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.train);
                } else {
                    imgType.setVisibility(View.GONE);
                }
                return convertView;
            }

            @Override
            public List<? extends BusinessConsultant> getList() {
                return consultants;
            }
        };
    }


    @Override
    protected void initView() {
        super.initView();
        pull_consultant.setPullRefreshEnable(true);
        pull_consultant.setLoadMoreEnable(true);
        initAdsView();
        addListener();
        getBusinessConsultant(true);
        getAds();
    }

    /**
     * The banner is added as a list header here, before addListener calls setAdapter, and autoplay
     * starts at once with whatever pages are present.
     */
    void initAdsView() {
        ads = new ArrayList<>();
        LinearLayout lltAds = (LinearLayout) View.inflate(activity, R.layout.header_playview, null);
        adsPager = (AbSlidingPlayView) lltAds.findViewById(R.id.pv_playview);
        Drawable iv_playviewindex_off = activity.getResources().getDrawable(R.drawable.iv_playviewindex_off);
        Drawable iv_playviewindex_on = activity.getResources().getDrawable(R.drawable.iv_playviewindex_on);
        adsPager.setPageLineImage(AbImageUtil.drawableToBitmap(iv_playviewindex_on), AbImageUtil.drawableToBitmap(iv_playviewindex_off));
        adsPager.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adsPager.startPlay();
        lst_consultant.addHeaderView(lltAds);
        // The cast assumes pv_playview sits inside a LinearLayout; height is half the width, so a
        // 1080-pixel screen gives a 1080 by 540 banner.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adsPager.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth / 2;
    }

    void addListener() {
        lst_consultant.setAdapter(listAdapter);
        lst_consultant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The ad banner is added with addHeaderView, so ListView positions count it as row
                // 0: a tap on it opens nothing, and subtracting one maps a row back to the
                // consultants list index.
                if (position == 0) {
                    return;
                }
                Intent intent = new Intent(activity, BusinessConsultantDetailActivity.class);
                intent.putExtra("id", ((BusinessConsultant) listAdapter.getItem(position - 1)).getId());
                intent.putExtra("is_sign", ((BusinessConsultant) listAdapter.getItem(position - 1)).isIs_sign());
                startActivity(intent);
            }
        });

        // A pull-down refreshes both banner and list, and the list request resets paging to page
        // one.
        pull_consultant.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                getAds();
                getBusinessConsultant(true);
            }
        });
        pull_consultant.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // With no further page, the footer spinner is stopped straight away so it does not
                // hang.
                if (hasNextPage) {
                    getBusinessConsultant(false);
                } else {
                    pull_consultant.onFooterLoadFinish();
                }
            }
        });
    }

    /**
     * isRefresh chooses between replacing the list from page one and appending the page held in
     * currentPage. For example, a refresh requests page 1 and on success leaves currentPage at 2,
     * so the next footer load requests 2 and then leaves 3.
     */
    void getBusinessConsultant(final boolean isRefresh) {
        if (isRefresh) {
            currentPage = 1;
        }
        RequestParams params = new RequestParams();
        params.add("page", currentPage + "");
        api.get("/adviser/news/", params, new MezoneResponseHandler<BusinessConsultants>(activity) {
            @Override
            public void onSuccess(BusinessConsultants result) {
                if (result != null) {
                    // The counter advances only on a non-null result, so after a failure a retry
                    // asks for the same page again.
                    currentPage++;
                    if (consultants == null) {
                        consultants = new ArrayList<>();
                    }
                    if (isRefresh) {
                        consultants.clear();
                        consultants.addAll(result.getItems());
                        // Each branch stops the spinner that started the request: the header for a
                        // refresh, the footer for a load-more.
                        pull_consultant.onHeaderRefreshFinish();
                    } else {
                        pull_consultant.onFooterLoadFinish();
                        consultants.addAll(result.getItems());
                    }
                    // hasNextPage is read by the footer listener to decide whether another request
                    // is made at all.
                    hasNextPage = result.isHas_next();
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // On failure the list and page counter stay as they were, and only the matching
                // spinner is stopped.
                if (isRefresh) {
                    pull_consultant.onHeaderRefreshFinish();
                } else {
                    pull_consultant.onFooterLoadFinish();
                }
            }
        }, false, false);

    }

    /**
     * The response is a JSON array of objects, and each object's image_raw URL becomes one banner
     * page. If parsing throws partway, ads has already been cleared but the pager keeps its old
     * pages, because removeAllViews is not reached.
     */
    void getAds() {
        RequestParams params = new RequestParams();
        api.get("/adviser/ads/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onSuccess(String result) {
                try {
                    if (result != null) {
                        ads.clear();
                        JSONArray jArr = new JSONArray(result);
                        for (int i = 0, len = jArr.length(); i < len; i++) {
                            JSONObject jAd = (JSONObject) jArr.get(i);
                            String url = jAd.getString("image_raw");
                            ViewGroup ad = (ViewGroup) View.inflate(activity, R.layout.ads_page_item, null);
                            ImageView imgAd = (ImageView) ad.findViewById(R.id.img_ad);
                            imageDownloader.display(imgAd, url);
                            ads.add(ad);
                        }

                        // Old pages are removed before the new set is added, so a pull-down
                        // refresh replaces the banner instead of lengthening it.
                        adsPager.removeAllViews();
                        adsPager.addViews(ads);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, false);
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // The own-list screen opens in MODE_ACTIVITY.
        Intent intent = new Intent(activity, MyConsultantAtivity.class);
        intent.putExtra("mode", MyConsultantAtivity.MODE_ACTIVITY);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the banner autoplay started in initAdsView while the screen is not visible.
        adsPager.stopPlay();
    }
}
