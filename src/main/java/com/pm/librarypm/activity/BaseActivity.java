package com.pm.librarypm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.util.DrawerToast;
import com.ab.view.ioc.AbIocEventListener;
import com.ab.view.ioc.AbIocSelect;
import com.ab.view.ioc.AbIocView;
import com.pm.librarypm.annotations.ActivityArgController;
import com.pm.librarypm.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * <ul>
 * <li>描述:Activity 基类</li>
 * </ul>
 * Fills @ActivityArg fields from the Intent, sends them with every Intent it starts and with its
 * result, reads them back from results, hands results on to its BaseFragments, and injects
 * @AbIocView fields after each setContentView(View).
 */
public class BaseActivity extends AbActivity
{
	public final String TAG = getClass().getSimpleName();

	/** Whether a network connection is available; refreshed on create, on resume and on change. */
	public static boolean ISCONNECTED = true;

	/** The activity last created or resumed; null once it is destroyed. */
	protected static Activity active;

	/** Extra naming where a started activity leaves its @ActivityArg fields when it finishes. */
	private static final String RESULT_KEY = "com.pm.librarypm.activity.RESULT_KEY";

	/** The fields of finished activities, by their RESULT_KEY, until their starter takes them. */
	private static final HashMap<String, Bundle> RESULT_VALUES = new HashMap<String, Bundle>();

	/** Screen width in px. */
	public int screenWidth;

	protected FragmentManager fm;

	protected AbImageDownloader imageDownloader;

	protected DrawerToast mToast;

	/** Extras sent with every Intent started by this activity itself. */
	private Bundle extras = new Bundle();

	private ActivityArgController activityArgController = new ActivityArgController();

	/** The RESULT_KEY of each request this activity is waiting for. */
	private final SparseArray<String> resultKeys = new SparseArray<String>();

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateConnected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set again in onResume, so it follows whichever activity came to the front last.
		active = this;
		fm = getSupportFragmentManager();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		updateConnected();
		// After super.onCreate, so fields are filled before the subclass's own onCreate code goes
		// on.
		activityArgController.setBundleValues(this, getIntent());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		active = this;
		// Changes while paused are not received, so the flag is read again here.
		updateConnected();
		// Registered here and unregistered in onPause; the two must stay paired, as unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (active == this)
		{
			active = null;
		}
	}

	private void updateConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No ConnectivityManager or no active network counts as not connected.
		ISCONNECTED = info != null && info.isConnected();
	}

	/****************************************************************
	 ********************* (1) 注入Intent内容 ***********************
	 ****************************************************************/

	/**
	 * 设置是否向启动的Intent及返回结果中注入带注解的属性
	 */
	public void setIntentExtrasSave(boolean isSave)
	{
		this.activityArgController.setIsSaveExtras(isSave);
	}

	public Bundle getIntentExtras()
	{
		return this.extras;
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Every plain startActivity call sends this activity's extras and fields.
		this.startActivity(intent, this.extras, true);
	}

	/**
	 * Starts intent with extras; with putDefaultBundles this activity's @ActivityArg fields go
	 * along too (extras win over fields of the same name).
	 */
	public void startActivity(Intent intent, Bundle extras, boolean putDefaultBundles)
	{
		putExtras(intent, extras, putDefaultBundles, 0);
		super.startActivity(intent);
	}

	/** Starts intent as it is, without any extras added. */
	public void startActivityOriginal(Intent intent)
	{
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		this.startActivityForResult(intent, requestCode, this.extras, true);
	}

	public void startActivityForResult(Intent intent, int requestCode, Bundle extras, boolean putDefaultBundles)
	{
		putExtras(intent, extras, putDefaultBundles, requestCode);
		// Only with putDefaultBundles does the started activity get a key, so only then do its
		// fields come back.
		if (putDefaultBundles)
		{
			// A fresh key for each request; a new request with the same code replaces the key
			// waited for.
			String key = UUID.randomUUID().toString();
			intent.putExtra(RESULT_KEY, key);
			this.resultKeys.put(requestCode, key);
		}
		super.startActivityForResult(intent, requestCode);
	}

	private void putExtras(Intent intent, Bundle extras, boolean putDefaultBundles, int requestCode)
	{
		Bundle values = new Bundle();
		if (putDefaultBundles)
		{
			this.activityArgController.putBundleValues(this, values, requestCode);
		}
		if (extras != null)
		{
			// Extras are put after the fields, so they win over fields of the same name.
			values.putAll(extras);
		}
		// Nothing is added to the intent when there is nothing to send.
		if (!values.isEmpty())
		{
			intent.putExtras(values);
		}
	}

	/**
	 * Activity.setResult is final, so a finishing activity leaves its @ActivityArg fields here, under
	 * the key its starter put into its Intent; the starter adds them to the result data it gets.
	 */
	@Override
	public void finish()
	{
		String key = getIntent() == null ? null : getIntent().getStringExtra(RESULT_KEY);
		// Only an activity whose Intent carries a key leaves its fields.
		if (key != null && this.activityArgController.isSaveExtras())
		{
			Bundle values = this.activityArgController.putBundleValues(this, new Bundle());
			// The map is static and shared by all activities.
			synchronized (RESULT_VALUES)
			{
				RESULT_VALUES.put(key, values);
			}
		}
		super.finish();
	}

	/**
	 * Fills @ActivityArg fields from the result, then hands it on to the BaseFragments waiting for
	 * one (they start activities through this activity, so the framework does not call them). Unless
	 * the result is RESULT_CANCELED, the data includes the finished activity's @ActivityArg fields
	 * (extras of the data win).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String key = this.resultKeys.get(requestCode);
		// The key is dropped whatever the result, so a cancelled request still takes its entry out
		// of RESULT_VALUES.
		this.resultKeys.remove(requestCode);
		Bundle values = null;
		if (key != null)
		{
			synchronized (RESULT_VALUES)
			{
				values = RESULT_VALUES.remove(key);
			}
		}
		if (values != null && resultCode != RESULT_CANCELED)
		{
			// The data is copied, so the Intent passed in keeps its own extras.
			Intent result = data == null ? new Intent() : new Intent(data);
			Bundle given = result.getExtras();
			result.putExtras(values);
			if (given != null)
			{
				// Put after the fields, so the data's own extras win.
				result.putExtras(given);
			}
			data = result;
		}
		this.activityArgController.setBundleValues(this, requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null)
		{
			// A copy is walked, so fragments may be added or removed during the calls.
			for (Fragment f : new ArrayList<Fragment>(fragments))
			{
				if (f instanceof BaseFragment && ((BaseFragment) f).isOnResult())
				{
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/****************************************************************
	 *************************** (2) 注入View ***********************
	 ****************************************************************/

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		this.initIocView();
	}

	/**
	 * 为控件赋值: the @AbIocView fields of the subclasses that are still null. Fields with fromView
	 * come last, after the fields (and layouts) they name.
	 */
	public final void initIocView()
	{
		List<Field> later = new ArrayList<Field>();
		// The walk stops at BaseActivity, so fields of BaseActivity and AbActivity are never
		// injected.
		for (Class<?> clazz = this.getClass(); clazz != BaseActivity.class; clazz = clazz.getSuperclass())
		{
			for (Field field : clazz.getDeclaredFields())
			{
				AbIocView viewInject = field.getAnnotation(AbIocView.class);
				if (viewInject == null || Modifier.isStatic(field.getModifiers()))
				{
					continue;
				}
				// Deferred so the field it names is injected first.
				if (viewInject.fromView().length() > 0)
				{
					later.add(field);
				}
				else
				{
					this.injectView(field, viewInject, null);
				}
			}
		}
		for (Field field : later)
		{
			AbIocView viewInject = field.getAnnotation(AbIocView.class);
			Object parent = this.fieldValue(viewInject.fromView());
			// When the named field is missing, null or not a View, this field stays unset.
			if (parent instanceof View)
			{
				this.injectView(field, viewInject, (View) parent);
			}
		}
	}

	/** Injects one field, looking its view up in parent, or in the content view when it is null. */
	private void injectView(Field field, AbIocView viewInject, View parent)
	{
		try
		{
			field.setAccessible(true);
			// Fields that already hold a value are never overwritten, and neither are their
			// listeners.
			if (field.get(this) != null)
			{
				return;
			}
			View view;
			if (viewInject.layout() != 0)
			{
				// A layout wins over an id; the inflated view has no parent.
				view = mInflater.inflate(viewInject.layout(), null);
			}
			else
			{
				int viewId = viewInject.id();
				if (viewId == 0)
				{
					// An id of 0 means the field's name is looked up in the global id map.
					Integer id = AbActivity.getGlobalIdMap(getPackageName()).get(field.getName());
					if (id == null)
					{
						return;
					}
					viewId = id;
				}
				view = parent != null ? parent.findViewById(viewId) : findViewById(viewId);
			}
			if (view == null)
			{
				return;
			}
			field.set(this, view);

			// Listeners are set only on a view injected just now.
			if (viewInject.click().trim().length() > 0)
			{
				view.setOnClickListener(new AbIocEventListener(this).click(viewInject.click()));
			}
			if (viewInject.longClick().trim().length() > 0)
			{
				view.setOnLongClickListener(new AbIocEventListener(this).longClick(viewInject.longClick()));
			}
			if (viewInject.itemClick().trim().length() > 0 && view instanceof AbsListView)
			{
				((AbsListView) view).setOnItemClickListener(new AbIocEventListener(this).itemClick(viewInject.itemClick()));
			}
			if (viewInject.itemLongClick().trim().length() > 0 && view instanceof AbsListView)
			{
				((AbsListView) view).setOnItemLongClickListener(new AbIocEventListener(this).itemLongClick(viewInject.itemLongClick()));
			}
			AbIocSelect select = viewInject.select();
			if (!TextUtils.isEmpty(select.selected()) && view instanceof AdapterView)
			{
				((AdapterView<?>) view).setOnItemSelectedListener(
						new AbIocEventListener(this).select(select.selected()).noSelect(select.noSelected()));
			}
		}
		catch (Exception e)
		{
			// One bad field does not stop the others being injected.
			Log.e(TAG, "inject " + field.getName() + ": " + e);
		}
	}

	/** The value of the named field of the subclasses, or null. */
	private Object fieldValue(String name)
	{
		// Also stops at BaseActivity, so fromView can name only subclass fields; the nearest
		// declaration wins.
		for (Class<?> clazz = this.getClass(); clazz != BaseActivity.class; clazz = clazz.getSuperclass())
		{
			try
			{
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(this);
			}
			catch (NoSuchFieldException e)
			{
				// look further up
			}
			catch (IllegalAccessException e)
			{
				return null;
			}
		}
		return null;
	}
}
