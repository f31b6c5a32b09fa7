/*
 * Shows a feedback page fetched from the server in a WebView, and lets the page's script send
 * feedback back through a Java object registered as "mezone". initView sets up the WebView,
 * registers that object, and fetches the page HTML, which is then loaded with no base URL. When
 * the page calls uploadFeedBack, the title and content are posted. The result goes back to the
 * page by calling its result(true) or result(false) function on the UI thread, and on success the
 * page is fetched again.
 */
package com.peltetec.mezone.b.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pm.librarypm.annotations.EActivity;

import org.apache.http.Header;

@EActivity(R.layout.act_feedback)
public class FeedBackActivity extends MeZone3BaseActivity {
    static final String[] TITLE = new String[]{"意见反馈"};
    @AbIocView WebView wv_webview;
    @Override
    protected void initView() {
        super.initView();
        initWebView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    void initWebView() {
        WebSettings ws = wv_webview.getSettings();
        // JavaScript must be on for the page to reach the "mezone" object and for the result calls
        // below.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        // Page script reaches uploadFeedBack through the global name "mezone".
        wv_webview.addJavascriptInterface(new FeedbackScriptInterface(this), "mezone");
        fetchFeedback();
    }
    void fetchFeedback() {
        RequestParams params = new RequestParams();
        // A plain text handler, so the raw HTML arrives as a string and is loaded straight into
        // the WebView.
        api.get("/service/feedback/", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                wv_webview.loadDataWithBaseURL(null, responseString, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Shows the status code, headers, body and exception message together in one
                // message.
                ContentUtils.showMsg(activity, statusCode+" "+headers+"  "+responseString+"   "+throwable.getMessage());
            }
        });
    }
    /**
     * An inner class, so its calls use the activity's api, activity field and wv_webview.
     */
    class FeedbackScriptInterface {
        Context context;
        public FeedbackScriptInterface(Context context) {
            this.context = context;
        }
        /**
         * Only methods with this annotation can be called from page script; WebView runs those
         * calls on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public void uploadFeedBack(String title, String content) {
            RequestParams params = new RequestParams();
            params.put("title", title);
            params.put("content", content);
            api.post("/service/feedback/", params, new MezoneResponseHandler<String>(activity) {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(String result) {
                    // WebView methods must run on the UI thread, so the script call is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wv_webview.loadUrl("javascript:result(true);");
                        }
                    });
                    ContentUtils.showMsg(FeedBackActivity.this.activity, "意见反馈提交成功");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reloading the page replaces the submitted form with fresh server
                            // content.
                            fetchFeedback();
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    // Keeps the base handler's own failure handling before telling the page the
                    // post failed.
                    super.onFailure(error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wv_webview.loadUrl("javascript:result(false);");
                        }
                    });
                    ContentUtils.showMsg(FeedBackActivity.this.activity, "意见反馈提交失败");
                }
            }, false, false);
        }
    }
}
