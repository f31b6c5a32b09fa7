/*
 * Shows the full details of one coupon: the coupon passed in as an activity argument only supplies
 * the id, and the detail request replaces it with the server's copy. initView first sets up a
 * one-shot layout listener that sizes the image area, then calls fetchData, whose success callback
 * calls updateWidgets to fill every field. If there is no coupon argument, or the server returns
 * none, the screen closes itself.
 */
package com.peltetec.mezone.b.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_coupondetail)
public class CouponDetailActivity extends MeZone3BaseActivity {
    static final String[] TITLE = {"优惠券详情"};
    /**
     * Injected activity argument; only its id is read before the fetch, and the whole object is
     * then overwritten with the detail result.
     */
    @ActivityArg
    PreferenceCoupon coupon;
    /**
     * 是否可领取
     */
    @AbIocView
    TextView tv_useable;
    /**
     * 是否可抽奖
     */
    @AbIocView
    TextView tv_lotteriable;
    /**
     * 优惠券类型
     */
    @AbIocView
    TextView tv_type;
    /**
     * 优惠券名称
     */
    @AbIocView
    TextView tv_name;
    /**
     * 优惠券面额
     */
    @AbIocView
    TextView tv_num;
    /**
     * 有效期
     */
    @AbIocView
    TextView tv_validtime;
    /**
     * 使用星期
     */
    @AbIocView
    TextView tv_useabledate;
    /**
     * 可使用时间段
     */
    @AbIocView
    TextView tv_useabletime;
    /**
     * 描述
     */
    @AbIocView
    TextView tv_description;

    @AbIocView
    ImageView iv_image;

    @AbIocView
    LinearLayout llt_image, llt_amount;
    @AbIocView
    View line;

    /**
     * Width-to-height ratio of the image area, so its height ends up two thirds of its width.
     */
    protected int DEFAULT_IMG_ASPECT_X = 3;
    protected int DEFAULT_IMG_ASPECT_Y = 2;


    @Override
    protected void initView() {
        super.initView();
        // The image width is only known after layout, so its height is set from the first global
        // layout pass rather than here.
        iv_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean hasMeasured = false;

            @Override
            public void onGlobalLayout() {

                if (!hasMeasured) {
                    ViewGroup.LayoutParams params = iv_image.getLayoutParams();
                    int displayWidth = iv_image.getMeasuredWidth();
                    // Integer arithmetic truncates: a measured width of 1000 gives 2 * 1000 / 3 =
                    // 666.
                    int displayHeight = DEFAULT_IMG_ASPECT_Y * displayWidth / DEFAULT_IMG_ASPECT_X;
                    params.height = displayHeight;
                    iv_image.setLayoutParams(params);
                    hasMeasured = true;

                    // Removing the listener keeps the height from being recomputed, and layout
                    // from being requested again, on every later layout pass.
                    iv_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        fetchData();
    }


    /**
     * Without a coupon there is no id to request, so the activity finishes instead of showing
     * empty fields.
     */
    private void fetchData() {
        if (coupon == null) {
            finish();
            return;
        }
        RequestParams map = new RequestParams();
        map.put("id", coupon.getId());
        api.get("/coupon/coupon/detail/", map, new MezoneResponseHandler<PreferenceCoupon>(this.activity) {

            @Override
            public void onSuccess(PreferenceCoupon result) {
                // The server object replaces the argument, so updateWidgets reads the detailed
                // fields rather than the ones passed in.
                coupon = result;
                updateWidgets();
            }
        });
    }

    private void updateWidgets() {
        // Guards against a null success result, which would otherwise fail on the first getter
        // below.
        if (coupon == null) {
            finish();
            return;
        }

        tv_name.setText(coupon.getName());
        tv_useable.setText(coupon.isCan_charge() ? "可领取" : "不可领取");
        tv_lotteriable.setText(coupon.isCan_draw() ? "可抽奖" : "不可抽奖");
        String type = coupon.getType();
        // Only the codes "V" and "E" have labels; any other type leaves the label as it was in the
        // layout.
        if (type.equals("V")) {
            tv_type.setText("代金券");
        } else if (type.equals("E")) {
            tv_type.setText("体验券");
        }

        tv_num.setText(coupon.getAmount() + "");
        // The amount row and its divider are shown only when the coupon can be claimed or drawn;
        // when it can do neither, both are hidden.
        if (!coupon.isCan_charge() && !coupon.isCan_draw()) {
            llt_amount.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            llt_amount.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        tv_validtime.setText(coupon.getValid_from() + "  到  " + coupon.getValid_to());


        ArrayList<String> useDates = coupon.getUse_date();
        if (useDates != null) {
            String s = "";
            // Days are built as text: "W" alone gives "周末，" which the trailing-comma trim turns
            // into "周末", while "W" and "D" together give "周末，工作日"; with neither the label is set
            // to an empty string.
            if (useDates.contains("W")) {
                s += "周末，";
            }
            if (useDates.contains("D")) {
                s += "工作日";
            }
            // The separator is appended after the weekend part in case the weekday part follows,
            // so it is dropped again when nothing came after it.
            if (s.endsWith("，")) {
                s = s.substring(0, s.length() - 1);
            }
            tv_useabledate.setText(s);
        }
        tv_useabletime.setText(coupon.getUse_start() + "  至  " + coupon.getUse_end());
        String range = "";
        if (coupon.isIs_takeout())
            range = range + "外卖    ";
        if (coupon.isIs_reservation())
            range = range + "预订    ";
        if (coupon.isIs_shopping_offline())
            range = range + "到店消费";
        tv_description.setText(coupon.getDescription());

        String url = coupon.getImage_raw();
        // An empty or null image address hides the whole image block instead of loading nothing
        // into it.
        if (TextUtils.isEmpty(url)) {
            llt_image.setVisibility(View.GONE);
        } else {
            llt_image.setVisibility(View.VISIBLE);
            imageDownloader.display(iv_image, url);
        }
    }

}
