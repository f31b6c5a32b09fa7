/*
 * Shows one partner shop's details and performs the one alliance action that matches the mode it
 * was opened with. initData reads the mode and a ShopApply from the intent, then fetchData loads
 * the details and notifyWidgetsChanged fills the views. notifyModeChanged labels the bottom button
 * and, in MODE_APPLYTOME only, shows a right title button for refusing. onEnsure and
 * onTitleRightClick post to an endpoint chosen by the same mode and send shop.getId(). On success
 * they show a toast, set a result for the caller and finish.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopApply;
import com.peltetec.mezone.b.bean.ShopUnionDetail;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 联营店铺详情
 */
@EActivity(R.layout.act_union_shop_detail)
public class UnionShopDetailActivity extends MeZone3BaseActivity {

    /**
     * Callers pass one of these under the "mode" extra. Each value chooses the bottom button
     * label, the endpoint onEnsure posts to and the toast shown after success.
     */
    public static final int MODE_APPLYTOME = 1001;
    public static final int MODE_MYAPPLYING = 1002;
    public static final int MODE_UNIONED = 1003;
    public static final int MODE_MYAPPLIED = 1004;

    static final String[] TITLE = {"联营店铺详情"};
    /**
     * 模式
     */
    int mode = 0;
    /**
     * 联营店铺详情数据
     */
    ShopUnionDetail detail;
    /**
     * Taken from the "shop" extra. Only its id is used, as the "id" parameter of every request
     * here, so the caller must supply it before initData runs fetchData.
     */
    ShopApply shop;
    @AbIocView
    ImageView img_head;
    @AbIocView(click = "click")
    TextView tv_name;
    @AbIocView(click = "click")
    TextView tv_industry;
    @AbIocView(click = "click")
    TextView tv_main_category;
    @AbIocView(click = "click")
    TextView tv_address;
    @AbIocView(click = "click")
    TextView tv_distance;
    @AbIocView(click = "click")
    TextView tv_union_title;
    @AbIocView(click = "click")
    TextView tv_union_detail;
    @AbIocView(click = "click")
    TextView tv_phone_num;
    @AbIocView(click = "onEnsure")
    TextView tv_ensure;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no mode. The bottom button is then hidden and
        // onEnsure returns without posting.
        mode = intent.getIntExtra("mode", 0);
        shop = (ShopApply) intent.getSerializableExtra("shop");
        fetchData();
    }

    @Override
    protected void initView() {
        super.initView();
        notifyModeChanged();
    }

    void fetchData() {
        RequestParams map = new RequestParams();
        map.put("id", shop.getId());
        // The reply comes back asynchronously, so until onSuccess runs the views keep their layout
        // defaults.
        api.get("/alliance/alliance/detail/", map, new MezoneResponseHandler<ShopUnionDetail>(activity) {
            @Override
            public void onSuccess(ShopUnionDetail result) {
                detail = result;
                notifyWidgetsChanged();
            }
        });
    }

    void notifyModeChanged() {
        if (mode == MODE_APPLYTOME) { //申请联营
            tv_ensure.setText("接受申请");
            // The refuse button appears only in this mode, which matches onTitleRightClick: it
            // posts only when the mode is MODE_APPLYTOME.
            getTitlebar().getTv_right().setVisibility(View.VISIBLE);
            getTitlebar().getTv_right().setText("拒绝申请");

        } else if (mode == MODE_MYAPPLYING) { //我的联营意向
            tv_ensure.setText("申请联营");
        } else if (mode == MODE_UNIONED) {
            tv_ensure.setText("取消联营");
        } else if (mode == MODE_MYAPPLIED) {
            tv_ensure.setText("取消申请");
        } else {
            tv_ensure.setVisibility(View.GONE);
        }

    }

    /**
     * 控件值发生改变
     */
    void notifyWidgetsChanged() {
        if (detail != null) {
            imageDownloader.display(img_head, detail.getLogo());
            tv_name.setText(detail.getBusiness_name());
            tv_industry.setText(detail.getIndustry());
            // Each category is followed by two spaces, so ["tea","cake"] becomes "tea  cake  ",
            // trailing spaces included.
            String category = "";
            for (String s : detail.getCategories()) {
                category += s + "  ";
            }
            tv_main_category.setText(category);
            tv_address.setText(detail.getAddress());
            tv_union_title.setText(detail.getDeal_name());
            tv_union_detail.setText(detail.getDescription());
            tv_phone_num.setText(detail.getPhone());
        }
    }

    public void onEnsure(View v) {
        RequestParams map = new RequestParams();
        String url = null;
        if (mode == MODE_APPLYTOME) { //申请联营
            url = "/alliance/alliance/agree/";
        } else if (mode == MODE_MYAPPLYING) { //我的联营意向
            url = "/alliance/alliance/apply/";
        } else if (mode == MODE_UNIONED) {
            url = "/alliance/alliance/delete/";
        } else if (mode == MODE_MYAPPLIED) {
            url = "/alliance/alliance/cancle/";
        } else {
            // An unknown mode ends here, before any request is built.
            return;
        }
        map.put("id", shop.getId());
        api.post(url, map, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onSuccess(String result) {
                if (mode == MODE_APPLYTOME) { //申请联营
                    ContentUtils.showMsg(activity, "已接受申请");
                    // Every successful action returns RESULT_OK so the caller can refresh its
                    // list.
                    setResult(RESULT_OK);
                    finish();
                } else if (mode == MODE_MYAPPLYING) { //我的联营意向
                    ContentUtils.showMsg(activity, "已提出申请");
                    setResult(RESULT_OK);
                    finish();
                } else if (mode == MODE_UNIONED) {
                    ContentUtils.showMsg(activity, "已取消联营");
                    setResult(RESULT_OK);
                    finish();
                } else if (mode == MODE_MYAPPLIED) {
                    ContentUtils.showMsg(activity, "已取消申请");
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        RequestParams map = new RequestParams();
        String url = null;
        if (mode == MODE_APPLYTOME) {// 申请联营,拒绝申请
            url = "/alliance/alliance/refuse/";
        } else {
            return;
        }
        map.put("id", shop.getId());
        api.post(url, map, new MezoneResponseHandler<String>(activity) {

            @Override
            public void onStart() {
                super.onStart();
                // Only the refuse request shows a progress indicator. The onEnsure handler keeps
                // the default onStart.
                showProgress();
            }

            @Override
            public void onSuccess(String result) {
                if (mode == MODE_APPLYTOME) { //申请联营
                    ContentUtils.showMsg(activity, "已拒绝申请");
                    // A refusal reports RESULT_CANCELED, unlike the four actions in onEnsure, so
                    // the caller can tell it apart from them.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    public void click(View v) {
        // Several views route their clicks here, but only the phone number view triggers an
        // action. The rest fall through silently.
        if (v == tv_phone_num) {
            String phoneNum = tv_phone_num.getText().toString();
            // ACTION_DIAL opens the dialer with the number filled in, and the user still places
            // the call. The number is read from the text that notifyWidgetsChanged set from
            // detail.getPhone().
            Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivityOriginal(intentPhone);
        }
    }
}
