/*
 * Shows a registration form with name, phone and email fields, prefills it from a detail request
 * for the item whose id comes in the launching intent, and submits it from the title bar's right
 * action. initData reads the id before initView attaches the phone filter and sends the prefill
 * request, so the id is set when that request is built. Submitting checks the fields, stores name
 * and email in shared preferences, posts the form with the id as "news", and closes the screen on
 * success.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_enroll)
public class EnrollActivity extends MeZone3BaseActivity {
    static final String[] TITLE = new String[]{"报名表", "提交"};
    @AbIocView EditText edt_name, edt_phone, edt_email;
    String id;
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // getStringExtra gives null when the launching intent carries no "id" extra.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        //限制电话号码输入
        edt_phone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                //输入后的内容须为手机号码或固定电话号码的有效前缀，否则拒绝本次输入
                String input = dest.toString().substring(0, dstart) + source + dest.toString()
                        .substring(dend, dest.toString().length());
                // Empty text, such as after deleting every character, is always accepted.
                if (!TextUtils.isEmpty(input)) {
                    // Mobile prefixes: "1", then a second digit 3 to 8, then up to nine more
                    // digits; for example "13" passes but "12" falls through to the landline
                    // check.
                    if (!input.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$")) {
                        // Landline prefixes: a leading 0, a two or three digit area code, an
                        // optional hyphen, then a local part starting 1 to 9 with up to eight
                        // digits, for example "010-12345678".
                        if (!input.matches("^0\\d{0,1}$|^0\\d{2,3}-?$|^0\\d{2,3}-?([1-9]\\d{0,4})?$|^0\\d{2,3}-?[1-9]\\d{5,7}|0\\d{2,3}-?([1-9]\\d{5,7})?$")) {
                            // Returning an empty string drops the inserted text, so the field
                            // keeps its previous content.
                            return "";
                        }
                    }
                }
                return source;
            }
        }});
        // The filter is already attached, so setText in getEnrollInfo runs through it too; a
        // prefilled phone that matches neither prefix pattern ends up empty.
        getEnrollInfo();
    }

    /**
     * Local part of letters, digits, underscore, hyphen or dot; domain is either a bracketed
     * dotted number form or dotted labels, ending in 2 to 4 letters or 1 to 3 digits.
     */
    String REGX_EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    String defaultName, defaultPhone, defaultEmail;

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        //提交报名
        enroll();
    }

    void getEnrollInfo() {
        RequestParams params = new RequestParams();
        params.add("id", id);
        api.get("/adviser/register/detail/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // getString throws if any of the three keys is missing, and all three are read
                    // before any setText, so a missing key leaves every field unchanged.
                    String phone = jobj.getString("phone");
                    String name = jobj.getString("name");
                    String email = jobj.getString("email");
                    edt_name.setText(name);
                    edt_phone.setText(phone);
                    edt_email.setText(email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, false);
    }

    void enroll() {
        String name = edt_name.getText().toString();
        String phone = edt_phone.getText().toString();
        String email = edt_email.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ContentUtils.showMsg(activity, "请输入姓名");
            return;
        } else {
            // The name is saved even when a later check fails and nothing is sent.
            ContentUtils.putSharePre(activity, "enroll_info", "name", name);
        }
        if (TextUtils.isEmpty(phone)) {
            ContentUtils.showMsg(activity, "请输入电话号码");
            return;
        } else {
            //验证电话号码是否符合要求
            if (!phone.matches("^1[34578]\\d{9}$") && !phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$")) {
                ContentUtils.showMsg(activity, "请输入有效的电话号码");
                return;
            }
        }
        // Email is optional; only a non-empty value is checked against REGX_EMAIL.
        if (!TextUtils.isEmpty(email)) {
            if (!email.matches(REGX_EMAIL)) {
                ContentUtils.showMsg(activity, "请输入有效的邮箱");
                return;
            }
        }
        // Stored even when empty, which overwrites a previously saved address.
        ContentUtils.putSharePre(activity, "enroll_info", "email", email);
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("phone", phone);
        params.put("email", email);
        // The item id read in initData is sent under the key "news".
        params.put("news", id);
        api.post("/adviser/register/add/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(String result) {
                ContentUtils.showMsg(EnrollActivity.this.activity, "报名成功");
                EnrollActivity.this.finish();
            }
        }, false, false);
    }
}
