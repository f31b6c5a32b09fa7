/*
 * Verifies a coupon code entered by hand. The search click checks that the field is not empty,
 * posts the code, and on success opens CodeDetailActivity with the returned coupon. The input is
 * cleared only when that screen returns RESULT_OK, and the left title button switches to the QR
 * scanner.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 优惠码验证
 */
@EActivity(R.layout.act_usecode)
public class UseCodeActivity extends MeZone3BaseActivity {

    static final String[] TITLE = {"优惠码验证"};
    /**
     * Ties the result from CodeDetailActivity back to onActivityResult.
     */
    static final int REQUEST_USECODE = 1001;
    @AbIocView
    EditText et_code;
    @AbIocView(click = "click")
    TextView tv_search;

    public void click(View v) {
        if (v == tv_search) {
            String code = et_code.getText().toString();
            // Empty input is rejected with a toast, and no request is sent.
            if (TextUtils.isEmpty(code)) {
                ContentUtils.showMsg(activity, "请输入优惠码");
                return;
            }
            RequestParams map = new RequestParams();
            // The code is sent under the "password" parameter.
            map.put("password", code);
            api.post("/coupon/coupon/handle/", map, new MezoneResponseHandler<PreferenceCoupon>(activity) {

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("查询中...");
                }

                @Override
                public void onSuccess(PreferenceCoupon result) {
                    Intent intent = new Intent(activity, CodeDetailActivity.class);
                    intent.putExtra("coupon", result);
                    startActivityForResult(intent, REQUEST_USECODE);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USECODE && resultCode == RESULT_OK) {
            // The code stays in the field if the detail screen is closed without RESULT_OK.
            et_code.setText("");
        }
    }

    @Override
    protected void onTitleLeftClick() {

        // Finishing after starting the scanner replaces this screen, so backing out of the scanner
        // does not return here.
        startActivity(new Intent(activity, QrScanActivity.class));
        finish();
    }

}
