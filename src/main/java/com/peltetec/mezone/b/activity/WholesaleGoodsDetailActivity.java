/*
 * Shows one wholesale product and adds a chosen quantity of it to the purchase order. initView
 * sets up the image carousel, fills the widgets from the goods argument if one is present, then
 * fetchData reloads the product and fills them again. updateWidgets formats prices, lists up to
 * three tiered price ranges and sets the quantity editor's minimum from the first tier, then
 * rebuilds the carousel. The add button posts the quantity and closes the screen, and the title
 * button opens the order list.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.WholesaleGoods;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.NumberEditor;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品详情
 */
@EActivity(R.layout.act_wholesalegoods_detail)
public class WholesaleGoodsDetailActivity extends MeZone3BaseActivity {

    static final String[] TITLE = {"产品详情", "进货单"};
    /**
     * Width-to-height ratio of the carousel: its height is set to half its measured width.
     */
    static final int ASPECT_X = 2;
    static final int ASPECT_Y = 1;
    static final int REQUEST_CART = 1001;
    @ActivityArg
    WholesaleGoods goods;
    ArrayList<View> adIvList;
    @AbIocView
    AbSlidingPlayView pv_playview;
    @AbIocView
    TextView tv_name;
    @AbIocView
    TextView tv_price;
    @AbIocView
    TextView tv_condition1, tv_condition2, tv_condition3;
    @AbIocView
    TextView tv_price1, tv_price2, tv_price3;
    @AbIocView
    NumberEditor ne_number;
    @AbIocView(click = "click")
    TextView tv_addtoorder;
    @AbIocView
    TextView tv_description;

    /**
     * Always prints two decimals, e.g. 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        imageDownloader.setType(3);
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run before any content is added, so that the indicator images and the sizing
        // listener are in place.
        initPlayView();
        // Fills the widgets first from the goods argument, if any, then again when fetchData
        // returns fresh data.
        if (goods != null)
            updateWidgets();
        fetchData();
    }

    void initPlayView() {
        // 设置滚动的横向位置
        pv_playview.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        Drawable drawableOff = activity.getResources().getDrawable(R.drawable.iv_playviewindex_off);
        Drawable drawableOn = activity.getResources().getDrawable(R.drawable.iv_playviewindex_on);
        pv_playview.setPageLineImage(AbImageUtil.drawableToBitmap(drawableOn), AbImageUtil.drawableToBitmap(drawableOff));
        initPlayViewSize();
    }

    void initPlayViewSize() {
        final ViewTreeObserver vto = pv_playview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean hasSetted = false;

            @Override
            public void onGlobalLayout() {
                // Changing the layout params triggers another layout pass. The flag stops the
                // height from being recomputed even if removing the listener fails.
                if (!hasSetted) {
                    hasSetted = true;
                    ViewGroup.LayoutParams params = pv_playview.getLayoutParams();
                    int w = pv_playview.getMeasuredWidth();
                    // Integer division truncates first: a width of 1081 gives 1081 / 2 * 1 = 540.
                    int h = w / ASPECT_X * ASPECT_Y;
                    params.height = h;
                    pv_playview.setLayoutParams(params);

                    // Removal is wrapped so that a failure here cannot break layout. The flag
                    // above already makes later calls do nothing.
                    try {
                        vto.removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    void initPlayViewContent() {
        ArrayList<WholesaleGoods.GoodsImage> imageList = goods.getImages();
        if (imageList == null) {
            return;
        }
        adIvList = new ArrayList<View>();
        ImageView iv = null;
        int size = imageList.size();
        for (int i = 0; i < size; i++) {
            // One inflated ImageView per image URL becomes one carousel page.
            iv = (ImageView) mInflater.inflate(R.layout.item_adpic, null);
            imageDownloader.display(iv, imageList.get(i).url);
            adIvList.add(iv);
        }

        // updateWidgets can run twice, once from the argument and once from the fetch, so the old
        // pages are cleared first to avoid duplicates.
        pv_playview.removeAllViews();
        pv_playview.addViews(adIvList);
        pv_playview.startPlay();
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        Intent intent = new Intent(activity, WholesalePreOrderActivity.class);
        intent.putExtra("omode", WholesalePreOrderActivity.MODE_EDIT);
        startActivityForResult(intent, REQUEST_CART);

    }

    void fetchData() {
        // With no goods or no id there is nothing to request, so the screen closes.
        if (goods == null || TextUtils.isEmpty(goods.getId())) {
            finish();
            return;
        }
        RequestParams map = new RequestParams();
        map.put("wholesale_id", goods.getId());
        api.get("/wholesale/wholesale/detail/", map, new MezoneResponseHandler<WholesaleGoods>(activity) {

            @Override
            public void onSuccess(WholesaleGoods result) {
                // The fetched object replaces the argument, and all later reads use the server
                // copy.
                goods = result;
                updateWidgets();
            }
        });
    }

    /**
     * 更新UI
     */
    void updateWidgets() {
        tv_name.setText(goods.getName());
        tv_price.setText(df.format(Double.parseDouble(goods.getRetail_price())) + "元");
        ArrayList<WholesaleGoods.PfPrice> pfPrice = goods.getPf_price();

        if (pfPrice != null) {
            ne_number.setAddMinusEnable(true);
            int size = pfPrice.size();
            if (size > 0) {
                // The first three tiers fill three fixed rows. Any tiers beyond the third are not
                // shown.
                tv_condition1.setText(getCondition(pfPrice.get(0)) + goods.getUnit());
                tv_price1.setText(df.format(Double.parseDouble(pfPrice.get(0).getPrice())) + "元");
                int minNum = pfPrice.get(0).getAmount_from();
                // A start quantity of 0 only raises a toast. It is still applied as the editor's
                // minimum.
                if (minNum == 0) {
                    ContentUtils.showMsg(activity, "服务器返回起批数量有误！");
                }
                ne_number.setMinNum(minNum);
                ne_number.setNumber(minNum);
            }
            if (size > 1) {
                tv_condition2.setText(getCondition(pfPrice.get(1)) + goods.getUnit());
                tv_price2.setText(df.format(Double.parseDouble(pfPrice.get(1).getPrice())) + "元");

            }
            if (size > 2) {
                // Setting the upper bound to 0 makes it smaller than any positive lower bound, so
                // getCondition shows the last tier as open-ended, e.g. "≥100".
                pfPrice.get(2).setAmount_to(0);
                tv_condition3.setText(getCondition(pfPrice.get(2)) + goods.getUnit());
                tv_price3.setText(df.format(Double.parseDouble(pfPrice.get(2).getPrice())) + "元");
            }
        } else {
            ne_number.setAddMinusEnable(false);
        }
        tv_description.setText(goods.getDescription());
        initPlayViewContent();
    }

    String getCondition(WholesaleGoods.PfPrice p) {
        if (p == null) {
            return "";
        }
        // from 10 and to 49 give "10 - 49". An upper bound below the lower bound gives "≥10". A
        // null tier gives an empty string.
        if (p.getAmount_to() < p.getAmount_from()) {
            return "≥" + p.getAmount_from();
        }
        return p.getAmount_from() + " - " + p.getAmount_to();
    }

    public void click(View v) {
        if (v == tv_addtoorder) {
            postAddCart();
        }
    }

    void postAddCart() {
        // The quantity comes from the editor, which updateWidgets started at the first tier's
        // minimum.
        int number = ne_number.getNumber();
        RequestParams map = new RequestParams();
        map.put("wholesale", goods.getId());
        map.put("amount", number);
        api.post("/wholesale/cartitem/apply/", map, new MezoneResponseHandler<String>(activity) {

            @Override
            public void onSuccess(String result) {
                ContentUtils.showMsg(activity, "添加成功");
                // The screen closes after the item is added, and no result is set.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the order screen reports RESULT_OK, this detail screen closes as well.
        if (requestCode == REQUEST_CART && resultCode == RESULT_OK) {
            finish();
        }
    }
}
