/*
 * Shows the shop settings screen and sends row taps to sub-screens, the logo picker, an update
 * check or logout. initView reads the launch type: with USER_START it opens the image picker after
 * 200 ms, and a successful logo upload then closes the screen. When the shop's status is "S", it
 * shows the name, ID and logo, and it copies intro fields from the server into the shared
 * shopInfo, which later seeds the opening-time editor. Results from sub-screens update shopInfo or
 * the gesture-password label. The title's left button reports through setResult whether the logo
 * changed.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.utils.Downloader;
import com.peltetec.mezone.b.utils.XMPPConnUtils;
import com.peltetec.mezone.b.view.AppUpdateDialog;
import com.peltetec.mezone.b.view.LocusPassView;
import com.peltetec.mezone.b.view.LogoutDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;
import com.pm.librarypm.image.PickImageDescribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_shopsettings)
public class ShopSettingsActivity extends BasePickPhotoActivity
{
    /**
     * Values of the "type" launch extra: USER_START opens the picker at once and finishes after a
     * successful upload, while SETING_START is used when the extra is missing.
     */
    public static final byte USER_START=0;
    public static final byte SETING_START=1;
    /**
     * Result code set after a logo upload succeeds; a later title-left click replaces it with
     * RESULT_OK.
     */
    public static final int RESULT_PICKPHOTO = 2001;
    /**
     * Request codes matched in onActivityResult; only these three screens are started for a
     * result.
     */
    final static int REQUEST_OPENTIME=1001;
    final static int REQUEST_EDITINFO=1002;
    final static int REQUEST_SETTINGLOCUS = 1003;
    final static String[] TITLE =
            { "店铺设置" };
    /**
     * Each row sends its click to click(View), which tells the rows apart by comparing references.
     */
    @AbIocView(click = "click")
    LinearLayout ll_editpass, ll_baseinfo, ll_shopinfo, ll_opentime, ll_shoptags, ll_aboutus, ll_functionsintro, ll_welcomepage, ll_shopintro, ll_statusfalse,ll_feedback,ll_checkupdate,ll_editlocas;
    @AbIocView
    ImageView iv_head;

    @AbIocView
    TextView tv_logout, tv_editlocas, tv_shopid, tv_shopname;

    /**
     * Supplied by the launching screen and changed in place by fetchShopInfo and onActivityResult;
     * click reads its times, so it must be non-null before the opening-time row is tapped.
     */
    @ActivityArg
    ShopInfo shopInfo;

    BroadcastReceiver mBroadcastReceiver;

    /** 标记头像是否点击 */
    boolean isheadViewClick;

    /**
     * Set only when the user starts an update download from the dialog.
     */
    Downloader downloader;

    /**
     * Becomes true once the logo upload succeeds; onTitleLeftClick then adds header_changed to the
     * result.
     */
    boolean isChangeHeadSuccess = false;

    /**
     * initView overwrites this with the intent's "type" byte extra.
     */
    @ActivityArg
    byte type;

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);
        // Picks the gesture-password row label from whether a pattern is stored.
        updateLocas();
    }

    @Override
    protected void initView()
    {
        super.initView();

        // A missing extra counts as SETING_START, so the picker only opens by itself when the
        // caller asks for it.
        type = getIntent().getByteExtra("type", SETING_START);
        if (type == USER_START){
            //延时200毫秒选择图片
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pickImage();
                }
            }, 200);
        }

        // The receiver must exist before it is registered; it closes this screen on the broadcast
        // unless the head row was tapped first.
        initBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.setingactivity.action.broadcast");
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Only status "S" shows the shop card and starts the intro fetch; a null shopInfo, a null
        // status or any other value hides the card.
        if (shopInfo != null && shopInfo.getStatus() != null && shopInfo.getStatus().equals("S"))
        {
            ll_statusfalse.setVisibility(View.VISIBLE);
            tv_shopname.setText(shopInfo.getName());
            tv_shopid.setText("ID:" + shopInfo.getBid());
            imageDownloader.display(iv_head, shopInfo.getLogo_raw());
            fetchShopInfo();
        } else
        {
            ll_statusfalse.setVisibility(View.GONE);
        }

        tv_logout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                LogoutDialog logoutDialog = new LogoutDialog(activity, screenWidth)
                {
                    @Override
                    public void onOkClick()
                    {

                                //退出操作
                                api.get("/auth/logout/", new RequestParams(), new MezoneResponseHandler<String>(activity)
                                {
                                    @Override
                                    public void onSuccess(String result)
                                    {
                                        // Once the server confirms logout, the cookies are
                                        // cleared, the chat connection is dropped if it is live,
                                        // and a new login POST is sent through post_crftoken with
                                        // an empty success handler.
                                        api.clearCookies();
                                        XMPPConnection xmppConnection = XMPPConnUtils.getConnection();
                                        if (xmppConnection != null && xmppConnection.isConnected()) {
                                            xmppConnection.disconnect();
                                        }
                                    api.post_crftoken("/auth/login/", new MezoneResponseHandler<String>(activity) {
                                        @Override
                                        public void onSuccess(String result) {
                                        }
                                    });

                                    }
                                }, false, false);
                                // These steps run right after the logout request is issued, not
                                // from its onSuccess, so the app moves to login whatever the
                                // server answers; the stored gesture value is reset to "0".
                                ContentUtils.putSharePre(ShopSettingsActivity.this,"com.peltetec.mezonenew.view.LocusPassView", "locusPass", "0");
                                Intent intent = new Intent(activity, LoginActivity.class);
                                // Tells the login screen to clear the saved account and password.
                                intent.putExtra("clear_account_pwd", true);
                                setResult(RESULT_OK, intent);
                                startActivity(intent);
                                finish();
                    }

                };
                logoutDialog.show();

            }
        });

    }
    /**
     * Reads the stored pattern through LocusPassView and sets the row to the "set" label when it
     * is empty, otherwise to the "change" label.
     */
    private void updateLocas(){
        boolean isLocasEmpty = LocusPassView.isPasswordEmpty(activity);
        if (isLocasEmpty){
            tv_editlocas.setText("设置手势密码");
        }else{
            tv_editlocas.setText("修改手势密码");
        }
    }
    public void initBroadCast()
    {
        // The receiver unregisters itself after any broadcast it gets, so it fires at most once.
        // If no broadcast arrives, onDestroy unregisters it.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A tap on the head row beforehand stops the finish, but the receiver still
                // unregisters below.
                if ("cn.setingactivity.action.broadcast".equals(intent.getAction()) && !isheadViewClick)
                {
                    finish();
                }
                // Nulling the field keeps onDestroy from unregistering it a second time, which
                // would throw IllegalArgumentException.
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        };
    }

    /**
     * Finds the tapped row by reference; the gesture, opening-time and intro rows return through
     * onActivityResult, and the others start plain screens.
     */
    public void click(View v)
    {
        if( v == ll_editlocas){
            Intent intent = new Intent(activity, SettingLocusActivity.class);
            startActivityForResult(intent, REQUEST_SETTINGLOCUS);
        }else if (v == ll_opentime)
        {
            Intent intent = new Intent(activity, OpentimeActivity.class);
            // The times are stored as "H:mm" strings and dateFormat turns each into a Calendar for
            // the editor.
            String timeStart = shopInfo.getOpening_time();
            String timeEnd = shopInfo.getClosing_time();
            intent.putExtra("timestart", dateFormat(timeStart));
            intent.putExtra("timeend", dateFormat(timeEnd));
            startActivityForResult(intent, REQUEST_OPENTIME);
        }
        else if (v == ll_shoptags)
        {
            Intent intent = new Intent(activity, ShopTagActivity.class);
            startActivity(intent);
        } else if (v == ll_aboutus)
        {
            Intent intent = new Intent(activity, AboutUsActivity.class);
            startActivity(intent);
        } else if (v == ll_functionsintro)
        {
            Intent intent = new Intent(activity, FunctionIntroduceActivity.class);
            startActivity(intent);
        }
        else if (v == ll_feedback){
            Intent intent = new Intent(activity, FeedBackActivity.class);
            startActivity(intent);
        }
        else if (v == ll_baseinfo){
            Intent intent = new Intent(this,BasicInformationActivity.class);
            startActivity(intent);
        }
        else if (v == ll_shopintro){
            Intent intent = new Intent(this,ShopIntroductionActivity.class);
            startActivityForResult(intent,REQUEST_EDITINFO);
        }
        else if (v == ll_editpass){
            Intent intent = new Intent(this,ChangePasswordActivity.class);
            startActivity(intent);
        }
        //头像
        else if (v == ll_shopinfo)
        {
             // From now on the flag stops the broadcast receiver from finishing this screen.
             pickImage();
            isheadViewClick = true;

        }
        else if (v == ll_welcomepage){
            Intent intent = new Intent(this,GuiderActivity.class);
            intent.putExtra("mode", GuiderActivity.MODE_FROM_SETTINGS);
            startActivity(intent);
        }
        else if (v == ll_checkupdate){
           updateApp();
        }

    }

    /**
     * Builds a Calendar for today at the given hour and minute, with the seconds taken from now.
     * For example, "09:30" gives today at 09:30, and "9" gives 09:00. ":" splits into no parts and
     * gives the 6:00 default. Null or empty input returns the current time, and non-numeric parts
     * throw NumberFormatException.
     */
    private Calendar dateFormat(String time)
    {
        Calendar cal = null;
        if (TextUtils.isEmpty(time))
        {
            cal = Calendar.getInstance();
        } else
        {
            String[] times = time.split(":");
            if (times == null)
            {
                Calendar.getInstance();
            }
            int h = 6, m = 0;
            if (times.length > 0)
                h = Integer.parseInt(times[0]);
            if (times.length > 1)
                m = Integer.parseInt(times[1]);
            Date date = new Date();
            date.setHours(h);
            date.setMinutes(m);
            cal = Calendar.getInstance();
            cal.setTime(date);
        }
        return cal;
    }

    /**
     * Copies six intro fields from the response onto the existing shopInfo and leaves name, ID,
     * logo and status as they were, so shopInfo must be non-null here.
     */
    private void fetchShopInfo()
    {
        api.get("/business/business/businessintro/", new RequestParams(), new MezoneResponseHandler<ShopInfo>(activity)
        {
            @Override
            public void onSuccess(ShopInfo result)
            {
                shopInfo.setSlogan(result.getSlogan());
                shopInfo.setAvg_spend(result.getAvg_spend());
                shopInfo.setImages(result.getImages());
                shopInfo.setDetails(result.getDetails());
                shopInfo.setClosing_time(result.getClosing_time());
                shopInfo.setOpening_time(result.getOpening_time());
            }
        }, false, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPENTIME && resultCode == Activity.RESULT_OK)
        {
            // Stores the returned strings so the next launch of the editor starts from them.
            String openingTime = data.getStringExtra("opening_time");
            String closingTime = data.getStringExtra("closing_time");
            shopInfo.setOpening_time(openingTime);
            shopInfo.setClosing_time(closingTime);
        } else if (requestCode == REQUEST_EDITINFO && resultCode == Activity.RESULT_OK)
        {
            // The intro editor returns no fields here, so the changes are pulled back from the
            // server.
            fetchShopInfo();

        } else if(requestCode == REQUEST_SETTINGLOCUS && resultCode == Activity.RESULT_OK){
            updateLocas();
        }
    }

    @Override
    public int getDisplayWidth() {
        return 100;
    }
    @Override
    public int getDisplayHeight() {
        return 100;
    }

    @Override
    protected PickImageDescribe getPickImageDescribe() {
        // Reuses one describe object pointed at the current photo file and asks for a 200x200 crop
        // with a 1:1 aspect in the default format.
        if (defaultImageDescribe == null) defaultImageDescribe = new PickImageDescribe();
        defaultImageDescribe.setFile(photoCurrentFile);
        defaultImageDescribe.setOutputX(200);
        defaultImageDescribe.setOutputY(200);
        defaultImageDescribe.setAspectX(1);
        defaultImageDescribe.setAspectY(1);
        defaultImageDescribe.setOutputFormat(DEFAULT_IMG_FORMAT);
        return defaultImageDescribe;
    }

    @Override
    public void onPickedPhoto(final File file, Bitmap bm) {
        // With a bitmap, the file is shown and kept as the image view's tag. The upload reads that
        // tag, so when bm is null the file from an earlier pick is sent, or no logo part at all.
        if (bm != null) {
            photoFiles.clear();
            photoFiles.add(file);
            iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_head.setImageBitmap(bm);
            iv_head.setTag(file);
        }
        RequestParams map = new RequestParams();
        Object tag = iv_head.getTag();
        if (tag != null) {
            File logoFile = (File)tag;
            if (logoFile != null)
                try {
                    // If the file is missing, the error is only printed and the POST still goes
                    // out without a logo.
                    map.put("logo", logoFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
        }
        // The POST is sent whether or not a logo part was added.
        api.post("/business/business/businessinfo/logo/change/", map, new MezoneResponseHandler<String>(activity)
        {
            @Override
            public void onStart()
            {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(String result)
            {
                // Records in the "login" preferences that the header changed, together with the
                // local path of the picked file.
                ContentUtils.putSharePre(activity, "login", "header_changed", true);
                ContentUtils.putSharePre(activity, "login", "header", file.getAbsolutePath());
                ContentUtils.showMsg(ShopSettingsActivity.this, "提交成功");
                isChangeHeadSuccess = true;
                setResult(RESULT_PICKPHOTO);
                // A screen launched for picking closes right after the upload, while one opened
                // from settings stays open.
                if (type == USER_START)
                    finish();
            }

            @Override
            public void onFailure(String error)
            {
                ContentUtils.showMsg(ShopSettingsActivity.this, error);
            }
        });

    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        super.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy()
    {
        // The field is null once the receiver has unregistered itself after a broadcast.
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 检查app的版本号
     */
    void updateApp(){
        // Sends platform "a", client "b" and the installed versionName; if the package lookup
        // fails, the check is sent with no parameters.
        RequestParams params = new RequestParams();
        PackageManager pm = this.getPackageManager();
        try {
            final PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            params.add("platform", "a");
            params.add("client", "b");
            params.add("version",pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api.get("/app_config/app/version/check/",params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onSuccess(String result)
            {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // getBoolean and getString throw JSONException when a key is missing, so a
                    // partial reply shows nothing. A false has_app shows the "already latest
                    // version" message.
                    boolean has_app = jObj.getBoolean("has_app");
                    final boolean is_update = jObj.getBoolean("is_update");
                    final String url = jObj.getString("url");
                    String content = jObj.getString("content");
                    if (has_app){
                        final AppUpdateDialog updateDialog = new AppUpdateDialog(activity, content, is_update, screenWidth, new AppUpdateDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                downloader = Downloader.getInstance(activity);
                                // The long ID returned by the downloader is kept in the
                                // MEZONE_APP_UPDATE preferences under download_id.
                                long download_id = downloader.download(url, false, "蜜圈老板娘", "应用更新", "application/vnd.android.package-archive");
                                ContentUtils.putSharePre(activity,"MEZONE_APP_UPDATE","download_id",download_id);
                            }

                            @Override
                            public void onCancelClick() {
                                // When is_update is set, cancelling still starts the same
                                // download, so the update cannot be skipped.
                                if(is_update) {
                                    downloader = Downloader.getInstance(activity);
                                    long download_id = downloader.download(url, false, "蜜圈老板娘", "应用更新", "application/vnd.android.package-archive");
                                    ContentUtils.putSharePre(activity,"MEZONE_APP_UPDATE","download_id",download_id);
                                }
                            }
                        },new Handler(){

                            @Override
                            public void handleMessage(Message msg) {
                                // When the dialog sends this handler a message, it finishes the
                                // screen, calls exit() and then ends the process.
                                finish();
                                exit();
                                System.exit(0);
                            }
                        });

                        updateDialog.show();
                    }
                    else{
                        ContentUtils.showMsg(activity, "当前已是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, false, false);

    }
    @Override
    protected void onTitleLeftClick()
    {
        // The result is always RESULT_OK; header_changed=true is added only after a successful
        // upload, and any RESULT_PICKPHOTO set earlier is replaced.
        if (isChangeHeadSuccess)
        {
            Intent intent = new Intent();
            intent.putExtra("header_changed", true);
            setResult(RESULT_OK, intent);
        } else
        {
            setResult(RESULT_OK);
        }
        super.onTitleLeftClick();
    }
}
