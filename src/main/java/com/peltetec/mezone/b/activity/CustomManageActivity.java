/*
 * Customer management screen with two tabs picked by a pair of radio buttons: member cards and
 * customers who want to buy. notifyAdapterChanged is the one switch point: it picks the list
 * adapter, turns pull-to-refresh on or off, and starts a fetch. fetchData then sends the request
 * for the current tab, and its callbacks update the shared list fields and end the pull animation.
 * The card list may be replaced by a new list object, and its adapter sees this because getData
 * reads the field on every call; the buyer list is only cleared and appended in place. Editing a
 * card opens another screen, and on success the current tab is fetched again.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.peltetec.mezone.b.adapter.CustomCardSwipeAdapter;
import com.peltetec.mezone.b.adapter.CustomCollectorSwipeAdapter;
import com.peltetec.mezone.b.bean.CustomCard;
import com.peltetec.mezone.b.bean.CustomCollector;
import com.peltetec.mezone.b.bean.ListMember;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_custommanage)
public class CustomManageActivity extends MeZone3BaseActivity {
    static final String[] TITLE = new String[]{"客户管理", "群发消息"};

    /**
     * Request code for the card edit screen; onActivityResult only reacts to this code.
     */
    static final int REQUST_EDITCARD = 1001;

    /**
     * Only CARDS and WANTORS are ever selected; every other value falls through to the branch of
     * fetchData that just ends the pull animation.
     */
    enum TAB {
        CARDS, REORDERS, COLLECTORS, WANTORS;
    }

    @AbIocView
    AbPullToRefreshView ptr_pull;
    @AbIocView
    ListView lv_list;

    @AbIocView
    RadioButton rb_members, rb_wantors;
    /**
     * Starts with four default cards in initData, then is replaced by the list from the server
     * whenever the card request succeeds.
     */
    @ActivityArg(sendName = "cardList")
    ArrayList<CustomCard> listCard;
    ArrayList<CustomCollector> listCollector;
    ArrayList<CustomCollector> listWantor;

    /**
     * Current tab; every branch in fetchData, in the click handler and in onResume reads it.
     */
    TAB tab = TAB.CARDS;
    CustomCardSwipeAdapter cardAdapter;
    CustomCollectorSwipeAdapter wantorsAdapter;

    /**
     * Adapter currently set on the list view, either cardAdapter or wantorsAdapter; the fetch
     * callbacks notify this one, not the adapter of the tab the request was made for.
     */
    BaseSwipeAdapter adapter;

    CompoundButton.OnCheckedChangeListener checkListener;

    String shop_name;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The result is set to OK up front, so the caller gets RESULT_OK however this screen is
        // left.
        setResult(RESULT_OK);
        shop_name = this.getIntent().getStringExtra("shop_name");
        imageDownloader.setCornerPixel(Integer.MAX_VALUE);
        // Four default cards fill the card tab until the server list arrives.
        listCard = new ArrayList<>();
        listCard.add(new CustomCard(0, true, "在线会员卡", null, false));
        listCard.add(new CustomCard(1, false, "钻石会员卡", null, false));
        listCard.add(new CustomCard(2, false, "黄金会员卡", null, true));
        listCard.add(new CustomCard(3, false, "白金会员卡", null, true));

        cardAdapter = new CustomCardSwipeAdapter(this.activity) {
            @Override
            public void onItemEdit(int p) {
                CustomCard cm = listCard.get(p);
                editMemberCark(cm, p);
            }

            // Returns the field itself, so a reassignment of listCard in a fetch callback shows
            // after the next notifyDataSetChanged.
            @Override
            public List<? extends CustomCard> getData() {
                return listCard;
            }

        };
        // Created empty and then only cleared or appended in place, so the adapter's getData
        // always returns the same list object.
        listWantor = new ArrayList<>();
        wantorsAdapter = new CustomCollectorSwipeAdapter(this.activity) {

            @Override
            public List<? extends CustomCollector> getData() {
                return listWantor;
            }

            @Override
            public void displayImageView(ImageView civ, String s) {
                imageDownloader.display(civ, s);
            }

            @Override
            public void onItemUnlock(int p) {

            }
        };
        checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked events are ignored; setChecked(false) on the other button fires this
                // listener again with isChecked false, so the check keeps that call from being
                // handled as a tab switch.
                if (isChecked) {
                    if (buttonView == rb_members) {
                        rb_wantors.setChecked(false);
                        tab = TAB.CARDS;
                        notifyAdapterChanged();
                    } else if (buttonView == rb_wantors) {
                        rb_members.setChecked(false);
                        tab = TAB.WANTORS;
                        notifyAdapterChanged();
                    }
                }
            }
        };
    }

    @Override
    protected void initView() {
        super.initView();
        initPullView();

        initListView();

        rb_members.setOnCheckedChangeListener(checkListener);
        rb_wantors.setOnCheckedChangeListener(checkListener);
    }

    /**
     * On the card tab pull and load-more are disabled because the cards come in one request; on
     * the buyer tab both are enabled so the list can page.
     */
    private void notifyAdapterChanged() {
        if (tab == TAB.CARDS) {
            ptr_pull.setPullRefreshEnable(false);
            ptr_pull.setLoadMoreEnable(false);
            adapter = cardAdapter;
        } else if (tab == TAB.WANTORS) {
            ptr_pull.setPullRefreshEnable(true);
            ptr_pull.setLoadMoreEnable(true);
            adapter = wantorsAdapter;
        }
        // Cards are fetched again on every switch to their tab, while buyers are fetched only
        // while their list is still empty, so the pages already loaded stay when the user switches
        // back.
        if (tab == TAB.CARDS) {
            fetchData(true);
        } else if (adapter != null && adapter.getCount() == 0) {
            fetchData(true);
        }
        // The adapter is set after the fetch has started; the response arrives asynchronously, so
        // its notifyDataSetChanged call reaches the adapter that is attached by then.
        lv_list.setAdapter(adapter);
    }

    private void initListView() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int p, long arg3) {
                // Clicks only do something on the card tab; a card with no card id goes to the
                // edit screen, and any other card opens its member list.
                if (tab == TAB.CARDS) {
                    CustomCard cm = listCard.get(p);
                    if (TextUtils.isEmpty(cm.getCard_id())) {// 开通会员卡
                        editMemberCark(cm, p);
                    } else {// 查看会员卡详情
                        Intent intent = new Intent(activity, MemberListActivity.class);
                        intent.putExtra("card", cm);
                        startActivity(intent);
                    }
                }
            }
        });
        // Runs once at start-up, on the default CARDS tab, to attach the card adapter and load the
        // cards.
        notifyAdapterChanged();
    }

    private void initPullView() {
        ptr_pull.setPullRefreshEnable(true);
        ptr_pull.setLoadMoreEnable(true);

        ptr_pull.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        ptr_pull.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
        // A pull from the top fetches again from page one, and a pull from the bottom fetches the
        // next page.
        ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                fetchData(true);
            }
        });
        ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                fetchData(false);
            }
        });
    }

    /**
     * Ends whichever animation the request started: the header one for a refresh, the footer one
     * for a load-more.
     */
    protected void hideFreshView(boolean isRefreshing) {
        if (isRefreshing) {
            ptr_pull.onHeaderRefreshFinish();
        } else {
            ptr_pull.onFooterLoadFinish();
        }
    }

    /**
     * The no-argument form is a load-more, not a refresh.
     */
    private void fetchData() {
        this.fetchData(false);
    }

    ListMember lCollector;
    /**
     * Last buyer page received; its has-next flag stops load-more once the final page has come
     * back.
     */
    ListMember lWantors;
    int pageCollector = 1;
    /**
     * Next buyer page to request. After a refresh returns page 1 it becomes 2, and each load-more
     * then asks for it and adds one.
     */
    int pageWantors = 1;

    /**
     * isRefreshing selects the page to request and which pull animation to end when the request
     * finishes.
     */
    private void fetchData(final boolean isRefreshing) {
        if (tab == TAB.CARDS) {
            // The card list is replaced as a whole from either the cached or the network response;
            // the cast relies on the handler returning an ArrayList.
            api.get("/customer/vipcard", new RequestParams(), new MezoneResponseHandler<List<CustomCard>>(activity) {

                @Override
                public boolean onCacheSuccess(java.util.List<CustomCard> result) {
                    listCard = (ArrayList<CustomCard>) result;
                    adapter.notifyDataSetChanged();
                    return true;
                };

                @Override
                public void onSuccess(java.util.List<CustomCard> result) {
                    listCard = (ArrayList<CustomCard>) result;
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish ends the animation after the request completes, whether it
                    // succeeded or not.
                    hideFreshView(isRefreshing);
                }
            });
        }
        // 想要购买
        else if (tab == TAB.WANTORS) {// 想要购买客户
            // A refresh asks for page 1. Loading more stops early when the last page reported
            // no next page, so no request is sent past the end.
            if (!isRefreshing) {
                if (lWantors != null && !lWantors.isHas_next()) {
                    hideFreshView(isRefreshing);
                    return;
                }
            }
            RequestParams map = new RequestParams();
            // Example: after a refresh has loaded page 1, pageWantors is 2, so the next footer
            // pull asks for page 2 and then raises it to 3.
            map.put("page", isRefreshing ? 1 : pageWantors);
            api.get("/customer/liker/", map, new MezoneResponseHandler<ListMember>(activity) {

                @Override
                public void onSuccess(ListMember result) {
                    lWantors = result;
                    if (isRefreshing) {
                        // The old rows and their page count are reset only once the new page has
                        // arrived, so a failed refresh leaves both as they were.
                        listWantor.clear();
                        pageWantors = 1;
                    }
                    listWantor.addAll(lWantors.getItems());
                    // Raised after each page that arrives, including the refreshed first page, so
                    // it always names the page after the last one loaded.
                    pageWantors++;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideFreshView(isRefreshing);
                }
            });
        } else {
            // No request for other tabs, but the pull animation is still ended so the view does
            // not stay stuck refreshing.
            hideFreshView(isRefreshing);
        }
    }

    /**
     * Passes the card, its list position and the shop name to the edit screen and waits for its
     * result under REQUST_EDITCARD.
     */
    void editMemberCark(CustomCard cm, int p) {
        Intent intent = new Intent(this, EditMemberCardActivity.class);
        intent.putExtra("card", cm);
        intent.putExtra("position", p);
        intent.putExtra("shop_name", shop_name);
        startActivityForResult(intent, REQUST_EDITCARD);
    }

    @Override
    protected void onTitleRightClick() {
        Intent intent = new Intent(this, GroupMessageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any card row that was left swiped open before another screen was opened.
        if (tab == TAB.CARDS) {
            cardAdapter.closeAllItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit triggers a refresh of whichever tab is current at that moment.
        if ((requestCode == REQUST_EDITCARD) && (resultCode == RESULT_OK)) {
            fetchData(true);
        }
    }
}
