/*
 * Builds and submits a shop alliance promotion form with five offer rows, an end date and a
 * description. Each row is a radio button with a condition field and a content field, except row
 * 3, which uses a voucher picker for its content. initData sets a default end date 90 days ahead
 * and loads the voucher list. initView attaches the input filter and listeners, then fills the
 * form when setData supplied an existing promotion. Any edit sets hasModified and rebuilds the
 * title from the checked row, and the confirm button runs postShopUnion, which validates the rows
 * in a fixed order into one RequestParams and posts it to the add or update URL chosen by mode.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ListCoupon;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.bean.PromotionRule;
import com.peltetec.mezone.b.bean.ShopPromotion;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.DateSelectFragment;
import com.peltetec.mezone.b.view.VoucherDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * 添加店铺联营优惠
 */
@EActivity(R.layout.fm_shopunion_addpromotion)
public class ShopUnionAddPromotionFragment extends Mezone3BaseFragment {

    /**
     * These choose the URL postShopUnion posts to. setData and a successful add both switch mode
     * to MODE_EDIT, which also needs shopPromotion for its id.
     */
    static final int MODE_ADD = 1001;
    static final int MODE_EDIT = 1002;

    int mode = MODE_ADD;

    protected int DEFAULT_IMG_ASPECT_X = 3;
    protected int DEFAULT_IMG_ASPECT_Y = 2;

    /**
     * Gate for hasModified. fillValues clears it while it writes saved values into the views, so
     * listeners fired by those programmatic writes do not count as user changes, then sets it
     * back.
     */
    boolean isOnEdit = true;

    /**
     * Rows 1 to 5 each have a condition field (edt_unionN1). Every row except row 3 also has a
     * second field (edt_unionN2) for the offer content.
     */
    @AbIocView
    EditText edt_union11, edt_union12, edt_union21, edt_union22, edt_union31, edt_union41, edt_union42, edt_union51,
            edt_union52,
            edt_union_detail;

    @AbIocView(click = "onClick")
    TextView tv_union_title, tv_mark, tv_union_voucher, tv_end_date;
    /**
     * These are the five row choices. checkListener unchecks the others, so at most one stays
     * checked.
     */
    @AbIocView
    RadioButton rb_union11, rb_union21, rb_union31, rb_union41, rb_union51;
    @AbIocView(click = "onClick")
    ImageView img_ok;

    /**
     * Holds the voucher list from fetchCouponList. It stays null until a cached or network answer
     * arrives, and the voucher label refuses to open its dialog while it is null or empty.
     */
    ListCoupon lCoupon;
    CompoundButton.OnCheckedChangeListener checkListener;
    InputFilter[] zhekouFilter;
    TextWatcher textChangeListener;

    DateSelectFragment dateEndFragment;
    /**
     * dateStart holds the current time. dateEnd holds the default expiry, is handed to the date
     * dialog as its starting value, and fillValues overwrites its fields from a saved promotion.
     */
    Calendar dateEnd, dateStart;

    View.OnFocusChangeListener focusChangeListener;

    /**
     * This is the promotion being edited. Its id is sent on update, and after a successful add it
     * is replaced by the deal parsed from the server answer.
     */
    ShopPromotion shopPromotion;

    /**
     * fillValues, run from initView, calls dateEnd.set, and dateEnd is created only by
     * initCalendars here. When editing, this method therefore has to run before initView reaches
     * fillValues.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // 初始化时间日期控制器
        initCalendars();
        fetchCouponList();
    }

    /**
     * Sets the default expiry to exactly 90 days from now and shows it as year-month-day. The 90L
     * keeps the product of 7,776,000,000 milliseconds in long range, where int arithmetic would
     * overflow. Calendar.MONTH counts from zero, hence the +1, and no part is zero-padded, so
     * month 3 shows as 3.
     */
    void initCalendars() {
        Date d = new Date();
        dateStart = Calendar.getInstance();
        dateStart.setTime(d);
        dateEnd = Calendar.getInstance();
        long day = 90L * 24 * 3600 * 1000;
        d = new Date(d.getTime() + day);
        dateEnd.setTime(d);
        String str = new StringBuilder().append(dateEnd.get(Calendar.YEAR)).append("-").append(dateEnd.get(Calendar.MONTH) + 1).append("-")
                .append(dateEnd.get(Calendar.DATE)).toString();
        tv_end_date.setText(str);

    }
    /**
     * 加载代金券优惠列表
     */
    void fetchCouponList() {
        RequestParams map = new RequestParams();
        // Only the first page is requested, so lCoupon holds just the vouchers that page returns.
        map.put("page", 1);
        map.put("type", "V");// V：代金券
        api.get("/coupon/coupon/", map, new MezoneResponseHandler<ListCoupon>(act) {

            // The cached answer and the network answer both replace lCoupon, so a network result
            // that arrives later overrides the cached list.
            @Override
            public boolean onCacheSuccess(ListCoupon result) {
                lCoupon = result;
                return true;
            }

            @Override
            public void onSuccess(ListCoupon result) {
                lCoupon = result;
            }

        });
    }

    @Override
    protected void initView() {
        super.initView();
        // Html.fromHtml turns the font tags into colored spans, giving grey explanation text with
        // the resulting offer highlighted in green.
        String mark = "<font color=#bebebe>备注：满0元打8折表示</font> <font color=#91ce4c>全场8折优惠</font><font color=#bebebe>，满0元减10元表示</font><font color=#91ce4c>下单立减10元</font><font color=#bebebe>，满0元返10元代金券表示</font><font color=#91ce4c>下单立返10元代金券</font><font color=#bebebe>，满(加)0元送精美小礼品表示</font><font color=#91ce4c>买就送精美小礼品</font>";
        tv_mark.setText(Html.fromHtml(mark));

        // 折扣输入框的过滤
        zhekouFilter = new InputFilter[]{new InputFilter() {

            // Checks the text as it would read after this edit: the part of dest before dstart,
            // then the new source, then the part of dest after dend. Accepted are a digit 1-9, or
            // 0, optionally followed by a dot and at most one decimal. So 8, 8. and 8.5 pass, but
            // 10 and 8.55 do not. Returning an empty string drops the insertion, and returning
            // source keeps it.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                String content = new StringBuilder().append(dest.toString().substring(0, dstart)).append(source)
                        .append(dest.toString().substring(dend, dest.toString().length())).toString();
                // An empty result, such as after clearing the field, is always let through.
                if (!TextUtils.isEmpty(content)) {
                    String reg = "^[1-9]$|^[1-9]([\\.]\\d{0,1})$|^[0]([\\.]\\d{0,1})?$";
                    if (!content.matches(reg)) {
                        source = "";
                    }
                }
                return source;
            }
        }};
        // Only the discount value field of row 1 gets this filter. The other fields are not
        // filtered here.
        edt_union12.setFilters(zhekouFilter);

        addListener();

        // 时间日期
        dateEndFragment = new DateSelectFragment("有效日期") {

            // Shows the chosen date text. It counts as a user change unless fillValues is running.
            @Override
            public void onSelected(String date) {
                tv_end_date.setText(date);
                if (isOnEdit) {
                    hasModified = true;
                }
            }
        };

        // 赋值
        fillValues();
    }

    /**
     * This is the click target for the views bound with click = onClick. The voucher label opens a
     * picker, the end date opens the date dialog, and img_ok submits.
     */
    public void onClick(View v) {
        if (v == tv_union_voucher) {
            if (lCoupon != null && lCoupon.getItems() != null && lCoupon.getItems().size() != 0) {
                // A picked voucher is stored whole as the label's tag. putCouponContent later
                // reads its id from that tag, and the title is rebuilt with the voucher name.
                VoucherDialog voucherDialog = new VoucherDialog(act, lCoupon.getItems()) {

                    @Override
                    public void onItemCouponClick(int p, PreferenceCoupon c) {
                        tv_union_voucher.setText(c.getName());
                        tv_union_voucher.setTag(c);
                        notifyTitleChange();
                    }
                };
                voucherDialog.show();
            } else {
                ContentUtils.showMsg(act, "没有查询到有效的代金券");
            }
        } else if (v == tv_end_date) {
            // Removes any earlier dialog still registered under the dateend tag before showing a
            // new one, so the tag never refers to two fragments at once.
            Fragment prev = fm.findFragmentByTag("dateend");
            if (prev != null) {
                fm.beginTransaction().remove(prev).commit();
            }
            dateEndFragment.show(dateEnd, fm, "dateend");

        } else if (v == img_ok) {
            postShopUnion();
        }
    }

    /**
     * Sets type_c from the checked row: rows 1 to 4 send F and row 5 sends A. Like the other put
     * methods, it returns null on success, or a message to show when no row is checked.
     */
    String putTypeC(RequestParams map) {
        if (rb_union11.isChecked() || rb_union21.isChecked() || rb_union31.isChecked() || rb_union41.isChecked()) {
            map.put("type_c", "F");
        } else if (rb_union51.isChecked()) {
            map.put("type_c", "A");
        } else {
            return "请选择一项优惠方式";
        }
        return null;
    }

    /**
     * Reads the condition from the first field of the checked row and sends it as an int. For
     * example, 100 in edt_union21 puts condition=100. A non-numeric value, or one beyond int
     * range, makes parseInt throw, and the catch returns the exception's message as the error the
     * user sees.
     */
    String putCouponCondition(RequestParams map) {
        EditText et = null;
        int price;
        try {
            if (rb_union11.isChecked()) {
                et = edt_union11;
            } else if (rb_union21.isChecked()) {
                et = edt_union21;
            } else if (rb_union31.isChecked()) {
                et = edt_union31;
            } else if (rb_union41.isChecked()) {
                et = edt_union41;
            } else if (rb_union51.isChecked()) {
                et = edt_union51;
            }

            // 金额
            if (et == null) {
                return "请选择一项优惠方式";
            } else {
                String str_price = et.getText().toString();
                if (TextUtils.isEmpty(str_price)) {
                    return "请输入优惠条件";
                } else {
                    // Focusing the field fires focusChangeListener, which sets this same row's
                    // button. Because that button is already checked, nothing else changes.
                    et.requestFocus();
                    price = Integer.parseInt(str_price);
                }
            }
        } catch (Exception e) {
            return e.getMessage();
        }
        map.put("condition", price);
        return null;
    }

    /**
     * Sets type_p by row: row 1 D, row 2 M, row 3 R, and rows 4 and 5 both G. Rows 4 and 5
     * therefore differ only by the type_c put earlier, and fillValues reads the same pairs back.
     */
    String putTypeP(RequestParams map) {
        // 优惠方式：D折扣
        if (rb_union11.isChecked()) {
            map.put("type_p", "D");
        } else if (rb_union21.isChecked()) {
            map.put("type_p", "M");
        } else if (rb_union31.isChecked()) {
            map.put("type_p", "R");
        } else if (rb_union41.isChecked()) {
            map.put("type_p", "G");
        } else if (rb_union51.isChecked()) {
            map.put("type_p", "G");
        } else {
            return "请选择一项优惠方式";
        }
        return null;
    }

    /**
     * The voucher row sends the chosen voucher's id as coupon. Every other row sends its second
     * field, trimmed, as preferential, so input of only whitespace counts as empty.
     */
    String putCouponContent(RequestParams map) {
        EditText et = null;
        String content = null;
        if (rb_union11.isChecked()) {
            // 折扣
            et = edt_union12;
        } else if (rb_union21.isChecked()) {
            // 减免金额
            et = edt_union22;
        } else if (rb_union31.isChecked()) {
            // 返代金券
            if (tv_union_voucher.getTag() == null) {
                return "请选择一张代金券";
            }
            PreferenceCoupon c = (PreferenceCoupon) tv_union_voucher.getTag();
            content = c.getId();
        } else if (rb_union41.isChecked()) {
            // 送精美小礼品
            et = edt_union42;
        } else if (rb_union51.isChecked()) {
            et = edt_union52;
        } else {
            return "请选择一项优惠方式";
        }

        // 优惠内容
        if (et == null) {
            // Only the voucher row reaches this branch, because it leaves et null. A null or empty
            // id is rejected.
            if (TextUtils.isEmpty(content)) {
                return "请选择一张代金券";
            }
            map.put("coupon", content);
        } else {
            content = et.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                et.requestFocus();
                return "请输入优惠内容";
            } else {
                map.put("preferential", content);
            }
        }
        return null;
    }

    /**
     * With no change recorded, add mode asks the user to fill the form, and edit mode shows
     * success without sending anything. Otherwise the parameters are gathered in the order
     * valid_to, type_c, condition, type_p, content, description. The first step that fails shows
     * its message and returns, so nothing is posted.
     */
    private void postShopUnion() {
        if (!hasModified) {
            if (mode == MODE_ADD) {
                ContentUtils.showMsg(act, "请填写店铺联营优惠信息");
            } else if (mode == MODE_EDIT) {
                ContentUtils.showMsg(act, "保存成功");
            }
        } else {
            RequestParams map = new RequestParams();
            // The end date is sent exactly as the label currently shows it.
            String valid_to = tv_end_date.getText().toString();
            map.put("valid_to", valid_to);

            String message = putTypeC(map);
            if (message != null) {
                ContentUtils.showMsg(act, message);
                return;
            }
            message = putCouponCondition(map);
            if (message != null) {
                ContentUtils.showMsg(act, message);
                return;
            }

            message = putTypeP(map);
            if (message != null) {
                ContentUtils.showMsg(act, message);
                return;
            }

            message = putCouponContent(map);
            if (message != null) {
                ContentUtils.showMsg(act, message);
                return;
            }

            // 优惠描述
            String description = edt_union_detail.getText().toString();
            if (TextUtils.isEmpty(description)) {
                ContentUtils.showMsg(act, "请输入促销活动详情");
                return;
            }
            map.put("description", description);

            // If mode holds neither constant, url stays null and no request is made.
            String url = null;
            if (mode == MODE_ADD) {
                url = "/alliance/deal/add/";
            } else if (mode == MODE_EDIT) {
                url = "/alliance/deal/update/";
                // Edit mode needs shopPromotion to be set, either by setData or by an earlier
                // successful add.
                map.put("id", shopPromotion.getId());
            }

            if (url != null) {
                api.post(url, map, new MezoneResponseHandler<String>(act) {

                    @Override
                    public void onSuccess(String result) {
                        if (mode == MODE_ADD) {
                            ContentUtils.showMsg(act, "添加店铺优惠成功！");
                            // After a successful add, later saves in this fragment go through the
                            // update branch, with the id of the deal the answer holds.
                            mode = MODE_EDIT;
                            shopPromotion = new Gson().fromJson(result, ShopPromotion.class);
                        } else if (mode == MODE_EDIT) {
                            ContentUtils.showMsg(act, "编辑店铺优惠成功！");
                        }
                    }
                }, false, false);
            }
        }

    }

    /**
     * Attaches listeners that write hasModified and the title. initView calls this before
     * fillValues, so the saved values written there already pass through these listeners.
     */
    private void addListener() {
        edt_union_detail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 让父容器不拦截详情输入框的滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and scrolling inside it keep working.
                return false;
            }
        });

        // 优惠方式：单选控制
        checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that became checked acts. The unchecks it triggers on the other
                // buttons come back here with isChecked false and are ignored, which keeps the
                // calls from looping.
                if (isChecked) {
                    if (isOnEdit) {
                        hasModified = true;
                    }
                    if (buttonView == rb_union11) {
                        rb_union21.setChecked(false);
                        rb_union31.setChecked(false);
                        rb_union41.setChecked(false);
                        rb_union51.setChecked(false);

                        // Moving focus to the row's first field fires focusChangeListener. It sets
                        // this same button again, which is already checked and so changes nothing.
                        edt_union11.requestFocus();
                        notifyTitleChange();
                    } else if (buttonView == rb_union21) {
                        rb_union11.setChecked(false);
                        rb_union31.setChecked(false);
                        rb_union41.setChecked(false);
                        rb_union51.setChecked(false);

                        edt_union21.requestFocus();
                        notifyTitleChange();
                    } else if (buttonView == rb_union31) {
                        rb_union11.setChecked(false);
                        rb_union21.setChecked(false);
                        rb_union41.setChecked(false);
                        rb_union51.setChecked(false);

                        edt_union31.requestFocus();
                        notifyTitleChange();
                    } else if (buttonView == rb_union41) {
                        rb_union11.setChecked(false);
                        rb_union31.setChecked(false);
                        rb_union21.setChecked(false);
                        rb_union51.setChecked(false);
                        edt_union41.requestFocus();
                        notifyTitleChange();
                    } else if (buttonView == rb_union51) {
                        rb_union11.setChecked(false);
                        rb_union31.setChecked(false);
                        rb_union41.setChecked(false);
                        rb_union21.setChecked(false);
                        edt_union51.requestFocus();
                        notifyTitleChange();
                    }
                }
            }
        };
        rb_union11.setOnCheckedChangeListener(checkListener);
        rb_union21.setOnCheckedChangeListener(checkListener);
        rb_union31.setOnCheckedChangeListener(checkListener);
        rb_union41.setOnCheckedChangeListener(checkListener);
        rb_union51.setOnCheckedChangeListener(checkListener);

        // 优惠输入框监听 ：通知标题修改
        textChangeListener = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each text change in any field, the description included, marks the form as modified
            // (outside fillValues) and rebuilds the title.
            public void afterTextChanged(Editable s) {
                if (isOnEdit) {
                    hasModified = true;
                }
                notifyTitleChange();
            }
        };
        edt_union11.addTextChangedListener(textChangeListener);
        edt_union12.addTextChangedListener(textChangeListener);
        edt_union21.addTextChangedListener(textChangeListener);
        edt_union22.addTextChangedListener(textChangeListener);
        edt_union31.addTextChangedListener(textChangeListener);
        edt_union41.addTextChangedListener(textChangeListener);
        edt_union42.addTextChangedListener(textChangeListener);
        edt_union51.addTextChangedListener(textChangeListener);
        edt_union52.addTextChangedListener(textChangeListener);

        edt_union_detail.addTextChangedListener(textChangeListener);

        // 如果输入框获得焦点，切换到相应的优惠方式
        focusChangeListener = new View.OnFocusChangeListener() {

            // Focusing a field selects its row. If that row was not yet checked, checkListener
            // then moves focus to the row's first field. For example, tapping edt_union12 while
            // another row is chosen puts the cursor in edt_union11.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v == edt_union11 || v == edt_union12) {
                        rb_union11.setChecked(true);
                    } else if (v == edt_union21 || v == edt_union22) {
                        rb_union21.setChecked(true);
                    } else if (v == edt_union31) {
                        rb_union31.setChecked(true);
                    } else if (v == edt_union41 || v == edt_union42) {
                        rb_union41.setChecked(true);
                    } else if (v == edt_union51 || v == edt_union52) {
                        rb_union51.setChecked(true);
                    }
                }
            }
        };
        edt_union11.setOnFocusChangeListener(focusChangeListener);
        edt_union12.setOnFocusChangeListener(focusChangeListener);
        edt_union21.setOnFocusChangeListener(focusChangeListener);
        edt_union22.setOnFocusChangeListener(focusChangeListener);
        edt_union31.setOnFocusChangeListener(focusChangeListener);
        edt_union41.setOnFocusChangeListener(focusChangeListener);
        edt_union42.setOnFocusChangeListener(focusChangeListener);
        edt_union51.setOnFocusChangeListener(focusChangeListener);
        edt_union52.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Builds the title from the checked row as 满, the amount, 元, and a part specific to the row,
     * with each empty field shown as four spaces. For example, row 1 with 100 and an empty
     * discount gives 满100元打    折. With no row checked, title stays empty and the existing title
     * text is kept.
     */
    void notifyTitleChange() {
        String title = "";
        if (rb_union11.isChecked()) {
            String s1 = edt_union11.getText().toString();
            String s2 = edt_union12.getText().toString();
            title = new StringBuilder().append("满").append(getSpaceString(s1)).append("元打").append(getSpaceString(s2))
                    .append("折").toString();

        } else if (rb_union21.isChecked()) {
            String s1 = edt_union21.getText().toString();
            String s2 = edt_union22.getText().toString();
            title = new StringBuilder().append("满").append(getSpaceString(s1)).append("元减").append(getSpaceString(s2))
                    .append("元").toString();

        } else if (rb_union31.isChecked()) {
            String s1 = edt_union31.getText().toString();
            // Row 3 uses the voucher label's text, which holds the name of the chosen voucher.
            String s2 = tv_union_voucher.getText().toString();
            title = new StringBuilder().append("满").append(getSpaceString(s1)).append("元返").append(getSpaceString(s2))
                    .toString();

        } else if (rb_union41.isChecked()) {
            String s1 = edt_union41.getText().toString();
            String s2 = edt_union42.getText().toString();
            title = new StringBuilder().append("满").append(getSpaceString(s1)).append("元送").append(getSpaceString(s2))
                    .toString();

        } else if (rb_union51.isChecked()) {
            String s1 = edt_union51.getText().toString();
            String s2 = edt_union52.getText().toString();
            title = new StringBuilder().append("满").append(getSpaceString(s1)).append("元送").append(getSpaceString(s2))
                    .toString();
        }
        if (!TextUtils.isEmpty(title)) {
            tv_union_title.setText(title);
        }
    }

    /**
     * The four spaces keep a visible gap in the title for a field not yet filled.
     */
    String getSpaceString(String s) {
        return TextUtils.isEmpty(s) ? "    " : s;
    }


    public ImageView getPhotoImageView() {
        return null;
    }

    /**
     * Casts the host activity, so this works only when act is a BasePickPhotoActivity and
     * otherwise throws ClassCastException.
     */
    public void pickImage() {
        BasePickPhotoActivity pickAct = (BasePickPhotoActivity) act;
        pickAct.pickImage();
    }

    /**
     * Must be called before initView so that fillValues finds the promotion. It also switches
     * submission to the update URL.
     */
    public void setData(ShopPromotion s) {
        mode = MODE_EDIT;
        shopPromotion = s;
    }

    /**
     * Copies a saved promotion into the form with isOnEdit false, so these writes fire the
     * listeners (which rebuild the title) without setting hasModified. With no promotion set, the
     * defaults from initCalendars remain.
     */
    private void fillValues() {
        if (shopPromotion != null) {
            isOnEdit = false;

            tv_union_title.setText(shopPromotion.getName());
            String validTo = shopPromotion.getValid_to();
            tv_end_date.setText(validTo);

            // The parts are read as year, month and day, and the month is stored minus one because
            // Calendar.MONTH counts from zero. A missing part leaves that field of the 90-day
            // default unchanged, and a non-numeric part throws NumberFormatException.
            String[] dates = validTo.split("-");
            if (dates != null) {
                if (dates.length > 0) {
                    int y = Integer.parseInt(dates[0]);
                    dateEnd.set(Calendar.YEAR, y);
                }
                if (dates.length > 1) {
                    int m = Integer.parseInt(dates[1]);
                    dateEnd.set(Calendar.MONTH, m - 1);
                }
                if (dates.length > 2) {
                    int d = Integer.parseInt(dates[2]);
                    dateEnd.set(Calendar.DATE, d);
                }
            }

            PromotionRule rule = shopPromotion.getRule();
            String type_c = rule.getType_c();
            String type_p = rule.getType_p();
            // The pair of type_c and type_p picks the row, mirroring putTypeC and putTypeP: F+D is
            // row 1, F+M row 2, F+R row 3, F+G row 4 and A+G row 5. Any other pair leaves every
            // row unchecked.
            if (type_c.equals("F")) {
                if (type_p.equals("D")) {
                    // 折扣
                    edt_union11.setText(rule.getCondition() + "");
                    edt_union12.setText(rule.getPreferential());
                    // Checking the row after filling its fields means the title rebuilt by
                    // checkListener already shows both values.
                    rb_union11.setChecked(true);

                } else if (type_p.equals("M")) {
                    // 减免金额
                    edt_union21.setText(rule.getCondition() + "");
                    edt_union22.setText(rule.getPreferential());
                    rb_union21.setChecked(true);

                } else if (type_p.equals("R")) {
                    // 返代金券
                    edt_union31.setText(rule.getCondition() + "");
                    tv_union_voucher.setText(rule.getCoupon().getName());
                    // The coupon goes into the tag so that saving without picking a voucher again
                    // still sends its id through putCouponContent.
                    tv_union_voucher.setTag(rule.getCoupon());
                    rb_union31.setChecked(true);

                } else if (type_p.equals("G")) {
                    // 送精美小礼品
                    edt_union41.setText(rule.getCondition() + "");
                    edt_union42.setText(rule.getPreferential());
                    rb_union41.setChecked(true);
                }

            } else if (type_c.equals("A")) {
                if (type_p.equals("G")) {
                    // 满(加)金额送礼品
                    edt_union51.setText(rule.getCondition() + "");
                    edt_union52.setText(rule.getPreferential());
                    rb_union51.setChecked(true);
                }
            }
            edt_union_detail.setText(shopPromotion.getDescription());

            // Turns change tracking back on, so later edits by the user set hasModified.
            isOnEdit = true;
        }
    }

    /**
     * Lets the caller set or clear the change flag that decides whether postShopUnion sends
     * anything.
     */
    public void setModified(boolean hasModified) {
        this.hasModified = hasModified;
    }
}
