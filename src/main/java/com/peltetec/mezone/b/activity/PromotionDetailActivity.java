/*
 * Shows one promotion's details. It starts from the PreferencePromotion passed in, re-fetches the
 * full record by its id, and fills the name, type labels, validity, rule text, description and
 * optional image. The activity finishes if the promotion is missing either before the request or
 * in the reply. The image view's height is set once after layout to keep a 3:2 width-to-height
 * ratio.
 */
package com.peltetec.mezone.b.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferencePromotion;
import com.peltetec.mezone.b.bean.PromotionRule;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_promotiondetail)
public class PromotionDetailActivity extends MeZone3BaseActivity {
	static final String[] TITLE=new String[] {"促销活动详情"};
	@ActivityArg
    PreferencePromotion coupon;

	@AbIocView
	TextView tv_name, tv_type, tv_validtime, tv_detail,tv_description;
	@AbIocView 
	ImageView iv_image;
	@AbIocView
	LinearLayout llt_image;
	@AbIocView
	LinearLayout llt_line;

	@Override
    protected void initView() {
		super.initView();
		// Width is known only after layout, so height is computed on the first layout pass: a
		// 900px width gives 2*900/3 = 600px. Both hasMeasured and removing the listener ensure
		// this runs once.
		iv_image.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean hasMeasured=false;
					@Override
					public void onGlobalLayout() {
						if(!hasMeasured) {
							android.view.ViewGroup.LayoutParams params=iv_image.getLayoutParams();
							int displayWidth=iv_image.getMeasuredWidth();
							params.height=DEFAULT_IMG_ASPECT_Y*displayWidth/DEFAULT_IMG_ASPECT_X;
							iv_image.setLayoutParams(params);
							hasMeasured=true;
							iv_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
		fetchData();
	}

	protected int DEFAULT_IMG_ASPECT_X=3;
	protected int DEFAULT_IMG_ASPECT_Y=2;

    private void fetchData() {
        if (coupon == null) {
            finish();
            return;
        }
		final RequestParams map = new RequestParams();
        map.put("id", coupon.getId());

        api.get("/coupon/promotion/detail/", map, new MezoneResponseHandler<PreferencePromotion>(activity) {
            @Override
            public void onSuccess(PreferencePromotion result) {
                // Replaces the passed-in promotion with the server copy, which updateWidgets then
                // renders.
                coupon = result;
                updateWidgets();
            }
        });
    }

    private void updateWidgets() {
        if (coupon == null) {
            finish();
            return;
        }
        tv_name.setText(coupon.getName());
        ArrayList<String> types=coupon.getType();
        if(types!=null) {
            // Each type code present appends its label in the fixed order P, D, C, R, and absent
            // codes are skipped. A null list leaves tv_type unchanged.
            String str_type="";
            if(types.contains("P")) {
                str_type+="店铺促销  ";
            }
            if(types.contains("D")) {
                str_type+="再约优惠  ";
            }
            if(types.contains("C")) {
                str_type+="收藏有礼  ";
            }
            if(types.contains("R")) {
                str_type+="联营优惠";
            }
            tv_type.setText(str_type);
        }
        tv_validtime.setText(coupon.getValid_from() + "  到  " + coupon.getValid_to());
		PromotionRule rule=coupon.getRule();
		if(rule!=null) {
			// The prefix comes from type_c (F or A), then the condition, then wording chosen by
			// type_p: D discount, M money off, R coupon name, G gift. For example, F, condition
			// 100, type_p M and preferential 20 give "满100元，减20元"; any other type_p leaves only
			// the prefix and condition.
			String str_rule="";
			if(rule.getType_c().equals("F")) {
				str_rule+="满";
			} else if(rule.getType_c().equals("A")){
				str_rule+="加";
			}
			str_rule+=rule.getCondition();
			String typeP=rule.getType_p();
			if(typeP.equals("D")) {
				str_rule+="元，打"+rule.getPreferential()+"折";
			} else if(typeP.equals("M")) {
				str_rule+="元，减"+rule.getPreferential()+"元";
			} else if(typeP.equals("R")) {
				str_rule +="元，返"+rule.getCoupon().getName();
			} else if(typeP.equals("G")) {
				str_rule +="元，送"+rule.getPreferential();
			}
			tv_detail.setText(str_rule);
		}
		tv_description.setText(coupon.getDescription());
		String url=coupon.getImage_raw();
		// A null or empty image URL hides both the image block and its divider line.
		if(TextUtils.isEmpty(url)) {
			llt_image.setVisibility(View.GONE);
			llt_line.setVisibility(View.GONE);
		} else {
			llt_line.setVisibility(View.VISIBLE);
			llt_image.setVisibility(View.VISIBLE);
			imageDownloader.display(iv_image, coupon.getImage_raw());
		}
	}

}
