/*
 * Loads the shop's basic profile from the server, shows it for editing and posts the edited fields
 * back. getBasicInfo fills the views and fields when the screen opens, and the category and map
 * pickers feed back through onActivityResult. updateBasicInfo validates the input and sends the
 * update. The isOnEdit flag and one shared TextWatcher let user edits set hasModified, while
 * programmatic fills do not.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Area;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.Category;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_basic_information)
public class BasicInformationActivity extends MeZone3BaseActivity {

    @AbIocView
    LinearLayout llt_category;
    @AbIocView
    LinearLayout llt_map;

    @AbIocView
    TextView tv_mark;

    /**
     * Title strings for this screen; the second one, "保存" (save), labels the right title action
     * handled by onTitleRightClick.
     */
    final static String[] TITLE = {"基本信息", "保存"};
    /**
     * Request codes that onActivityResult uses to tell the two picker results apart, so they must
     * stay distinct.
     */
    static final int REQUEST_CATEGORY = 2000;
    static final int REQUEST_MAP = 2001;

    @AbIocView
    TextView tv_business_area;
    @AbIocView
    TextView tv_business_industry;
    @AbIocView
    TextView tv_business_main;
    @AbIocView
    EditText edt_shop_address;
    @AbIocView
    EditText edt_contact;//手动填写联系人
    @AbIocView
    EditText edt_phone1;
    @AbIocView
    EditText edt_phone2;
    /**
     * While false, the shared TextWatcher ignores text changes; getBasicInfo clears it around its
     * setText calls so that loading data is not counted as a user edit.
     */
    boolean isOnEdit = true;

    @ActivityArg
    String industry_id;
    @ActivityArg
    ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Taken from the server response and sent back unchanged on update; it stays null if the
     * detail request has not succeeded.
     */
    String region;
    @ActivityArg
    private double lng;
    @ActivityArg
    private double lat;
    TextWatcher textChangedListener;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created here because initView attaches this same instance to five views; it must exist
        // before those addTextChangedListener calls.
        textChangedListener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isOnEdit) {
                    hasModified = true;
                }

            }
        };

    }

    @Override
    protected void initView() {
        super.initView();
        llt_map.setOnClickListener(this);
        llt_category.setOnClickListener(this);
        tv_business_main.addTextChangedListener(textChangedListener);
        edt_shop_address.addTextChangedListener(textChangedListener);
        edt_phone1.addTextChangedListener(textChangedListener);
        edt_phone2.addTextChangedListener(textChangedListener);
        edt_contact.addTextChangedListener(textChangedListener);
        // Both phone fields reject keystrokes that could not grow into a valid number;
        // updateBasicInfo still checks the full format on save.
        edt_phone1.setFilters(new InputFilter[]{new CheckNumberUtil()});
        edt_phone2.setFilters(new InputFilter[]{new CheckNumberUtil()});

        // The detail request starts only after the listeners are attached, and isOnEdit keeps its
        // setText calls from flagging edits.
        getBasicInfo();

    }

    /**
     * 只允许输入可能成为手机号或固定电话号码的内容
     */
    class CheckNumberUtil implements InputFilter {


        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would read after this edit: the kept prefix, the inserted
            // source, then the untouched suffix after dend.
            String content = dest.toString().substring(0, dstart)
                    + source
                    + dest.toString()
                    .substring(dend, dest.toString().length());

            // An empty result, such as after deleting everything, is always allowed.
            if (!TextUtils.isEmpty(content)) {
                // Allows prefixes of an 11-digit mobile number; e.g. "13" then "138" pass, but
                // "12" fails because the second digit must be 3 to 8.
                if (content.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$")) {
                    return source;
                } else if (content
                        .matches("^0\\d{0,1}$|^0\\d{2,3}-?$|^0\\d{2,3}-?([1-9]\\d{0,4})?$|^0\\d{2,3}-?[1-9]\\d{5,7}|0\\d{2,3}-?([1-9]\\d{5,7})?$")) {
                    // Allows prefixes of a landline number: leading 0, a 2–3 digit area code, an
                    // optional hyphen, then up to 8 digits not starting with 0; e.g. "0755-1"
                    // passes.
                    return source;
                }
                // Returning an empty string drops the typed characters and leaves the field as it
                // was.
                return "";
            }
            return source;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_category:
                Intent intentCategory = new Intent(this, SelectCategoryActivity.class);
                startActivityForResult(intentCategory, REQUEST_CATEGORY);
                break;
            case R.id.llt_map:
                Intent intentMap = new Intent(this, MapActivity.class);
                startActivityForResult(intentMap, REQUEST_MAP);
                break;
        }
    }

    /**
     * 获取店铺基础信息
     */
    private void getBasicInfo() {
        RequestParams params = new RequestParams();
        api.get("/business/businessinfo/detail/", params, new MezoneResponseHandler<BusinessInfoDetail>(activity) {
            @Override
            public void onSuccess(BusinessInfoDetail result) {
                isOnEdit = false;
                ArrayList<Area> areas = result.getAreas();
                if (!TextUtils.isEmpty(result.getCoordinate_x())) {
                    // coordinate_x is read as latitude and coordinate_y as longitude;
                    // updateBasicInfo sends them back under the same keys.
                    lat = Double.parseDouble(result.getCoordinate_x());
                }
                if (!TextUtils.isEmpty(result.getCoordinate_y())) {
                    lng = Double.parseDouble(result.getCoordinate_y());
                }

                // A zero in either coordinate counts as not marked on the map ("未标注"); otherwise
                // the label reads "已标注" in blue.
                if (lat == 0 || lng == 0) {
                    tv_mark.setText("未标注");
                    tv_mark.setTextColor(Color.parseColor("#b0b0b0"));

                } else {
                    tv_mark.setText("已标注");
                    tv_mark.setTextColor(Color.parseColor("#6BB4FF"));
                }
                String areaTmp = "";
                for (Area area : areas) {
                    // Joins names with two spaces, leaving a trailing separator; e.g. areas A and
                    // B give "A  B  ".
                    areaTmp += area.getName() + "  ";
                }
                tv_business_area.setText(areaTmp);
                tv_business_industry.setText(result.getIndustry().getName());
                industry_id = result.getIndustry().getId();
                String categoryTmp = "";
                ArrayList<Category> categories = result.getCategories();
                // Appends to categoryList, which updateBasicInfo later requires to be non-empty
                // and sends as ids.
                categoryList.addAll(categories);
                for (Category category : categories) {
                    categoryTmp += category.getName() + "  ";
                }
                tv_business_main.setText(categoryTmp);
                edt_shop_address.setText(result.getAddress());
                edt_phone1.setText(result.getPhone());
                edt_phone2.setText(result.getPhone2());
                edt_contact.setText(result.getContact());
                region = result.getRegion();
                isOnEdit = true;
            }
        }, false, false);
    }


    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();

        updateBasicInfo();
    }

    /**
     * 修改店铺基础信息
     */
    private void updateBasicInfo() {
        // Checks run in screen order and stop at the first failure, each showing its own message.
        if (categoryList == null || categoryList.size() == 0) {
            ContentUtils.showMsg(activity, "请选择主营类别");
            return;
        }
        String address = edt_shop_address.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ContentUtils.showMsg(activity, "请输入店铺地址");
            return;
        }
        String contact = edt_contact.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ContentUtils.showMsg(activity, "请输入联系人");
            return;
        }
        String phone1 = edt_phone1.getText().toString();
        if (TextUtils.isEmpty(phone1)) {
            ContentUtils.showMsg(activity, "请输入联系电话（1）");
            return;
        } else if (!phone1.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$") && !phone1.matches("^1[34578]\\d{9}$")) {
            ContentUtils.showMsg(activity, "请输入正确的电话号码");
            return;
        }
        String phone2 = edt_phone2.getText().toString();
        // The second phone is optional: empty passes, but any other value must match the same two
        // formats.
        if (!TextUtils.isEmpty(phone2)) {
            if (!phone2.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$") && !phone2.matches("^1[34578]\\d{9}$")) {
                ContentUtils.showMsg(activity, "请输入正确的联系电话（2）或不输入此项");
                return;
            }
        }
        String categories = "";
        boolean flag = true;
        // Builds a comma-separated id list with no leading comma; flag marks the first element,
        // e.g. ids 3 and 7 give "3,7".
        for (Category category : categoryList) {
            if (flag) {
                categories += category.getId();
                flag = false;
            } else {
                categories += "," + category.getId();
            }
        }

        RequestParams params = new RequestParams();
        params.put("categories", categories);
        params.put("coordinate_x", lat);
        params.put("coordinate_y", lng);
        params.put("address", address);
        params.put("phone", phone1);
        params.put("phone2", phone2);
        params.put("contact", contact);
        params.put("region", region);
        api.post("/business/businessinfo/update/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();

            }

            @Override
            public void onSuccess(String result) {
                ContentUtils.showMsg(activity, "保存基本信息成功");
                // Closes the screen only after the server confirms the save; a failure leaves the
                // user here with their edits.
                finish();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }
        }, false, false);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds the category text from categoryList, not from the returned Intent, so the list
        // must already hold the new selection.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CATEGORY) {
            String categoryTmp = "";
            for (Category category : categoryList) {
                categoryTmp += category.getName() + "  ";
            }
            tv_business_main.setText(categoryTmp);
            System.out.println("categoryList" + categoryList.size());
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_MAP) {
            // Uses the lat/lng fields rather than the Intent data, then marks the form modified
            // whatever the coordinates are.
            if (lat == 0 || lng == 0) {
                tv_mark.setText("未标注");
                tv_mark.setTextColor(Color.parseColor("#b0b0b0"));

            } else {
                tv_mark.setText("已标注");
                tv_mark.setTextColor(Color.parseColor("#6BB4FF"));
            }
            hasModified = true;

        }
    }

}
