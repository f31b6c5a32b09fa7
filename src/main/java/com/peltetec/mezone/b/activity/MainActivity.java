/*
 * Runs the merchant home screen: three statistics fragments sit in stacked frames, and three radio
 * buttons switch between them. The screen loads shop info, statistics and red-dot data from the
 * server. It shows an opening-hours popup whose toggle pauses or resumes the shop, and it routes
 * taps to settings, the QR scanner or a fill-info dialog. cfr always points at the visible page's
 * fragment, and each fetch result is pushed to that fragment. shopInfo, redDot and the
 * isFetchShopInfo flag are shared by the callbacks, and fetchShopInfo needs initPopView's switcher
 * listener in place before its response arrives.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.RedDot;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.bean.StatisticsTianHua;
import com.peltetec.mezone.b.bean.StatisticsTuiGuang;
import com.peltetec.mezone.b.bean.StatisticsYunYing;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.FillInfoDialog;
import com.loopj.android.http.RequestParams;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;
import com.pm.librarypm.fragment.BaseFragment;

import java.util.Calendar;
import java.util.Date;

@EActivity(R.layout.act_main)
public class MainActivity extends MeZone3BaseActivity {

    /**
     * Null until the first successful fetchShopInfo, unless it arrives set. After that the same
     * instance is updated field by field, so the object handed to notifyShopInfo keeps changing in
     * place.
     */
    @ActivityArg
    ShopInfo shopInfo;

    /**
     * Replaced whenever a fetchBussinessInfoDetail response arrives.
     */
    @ActivityArg(requestCode = REQUEST_FILLINFO)
    BusinessInfoDetail bussinessInfo;

    /**
     * Content of the popup pw. tb_switcher, tv_status and tv_time are looked up inside this view
     * rather than in the activity layout.
     */
    @AbIocView(layout = R.layout.pop_opentime)
    View pop_opentime;
    @AbIocView(fromView = "pop_opentime")
    ToggleButton tb_switcher;
    @AbIocView(fromView = "pop_opentime")
    TextView tv_status, tv_time;

    /**
     * Taps on these views are routed to click(View).
     */
    @AbIocView(click = "click")
    ImageView iv_logo, iv_settings, iv_scan;
    /**
     * The three frames overlap, and changeFuncPage leaves exactly one of them VISIBLE for
     * positions 0 to 2.
     */
    @AbIocView
    FrameLayout fm_funcpage0, fm_funcpage1, fm_funcpage2;
    @AbIocView
    RadioButton rb_tuiguang, rb_yunying, rb_tianhua;
    @AbIocView(click = "click")
    TextView tv_name, tv_opentime;
    /**
     * Created in initData and placed one per frame in initView. They are cast both to
     * IChildFragmentCallback and to their own classes when statistics arrive.
     */
    BaseFragment fm_tuiguang, fm_yunying, fm_tianhua;

    /**
     * Created on the first showOpentime and reused on every later call.
     */
    PopupWindow pw;

    /**
     * Receives shop info, red dots and status for the page that is currently shown. changeFuncPage
     * reassigns it on every switch, so updates never reach hidden pages.
     */
    IChildFragmentCallback cfr = null;
    /**
     * onActivityResult tells these apart. REQUEST_SETTING comes from the settings icon,
     * REQUEST_SETTING1 from the logo, and REQUEST_FILLINFO from the fill-info dialog.
     */
    static final int REQUEST_SETTING = 1001, REQUEST_SETTING1 = 1002,
            REQUEST_FILLINFO = 1003;
    CompoundButton.OnCheckedChangeListener checkListener;

    /**
     * Latest red-dot result, replayed to each page as it becomes visible. It stays null until the
     * first response.
     */
    private RedDot redDot;

    public interface IChildFragmentCallback {
        void notifyShopInfo(ShopInfo shopInfo);

        void notifyRedDot(RedDot redDot);

        void refresh(String shopStatus, String refuseMessage);
    }

    /**
     * Built on first need and reused afterwards.
     */
    FillInfoDialog fillInfoDialog;
    /**
     * 判断是不是第一次获取店铺信息
     */
    boolean isFetchShopInfo = true;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);

        // maxMemory() is in bytes, so dividing by 1024 logs kilobytes; for example 268435456
        // becomes 262144.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        Log.e(TAG, "maxMemory==" + maxMemory + "kb");
        imageDownloader.setCornerPixel(Integer.MAX_VALUE);// 图片加成圆角
        // The buttons are unchecked by hand here. Those unchecks fire with isChecked false, so
        // they fall through without reacting. changeFuncPage's setChecked(true) on a button that
        // is already checked raises no event, so the two methods call each other only once.
        checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (rb_tuiguang == buttonView) {
                        rb_yunying.setChecked(false);
                        rb_tianhua.setChecked(false);
                        changeFuncPage(0);
                    } else if (rb_yunying == buttonView) {
                        rb_tuiguang.setChecked(false);
                        rb_tianhua.setChecked(false);
                        changeFuncPage(1);
                    } else if (rb_tianhua == buttonView) {
                        rb_yunying.setChecked(false);
                        rb_tuiguang.setChecked(false);
                        changeFuncPage(2);
                    }
                }
            }
        };
        // These must exist before initView, which places them in the frames and casts them.
        fm_tuiguang = new MainTuiguangFragment();
        fm_yunying = new MainYunyingFragment();
        fm_tianhua = new MainTianhuaFragment();
    }

    @Override
    protected void initView() {
        super.initView();
        // Attached before changeFuncPage(1), so the setChecked(true) inside it also runs this
        // listener. That clears the other two buttons and re-enters changeFuncPage(1) once.
        rb_tuiguang.setOnCheckedChangeListener(checkListener);
        rb_yunying.setOnCheckedChangeListener(checkListener);
        rb_tianhua.setOnCheckedChangeListener(checkListener);

        // commit() only schedules each transaction, so the fragments attach after this method
        // returns.
        fm.beginTransaction().replace(R.id.fm_funcpage0, fm_tuiguang).commit();
        fm.beginTransaction().replace(R.id.fm_funcpage1, fm_yunying).commit();
        fm.beginTransaction().replace(R.id.fm_funcpage2, fm_tianhua).commit();

        // The middle page is the one shown first.
        changeFuncPage(1);
        cfr = (IChildFragmentCallback) fm_yunying;

        initPopView();
        // Runs after initPopView, so the switcher listener and its flag handling are in place
        // before fetchShopInfo's response calls setChecked.
        fetchData();
    }

    /**
     * The switcher's listener fires on every check-state change, whether a user tapped it or
     * setChecked in initPopOpentimeStatus moved it. isFetchShopInfo tells the two apart, so a
     * state applied after a fetch does not send a switch request back to the server, and every
     * tap of the user sends its flag.
     */
    private void initPopView() {
        tb_switcher
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // This branch takes the change raised by setChecked in
                        // initPopOpentimeStatus while the flag is set. Other changes take the else
                        // branch and count as user actions.
                        if (isFetchShopInfo) {// 第一次获取店铺信息的时候会onCheckedChanged
                            isFetchShopInfo = false;
                            updatePopOpentimeStatus();
                        } else {// 非第一次获取店铺信息的时候onCheckedChanged是被user触发
                            updatePopOpentimeStatus();
                            shopInfo.setIs_pause(!isChecked);

                            RequestParams params = new RequestParams();
                            params.put("flag", isChecked ? "b" : "a");
                            api.get("/business/business/status/switch/",
                                    params, new MezoneResponseHandler<Boolean>(
                                    activity) {
                                @Override
                                public void onSuccess(Boolean result) {
                                    shopInfo.setIs_pause(result);
                                    updatePopOpentimeStatus();
                                }
                            }, false, false);
                        }
                    }
                });

        pop_opentime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pw != null && pw.isShowing())
                    pw.dismiss();
            }
        });

    }

    /**
     * Settings and logo taps go straight through. Scan and opening-time taps proceed only when
     * showFillInfoDialog returns false, that is, when it had no message to show.
     */
    public void click(View v) {
        if (v == iv_settings) {
            setting(v);
        } else if (v == iv_scan) {
            if (!showFillInfoDialog()) {
                qrscan(v);
            }
        } else if (v == tv_opentime) {
            if (!showFillInfoDialog()) {
                showOpentime();
            }
        } else if (v == iv_logo) {
            user_setting(v);
        }
    }

    public void setting(View view) {
        Intent intent = new Intent(MainActivity.this, ShopSettingsActivity.class);
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * Opens the same screen as setting, but under REQUEST_SETTING1. It adds the byte extra "type"
     * = 0 only when the status is "S".
     */
    public void user_setting(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ShopSettingsActivity.class);
        if (shopInfo != null && shopInfo.getStatus() != null && shopInfo.getStatus().equals("S")) {
            intent.putExtra("type",(byte) 0);
        }
        startActivityForResult(intent, REQUEST_SETTING1);
    }

    public void qrscan(View view) {
        Intent intent = new Intent(activity, QrScanActivity.class);
        startActivity(intent);
    }

    /**
     * A negative position does nothing. A position above 2 changes no page but still refreshes the
     * current cfr. The status push is skipped until shopInfo exists, and redDot may still be null
     * at that point.
     */
    void changeFuncPage(int position) {
        if (position >= 0) {
            if (position == 0) {
                rb_tuiguang.setChecked(true);

                fm_funcpage0.setVisibility(View.VISIBLE);
                fm_funcpage1.setVisibility(View.GONE);
                fm_funcpage2.setVisibility(View.GONE);
                cfr = (IChildFragmentCallback) fm_tuiguang;
            } else if (position == 1) {
                rb_yunying.setChecked(true);
                fm_funcpage0.setVisibility(View.GONE);
                fm_funcpage1.setVisibility(View.VISIBLE);
                fm_funcpage2.setVisibility(View.GONE);
                cfr = (IChildFragmentCallback) fm_yunying;
            } else if (position == 2) {
                rb_tianhua.setChecked(true);
                fm_funcpage0.setVisibility(View.GONE);
                fm_funcpage1.setVisibility(View.GONE);
                fm_funcpage2.setVisibility(View.VISIBLE);
                cfr = (IChildFragmentCallback) fm_tianhua;
            }
            if (cfr != null) {
                if (shopInfo != null) {
                    String status = shopInfo.getStatus();
                    cfr.refresh(status, getRefuseMessage());
                    cfr.notifyRedDot(redDot);
                }
            }
        }
    }

    /**
     * Only a null status or status "S" change any text here. For "S", pause takes precedence over
     * the hours check; other statuses keep whatever updateShopInfo wrote.
     */
    private void updatePopOpentimeStatus() {
        if (shopInfo != null) {
            String status = shopInfo.getStatus();
            if (status == null) {
                tv_opentime.setText("未获得审核状态");
            } else if (status.equals("S")) {
                if (shopInfo.isIs_pause()) {
                    tv_status.setText("暂停营业");
                    tv_opentime.setText("暂停营业");
                } else {
                    if (isShopOpen(shopInfo.getOpening_time(),
                            shopInfo.getClosing_time())) {
                        tv_status.setText("正在营业中");
                        tv_opentime.setText("营业时间："
                                + shopInfo.getOpening_time() + "-"
                                + shopInfo.getClosing_time());

                    } else {
                        tv_status.setText("休息中");
                        tv_opentime.setText("营业时间："
                                + shopInfo.getOpening_time() + "-"
                                + shopInfo.getClosing_time());
                    }
                }
            }
        }
    }

    /**
     * Also sets the switcher from the pause state, which can raise onCheckedChanged. Callers must
     * prepare isFetchShopInfo first. It is cleared after setChecked, so the next tap is sent.
     */
    private void initPopOpentimeStatus() {
        // Unlike updatePopOpentimeStatus, this does not look at the audit status. It labels the
        // shop from the pause state and the hours alone.
        tb_switcher.setChecked(!shopInfo.isIs_pause());
        isFetchShopInfo = false;
        if (shopInfo != null && shopInfo.isIs_pause()) {
            tv_status.setText("暂停营业");
            tv_opentime.setText("暂停营业");
        } else {
            if (isShopOpen(shopInfo.getOpening_time(), shopInfo.getClosing_time())) {
                tv_status.setText("正在营业中");
                tv_opentime.setText("营业时间："
                        + shopInfo.getOpening_time() + "-"
                        + shopInfo.getClosing_time());

            } else {
                tv_status.setText("休息中");
                tv_opentime.setText("营业时间："
                        + shopInfo.getOpening_time() + "-"
                        + shopInfo.getClosing_time());
            }
        }


    }

    /**
     * The popup fills the window and is centred on the decor view. A tap on its content dismisses
     * it through the listener set in initPopView.
     */
    private void showOpentime() {
        if (pw == null) {
            pw = PopupWindowHelper.createPopupWindow(pop_opentime, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
        }
        pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * A settings OK result redraws from the cached shopInfo and refetches only when the
     * "header_changed" extra is true. RESULT_PICKPHOTO from either settings request always
     * refetches. A fill-info OK reloads both the business detail and the shop info.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING && resultCode == Activity.RESULT_OK) {
            updateShopInfo();
            updatePopOpentimeStatus();
            if (data != null) {
                boolean isHeaderChanged = data.getBooleanExtra("header_changed", false);
                if (isHeaderChanged) {
                    fetchShopInfo();// 图片改变了需要刷新一下数据
                }
            }
        } else if ((requestCode == REQUEST_SETTING1 || requestCode == REQUEST_SETTING)
                && resultCode == ShopSettingsActivity.RESULT_PICKPHOTO) {
            fetchShopInfo();
        } else if (requestCode == REQUEST_FILLINFO
                && resultCode == Activity.RESULT_OK) {
            fetchBussinessInfoDetail();
            tv_name.setText(bussinessInfo.getName());
            fetchShopInfo();// 认证成功之后更新数据
        }
    }

    /**
     * An empty start counts as closed. Equal start and end, such as "00:00"-"00:00", count as open
     * all day. For "09:00"-"18:00" at 12:00, c_start is before c_end and now lies between them, so
     * the shop is open. Both bounds are strict.
     */
    private boolean isShopOpen(String start, String end) {
        boolean isOpen = false;
        if (!TextUtils.isEmpty(start)) {
            if (start.equals(end)) {
                isOpen = true;
            } else {
                Date date = new Date();
                Calendar c_start = dateFormat(start);
                Calendar c_end = dateFormat(end);
                Calendar c_now = Calendar.getInstance();
                c_now.setTime(date);
                if (c_start.before(c_end)) {
                    if (c_now.before(c_end) && c_now.after(c_start))
                        isOpen = true;
                } else {
                    // The window crosses midnight, so it is open after today's start or before
                    // today's end. For "22:00"-"02:00", both 23:00 and 01:00 count as open.
                    if (c_now.before(c_end) || c_now.after(c_start))
                        isOpen = true;
                }
            }
        }
        return isOpen;
    }

    /**
     * Builds a Calendar for today at the given "H:mm" local time. Seconds and milliseconds are
     * taken from the current moment. "9" has no colon, so minutes stay 0 and it becomes 09:00.
     * Hours default to 6 only when the split yields no parts. A non-numeric part makes parseInt
     * throw NumberFormatException. An empty time returns the current moment.
     */
    private Calendar dateFormat(String time) {

        Calendar cal;
        if (TextUtils.isEmpty(time)) {
            cal = Calendar.getInstance();
        } else {
            String[] times = time.split(":");
            if (times == null)
                Calendar.getInstance();

            int hours = 6;
            int minutes = 0;
            if (times.length > 0)
                hours = Integer.parseInt(times[0]);
            if (times.length > 1)
                minutes = Integer.parseInt(times[1]);

            Date date = new Date();
            date.setHours(hours);
            date.setMinutes(minutes);
            cal = Calendar.getInstance();
            cal.setTime(date);
        }

        return cal;

    }


    /**
     * The four requests run independently, and their responses may arrive in any order. Each
     * statistics result goes straight to its own fragment, whichever page is shown.
     */
    private void fetchData() {
        fetchYunYingStatisticsData();
        fetchTuiGuangStatisticsData();
        fetchTianHuaStatisticsData();
        fetchShopInfo();
    }

    /**
     * The red dots are refreshed on each resume while the base class's isAppActive is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAppActive) {
            fetchRedDotData();
        }
    }


    /**
     * The flag is set before the request so that the switcher change caused by the response is not
     * sent back as a user action.
     */
    private void fetchShopInfo() {
        isFetchShopInfo = true;
        api.get("/business/business/detail/home/", new RequestParams(),
                new MezoneResponseHandler<ShopInfo>(activity) {
                    @Override
                    public void onSuccess(ShopInfo result) {
                        // The first result becomes the shared instance. Later results copy only
                        // these nine fields, so any other fields of the existing object keep their
                        // earlier values.
                        if (result != null) {
                            if (shopInfo == null) {
                                shopInfo = result;
                            } else {
                                shopInfo.setName(result.getName());
                                shopInfo.setBid(result.getBid());
                                shopInfo.setStatus(result.getStatus());
                                shopInfo.setNotice(result.getNotice());
                                shopInfo.setLogo_raw(result.getLogo_raw());
                                shopInfo.setOpening_time(result
                                        .getOpening_time());
                                shopInfo.setClosing_time(result
                                        .getClosing_time());
                                shopInfo.setContact(result
                                        .getContact());
                                shopInfo.setIs_pause(result.isIs_pause());
                            }
                            cfr.notifyShopInfo(shopInfo);
                            // The "login" preferences get the shop name and logo, and
                            // "header_changed" is reset to false.
                            ContentUtils.putSharePre(activity, "login",
                                    "header_changed", false);
                            ContentUtils.putSharePre(activity, "login",
                                    "shop_name", shopInfo.getName());
                            ContentUtils.putSharePre(activity, "login",
                                    "header", shopInfo.getLogo_raw());

                            System.out.println("shopInfo.isIs_pause == "
                                    + (shopInfo.isIs_pause() ? "暂停营业"
                                    : "正在营业"));
                            // The flag is cleared here only when setChecked in
                            // initPopOpentimeStatus leaves the switcher as it is. When it moves
                            // the switcher, the flag stays set during that setChecked, so its
                            // change is not sent.
                            if (tb_switcher.isChecked() == !shopInfo.isIs_pause()) {// 如果要再次触发onCheckedChanged则先告诉它不是第一次获取网络信息
                                isFetchShopInfo = false;
                            }
                            initPopOpentimeStatus();

                            updateShopInfo();
                        }
                    }
                }, true, false);
    }

    /**
     * Refreshes the header from the cached shopInfo. Statuses "W" and "R", and any code not
     * handled above, also reload the business detail. The page callback always receives the status
     * and message at the end.
     */
    private void updateShopInfo() {
        if (shopInfo != null) {
            imageDownloader.display(iv_logo, shopInfo.getLogo_raw());
            tv_name.setText(shopInfo.getName());
            tv_time.setText("时间：" + shopInfo.getOpening_time()
                    + "-" + shopInfo.getClosing_time());
            String status = shopInfo.getStatus();
            if (status == null) {
                tv_opentime.setText("未获得审核状态");
            } else if (status.equals("S")) {
                if (shopInfo.isIs_pause()) {
                    tv_opentime.setText("暂停营业");
                } else {
                    tv_opentime.setText("营业时间："
                            + shopInfo.getOpening_time()
                            + "-"
                            + shopInfo.getClosing_time());
                }
            } else if (status.equals("W")) {
                tv_opentime.setText("等待审核");
                fetchBussinessInfoDetail();
            } else if (status.equals("V")) {
                tv_opentime.setText("正在审核");
            } else if (status.equals("R")) {
                tv_opentime.setText("审核未通过");
                fetchBussinessInfoDetail();
            }else  {
                tv_opentime.setText("待完善资料");
                fetchBussinessInfoDetail();
            }
            cfr.refresh(status, getRefuseMessage());

        }

    }

    /**
     * This result and the two below go to their fragments by cast, so each fragment must be of the
     * class that is cast to.
     */
    private void fetchYunYingStatisticsData() {
        RequestParams params = new RequestParams();
        api.get("/statistics/statistics/service/", params,
                new MezoneResponseHandler<StatisticsYunYing>(activity) {
                    @Override
                    public void onSuccess(StatisticsYunYing result) {
                        ((MainYunyingFragment) fm_yunying)
                                .setYunyingStatistics(result);
                    }
                }, false, false);
    }

    private void fetchTuiGuangStatisticsData() {
        RequestParams params = new RequestParams();
        api.get("/statistics/statistics/marketing/", params,
                new MezoneResponseHandler<StatisticsTuiGuang>(activity) {
                    @Override
                    public void onSuccess(StatisticsTuiGuang result) {
                        ((MainTuiguangFragment) fm_tuiguang)
                                .setTuiGuangStatistics(result);
                    }
                }, false, false);
    }

    private void fetchTianHuaStatisticsData() {
        RequestParams params = new RequestParams();
        api.get("/statistics/statistics/router/", params,
                new MezoneResponseHandler<StatisticsTianHua>(activity) {
                    @Override
                    public void onSuccess(StatisticsTianHua result) {
                        ((MainTianhuaFragment) fm_tianhua)
                                .setTianHuaStatistics(result);
                    }
                }, false, false);
    }

    /**
     * Only stores the result; nothing is redrawn when it arrives.
     */
    private void fetchBussinessInfoDetail() {
        api.get("/business/business/apply/detail/", new RequestParams(),
                new MezoneResponseHandler<BusinessInfoDetail>(activity) {
                    @Override
                    public void onSuccess(BusinessInfoDetail result) {
                        bussinessInfo = result;
                    }
                });
    }

    /**
     * The result is stored for later page switches and also pushed at once to the visible page.
     */
    private void fetchRedDotData() {
        RequestParams params = new RequestParams();
        api.get("/statistics/red/dot/", params,
                new MezoneResponseHandler<RedDot>(activity) {
                    @Override
                    public void onSuccess(RedDot result) {
                        redDot = result;
                        cfr.notifyRedDot(redDot);
                    }
                }, false, false);
    }


    /**
     * Returns true when the tap was handled here, and false when the caller should go on. A dialog
     * that is already visible yields true with nothing more done. Status "V" shows a toast and
     * returns true. Status "S", or an empty notice, gives an empty message, so it returns false.
     * Otherwise the dialog is shown. Once built, the dialog is not given later messages.
     */
    public boolean showFillInfoDialog() {
        boolean result = true;
        if (fillInfoDialog == null || !fillInfoDialog.isVisible()) {
            if ("V".equals(shopInfo.getStatus())) {
                ContentUtils.showMsg(activity, "您的店铺资料已提交审核，请耐心等待");
            } else {
                String message = getRefuseMessage();
                if (TextUtils.isEmpty(message)) {
                    result = false;
                } else {
                    if (fillInfoDialog == null) {
                        fillInfoDialog = new FillInfoAskDialog(activity, message);
                    }
                    fillInfoDialog.show(getFragmentManager(), "fillinfo");
                }
            }
        }
        return result;
    }

    /** The fragment manager shows only public static fragment classes, so not an anonymous one. */
    public static class FillInfoAskDialog extends FillInfoDialog {
        /**
         * The fragment manager needs a public no-argument constructor to recreate the dialog.
         */
        public FillInfoAskDialog() {
        }

        public FillInfoAskDialog(Context context, String message) {
            super(context, message);
        }

        /**
         * This assumes the host activity is a MainActivity.
         */
        @Override
        public void gotoFillInfo() {
            ((MainActivity) getActivity()).gotoFillInfoAct();
        }
    }

    /**
     * An OK result from this screen comes back through the REQUEST_FILLINFO branch of
     * onActivityResult, which reloads the data.
     */
    private void gotoFillInfoAct() {
        Intent intent = new Intent(activity, FillInfoActivity.class);
        intent.putExtra("mode", FillInfoActivity.MODE_EDIT);
        startActivityForResult(intent, REQUEST_FILLINFO);
    }

    /**
     * Status "S" yields "", and a null status yields the fixed notice text. Any other status
     * returns the server notice, which may itself be null or empty. showFillInfoDialog decides
     * from this value, and changeFuncPage and updateShopInfo forward it to the pages.
     */
    private String getRefuseMessage() {
        String message;
        String status = shopInfo.getStatus();
        if ("S".equals(status)) {
            message = "";
        } else {
            message = shopInfo.getNotice();
            if (status == null) {
                message = "未获得审核状态";
            }
        }
        return message;
    }

}
