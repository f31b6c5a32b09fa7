/*
 * Shows an HTML string in a WebView inside a dialog with one confirm button. show(String) loads
 * the markup and then displays the dialog.
 */
package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.peltetec.mezone.b.R;

/**
 * 显示html文本
 * 
 *
 */
public class HtmlDialog extends Dialog {
	String data;
	WebView wv_html;
	public HtmlDialog(Context context) {
		super(context, R.style.DialogStyle_1);
		initView(context);
	}


	/**
	 * 初始化view
	 * @param context  上下文
	 */
	void initView(Context context) {
		View view = View.inflate(context, R.layout.dialog_html, null);
		setContentView(view);
		
		View tv_ensure = view.findViewById(R.id.tv_ensure);
		tv_ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		wv_html = (WebView) view.findViewById(R.id.wv_html);
	    // Built-in zoom controls are turned off, so the WebView shows no on-screen zoom buttons.
	    wv_html.getSettings().setBuiltInZoomControls(false);
	    if (!TextUtils.isEmpty(data)) wv_html.loadData(data, "text/html", "UTF-8");
	}
	
	public  void show(String data){
		this.data = data;	
	    // A null or empty string leaves the WebView's earlier content in place. A null base URL
	    // means relative links in the markup have no base to resolve against.
	    if (!TextUtils.isEmpty(data)) wv_html.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		// Loading starts before the dialog is shown, so the page is requested before the window
		// appears.
		super.show();
	}
}
