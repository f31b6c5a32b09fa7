/*
 * Shows a splash screen and then, after a fixed delay, routes the user. On first use it shows the
 * bundled image; later it shows the ad image URL cached in preferences. It resets the logged-in
 * flag, fires a login POST whose result is ignored, and fetches the current ad image, caching its
 * URL and time for the next launch. A background thread waits three seconds and then opens the
 * guide on first use, or the login screen, or the gesture-password login when a pattern is stored.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.ab.bitmap.AbImageCache;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.RestTemplate;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends MeZone3BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		imageView = (ImageView) findViewById(R.id.iv_first);
		// The timer thread below writes 1 here after the first launch, so 0 is treated as first
		// use.
		final int isFirstUse = ContentUtils.getSharePreInt(this, "FIRST_USE", "is_first");
		if(isFirstUse==0){
			imageView.setImageResource(R.drawable.first);
		}else{
			String url = ContentUtils.getSharePreStr(FirstActivity.this, "AD_TIME","ad_img") ;
			imageDownloader.setLoadingImage(R.drawable.first);
			imageDownloader.display(imageView, url);
		}
		
		/**
		 * 先从本地获取图片，然后访问服务器更新首页
		 * */
		ContentUtils.putSharePre(activity, "login", "has_logined_in", false);
		RestTemplate template=new RestTemplate(this);
		// Both result callbacks are empty; the request only logs when it finishes.
		template.post_crftoken("/auth/login/",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.e("", "ok 执行完成");
			}
		});
		RequestParams params = new RequestParams();
		params.add("device_type", "H");
		template.get("/app_config/adimage/", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject object) {
				//返回广告图片的地址
				try {
					int status = object.getInt("status");
					if(status==0){
						JSONObject jObj = object.getJSONObject("result");
						String url =jObj.getString("imageurl") ;
						int time = jObj.getInt("time");
						int lastTime = ContentUtils.getSharePreInt(FirstActivity.this, "AD_TIME", "ad_update_time");
						// When the server's time differs from the saved one, or none is saved, the
						// cached bitmap for the URL is evicted so a new image is fetched even
						// under the same URL; for example, saved 5 and received 6 evicts it.
						if(lastTime!=time||lastTime==0){
							AbImageCache.removeBitmapFromCache(url);
						}
						imageDownloader.setType(3);
						imageDownloader.setLoadingImage(R.drawable.first);
						imageDownloader.display(imageView, url);
						// Persisted so that the next launch can show this image at once from the
						// non-first-use branch above.
						ContentUtils.putSharePre(FirstActivity.this, "AD_TIME", "ad_update_time", time);
						ContentUtils.putSharePre(FirstActivity.this, "AD_TIME", "ad_img", url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay runs regardless of whether the network calls have finished; the
					// navigation then happens on this background thread.
					Thread.sleep(3000);
					if(isFirstUse==0){
						ContentUtils.putSharePre(FirstActivity.this, "FIRST_USE", "is_first", 1);
						startActivity(new Intent(FirstActivity.this, GuiderActivity.class));
					}else{
						String pass = ContentUtils.getSharePreStr(FirstActivity.this, "com.peltetec.mezonenew.view.LocusPassView", "locusPass");
						Intent intent=new Intent();
						
						//若没有设置密码，直接登录页面登录
						if(pass==null||"".equals(pass)||"0".equals(pass)){
							intent.setClass(FirstActivity.this,LoginActivity.class);
						}else{
							//若有密码，先手势密码登录
							intent.setClass(FirstActivity.this,LoginWithLocusPassActivity.class);
						}
						startActivity(intent);
						finish();
					}
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Assigned in onCreate and reused by the ad callback to swap in the downloaded image.
	 */
	private ImageView imageView;
	
}
