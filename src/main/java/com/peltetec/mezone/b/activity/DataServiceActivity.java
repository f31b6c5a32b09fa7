/*
 * Data service screen: initView sets up a horizontally scrolling list whose width comes from the
 * screen width in dp, then requests the shop's base statistics. The response is kept in
 * dataService, the rank goes into the header, and the rows are handed to the adapter. The title's
 * right button later reads dataService to show either a message that the application was already
 * sent or the application screen, and a successful application marks dataService as applied.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.DataServiceAdapter;
import com.peltetec.mezone.b.bean.DataService;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.ScrollListView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_data_service)
public class DataServiceActivity extends MeZone3BaseActivity {

    static final String[] TITLE = {"数据服务", "专业版"};
    /**
     * Request code for the application screen; onActivityResult marks the application as sent only
     * for this code.
     */
    static final int CODE_APPLY_PRO = 1230;


    @AbIocView
    TextView tv_industry_rank;

    @AbIocView
    LinearLayout llt_header_scrollarea;

    @AbIocView
    ScrollListView slst_data_service;

    DataServiceAdapter adapter;

    /**
     * Null until the statistics request succeeds, and while null the title's right button does
     * nothing.
     */
    DataService dataService;// 数据服务

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setResult(RESULT_OK);
    }

    @Override
    protected void initView() {
        super.initView();


        slst_data_service.setHeader(llt_header_scrollarea);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080 px wide screen at density 3.0 is 360 dp, giving a scroll width of 280
        // dp.
        int scrollDp = px2dip(this, screenWidth) - 80;
        slst_data_service.setScrollWidthDp(scrollDp);

        adapter = new DataServiceAdapter(this, slst_data_service);

        slst_data_service.setAdapter(adapter);

        RequestParams params = new RequestParams();
        api.get("/statistics/statistics/data/base/", params, new MezoneResponseHandler<DataService>(this.activity) {
            @Override
            public void onSuccess(DataService result) {
                // A null result leaves the header, the adapter and dataService as they were.
                if (result != null) {
                    dataService = result;
                    tv_industry_rank.setText(result.getRank() + "");
                    adapter.setData(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        }, false, false);
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // If the application was already sent, a message is shown; otherwise the application
        // screen opens for a result.
        if (dataService != null) {
            if (dataService.isIs_pro_applied()) {
                ContentUtils.showMsg(activity, "您的申请已提交");
            } else {
                Intent intent = new Intent(this, ApplyDataServiceActivity.class);
                startActivityForResult(intent, CODE_APPLY_PRO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The applied flag is set only on the local copy, so the next tap shows the message
        // without another request.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_APPLY_PRO) {
                if (dataService != null)
                    dataService.setIs_pro_applied(true);
            }
        }
    }


    /**
     * Converts pixels to dp by dividing by the display density and rounding half up: 1081 px at
     * density 3.0 gives 360.33 + 0.5, truncated to 360.
     */
    public static final int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
