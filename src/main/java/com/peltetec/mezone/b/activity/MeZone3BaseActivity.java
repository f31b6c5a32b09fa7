/*
 * Base activity that wraps each screen's layout in a vertical container, with a title bar built by
 * reflection placed above the content, and that wires shared behaviour for all screens. onCreate
 * registers the instance with ActivityManager and fixes portrait orientation. It then builds the
 * layout from the EActivity annotation, runs the initData and initView hooks, and registers two
 * receivers: one for home key and screen off, one for local pushed messages that raise a
 * notification. Static flags shared by every subclass instance record when the app went to the
 * background. The onResume of whichever screen returns next uses them to decide on opening
 * LoginWithLocusPassActivity.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.DrawerToast;
import com.ab.view.titlebar.AbTitleBar;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.global.ActivityManager;
import com.peltetec.mezone.b.global.CustomApplication;
import com.peltetec.mezone.b.https.CacheRestTemplate;
import com.peltetec.mezone.b.receiver.MessageReceiver;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.MezoneTitleBar;
import com.pm.librarypm.activity.BaseActivity;
import com.pm.librarypm.annotations.EActivity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MeZone3BaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private HomeBroadcastReceiver homeBroadcastReceiver;

	/**
	 * Default title entries; initTitleBar reads a TITLE field declared on the concrete class, so
	 * subclasses declare their own static TITLE array.
	 */
	static final String[] TITLE = new String[] { "标题", "保存" };

	protected CacheRestTemplate api;
	protected MezoneTitleBar mTitlebar;
	/**
	 * Read through hasModified(), which onTitleLeftClick checks to decide between finishing and
	 * asking for confirmation.
	 */
	boolean hasModified = false;

	protected LinearLayout mezone_view;

	protected Handler mHandler;
	protected View mContentView;

	protected Activity activity;

	protected ActivityManager activityManager = ActivityManager.getInstance();

	protected CustomApplication app;

	/**
	 * Static, so one value is shared by all screens: the receiver clears it on home key or screen
	 * off, and the next onResume sets it back.
	 */
	static boolean isAppActive = true;
	/**
	 * Time in milliseconds when the app last went to the background; onResume compares against it.
	 */
	static long lastTime = 0;
	/**
	 * Set when the lock screen is launched, so later resumes do not start it again while this
	 * stays true.
	 */
	static boolean isInLocusPassActivity = false;

	/**
	 * Registered on the local broadcast action in every onCreate, so each live screen posts for
	 * the same message; notification id 0 makes later posts replace earlier ones.
	 */
	MessageReceiver msMessageReceiver=new MessageReceiver(){

		@Override
		public void onMsgReceived(String message) {
			try {
				// getString throws JSONException if any of the six keys is missing, so such a
				// message is only logged and shows no notification.
				JSONObject jObject=new JSONObject(message);//extra,type,module,badge,event,message
				String extra=jObject.getString("extra");
				String type=jObject.getString("type");
				String module=jObject.getString("module");
				String badge=jObject.getString("badge");
				String event=jObject.getString("event");
				String content=jObject.getString("message");//消息主体
				Intent intent = new Intent(activity, active.getClass());
				// REORDER_TO_FRONT with SINGLE_TOP brings an existing instance of the target class
				// forward instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
				// its extras on every message.
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.notification_mezone);
				remoteViews.setImageViewResource(R.id.img_mezone_noti , R.drawable.ic_launcher);
				remoteViews.setTextViewText(R.id.tv_notify_title, "蜜圈老板娘");
				remoteViews.setTextViewText(R.id.tv_notify_msg, content);
				Notification notification = new NotificationCompat.Builder(activity).setContent(remoteViews)
						.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
				notification.tickerText = "蜜圈老板娘";
				notification.icon = R.drawable.ic_launcher;
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				notification.contentIntent = pendingIntent;

				NotificationManager nManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
				// 点击一次，一次从通知栏中消失
				nManager.notify(0, notification);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the receivers and dialogs that use activity already have
		// it.
		activity = this;
		activityManager.putActivity(this);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout is built before initData, so nothing that runs while building it may rely on
		// api, mHandler or the image downloader yet.
		setContentViewRes();
		initData(savedInstanceState);
		initView();

		// 注册home键的广播接收器
		homeBroadcastReceiver = new HomeBroadcastReceiver();
		// Closing system dialogs carries the home key reason; screen on and off are added to the
		// same filter.
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_ON);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(homeBroadcastReceiver, homeFilter);
		//接收消息
		LocalBroadcastManager.getInstance(this).registerReceiver(msMessageReceiver, new IntentFilter("XMPP_ACTION_SENDMSG"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume after going to the background runs this check, because isAppActive
		// is set true at once.
		if (!isAppActive && !isInLocusPassActivity) {
			isAppActive = true;
			long currentTime = System.currentTimeMillis();
			// Example: left at lastTime 10,000 and resumed at 12,500 gives 2,500, not over 3,000,
			// so no lock; resuming at 14,000 gives 4,000 and opens the lock screen if a pass is
			// stored.
			boolean isToLogin = (currentTime - lastTime) > 3 * 1000;

			// A stored pass that is null, empty or "0" counts as no lock set.
			String pass = ContentUtils.getSharePreStr(activity, "com.peltetec.mezonenew.view.LocusPassView", "locusPass");
			if (null != pass && !"".equals(pass) && !"0".equals(pass) && isToLogin) {
				isInLocusPassActivity = true;
				Intent intentLocus = new Intent(activity, LoginWithLocusPassActivity.class);
				startActivity(intentLocus);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering throws if a receiver was never registered; those exceptions are swallowed
		// so teardown finishes.
		activityManager.removeActivity(this);

		if (homeBroadcastReceiver != null) {
			try {
				unregisterReceiver(homeBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		if (msMessageReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(msMessageReceiver);
			} catch (Exception e) {
			}
		}
	}

	public void exit() {
		activityManager.exit();
	}

	public void exitWithOutMe() {
		activityManager.exitWithOutActivity(this);
	}

	protected void initData(Bundle savedInstanceState) {
		api = new CacheRestTemplate(this);
		mHandler = new Handler();
		this.mToast = DrawerToast.getInstance(this);

		// The downloader is created only once and kept for later calls.
		if (imageDownloader == null) {
			imageDownloader = new AbImageDownloader(getApplicationContext());
			imageDownloader.setType(3);
		}
	}

	public CacheRestTemplate getApi() {
		return api;
	}

	/**
	 * 初始化View
	 */
	protected void initView() {

	}

	@Override
	public final AbTitleBar getTitleBar() {
		return super.getTitleBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Keeps the inflated view in mContentView so resetTitleBar can rebuild the container
		// around it later.
		mContentView = mInflater.inflate(layoutResID, null);
		setContentView(mContentView, layoutParamsFF);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, layoutParamsFF);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Later calls clear the container so the title bar and content are not added twice.
		if (mezone_view == null) {
			// 先初始化Mezone特制的整体布局
			initMezoneView();
		} else {
			mezone_view.removeAllViews();
		}

		if (mTitlebar == null) {
			// 初始化标题栏控件
			initTitleBar();
		}

		// If no TITLE field was found, mTitlebar stays null and the content fills the container
		// without a title bar.
		if (mTitlebar != null) {
			if (mTitlebar.getView() != null) {
				mezone_view.addView(mTitlebar.getView());
			}
		}

		if (view != null) {
			mContentView = view;
			mezone_view.addView(view, params);
		}
		//使用Mezone的整体布局
		super.setContentView(mezone_view);
	}

	/**
	 * 整体框架,L_A use Linear
	 * 
	 */
	protected void initMezoneView() {
		// 整体布局实例化
		mezone_view = new LinearLayout(this);

		// 布局参数为全屏
		mezone_view.setLayoutParams(layoutParamsFF);

		// 垂直排列
		mezone_view.setOrientation(LinearLayout.VERTICAL);

		// 背景色
		mezone_view.setBackgroundResource(R.color.bg_main);

	}

	/**
	 * 标题栏实例化,子类自己有标题的，需要将自定义的TITLE先备好，再调该方法
	 * 
	 */
	protected void initTitleBar() {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses; a
			// missing field is caught below and leaves mTitlebar null.
			Field titleField = this.getClass().getDeclaredField("TITLE");
			if (titleField != null) {
				titleField.setAccessible(true);
				// get(null) reads a static field, so TITLE must be static and hold an Object
				// array.
				Object[] title = (Object[]) titleField.get(null);
				mTitlebar = new MezoneTitleBar(this, title);

				// 监听标题左侧单击事件
				mTitlebar.getLl_back().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTitleLeftClick();
					}
				});
				mTitlebar.getLl_title().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTitleTextClick();
					}
				});
				mTitlebar.getLl_right().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onTitleRightClick();
					}
				});
			}
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
		}
	}

	public MezoneTitleBar getTitlebar() {
		return mTitlebar;
	}

	/**
	 * Needs a title bar built earlier; after updating it, setContentView clears the container and
	 * re-adds the title bar and the saved content view.
	 */
	public MezoneTitleBar resetTitleBar(Object[] TITLE) {
		mTitlebar.resetTitleBar(TITLE);
		// 如果使用Mezone特制的整体布局
		this.setContentView(mContentView);
		return mTitlebar;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-changes prompt as the title bar's left button.
		onTitleLeftClick();
	}

	protected void onTitleLeftClick() {
		// With unsaved changes a dialog asks first; only the positive button finishes, and the
		// negative one leaves the screen open.
		if (hasModified()) {
			TextView tv = new TextView(this);
			tv.setText("当前内容未保存，是否返回？");
			tv.setTextSize(20.0F);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(layoutParamsWW);
			AbDialogUtil.showAlertDialog("提示", tv, new AbAlertDialogFragment.AbDialogOnClickListener() {

				@Override
				public void onPositiveClick() {
					MeZone3BaseActivity.this.finish();
				}

				@Override
				public void onNegativeClick() {
				}
			});
		} else {
			finish();
		}
	}

	protected void onTitleTextClick() {
		// Logs the current title text and the concrete class name.
		Log.i(TAG, getTitlebar().getTv_title().getText() + "  " + getClass().getSimpleName());
	}

	protected void onTitleRightClick() {
	}

	protected boolean hasModified() {
		return hasModified;
	}

	/**
	 * Activity中Modify的状态
	 * 
	 * @param hasModified
	 */
	protected void setModify(boolean hasModified) {
		this.hasModified = hasModified;
	}

	// 无可用网络连接时提示
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The base handler only shows a toast when offline; overriding subclasses keep it only by
		// calling super.
		if (!ISCONNECTED) {
			Toast.makeText(getApplicationContext(), "当前没有可用的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (!ISCONNECTED) {
			Toast.makeText(getApplicationContext(), "当前没有可用的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks the app as backgrounded on home key or screen off, which feeds the lock check in
	 * onResume.
	 */
	public class HomeBroadcastReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		final String SCREEN_ON = "andorid.intent.action.SCREEN_ON";
		final String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// Also stores false under "home_key" in the "mezone" preferences.
						ContentUtils.putSharePre(activity, "mezone", "home_key", false);

						isAppActive = false;
						lastTime = System.currentTimeMillis();

					}
				}
			} else if (action.equals(SCREEN_ON)) {
			} else if (action.equals(SCREEN_OFF)) {
				// Turning the screen off counts the same as the home key for the lock timer.
				isAppActive = false;
				lastTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * 设置layout
	 */
	private void setContentViewRes() {
		// Reads the layout id from the EActivity annotation on the concrete class; with no
		// annotation, or a value of 0, no layout is set and the subclass must call setContentView.
		final Class<? extends MeZone3BaseActivity> clazz = getClass();
		final EActivity annotation = clazz.getAnnotation(EActivity.class);
		if (annotation != null) {
			final int id = annotation.value();
			if (id != 0) {
				setContentView(id);
			}
		}
	}

	/**
	 * These start overrides only delegate to the base class.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options, boolean isDefaultOptions) {
		super.startActivityForResult(intent, requestCode, options, isDefaultOptions);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		super.startActivityFromFragment(fragment, intent, requestCode);
	}
}
