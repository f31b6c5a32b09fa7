/*
 * Fragment base that builds its view and wires its fields by reflection during onCreate. There it
 * takes the layout id from the nearest EActivity-annotated class and inflates it. It then fills
 * null AbIocView fields with views found by id and attaches the named listeners. Next it copies
 * the host Intent's extras into matching ActivityArg fields, and only then calls initData and
 * initView. onCreateView returns the view made in onCreate. Outgoing starts add ActivityArg fields
 * to the extras, results coming back are copied into the fields again, and intent and result calls
 * are delegated to the host BaseActivity.
 */
package com.pm.librarypm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.view.ioc.AbIocEventListener;
import com.ab.view.ioc.AbIocSelect;
import com.ab.view.ioc.AbIocView;
import com.pm.librarypm.activity.BaseActivity;
import com.pm.librarypm.annotations.ActivityArgController;
import com.pm.librarypm.annotations.EActivity;
import com.pm.librarypm.global.BaseAppData;

import java.lang.reflect.Field;

/**
 * <ul>
 * <li>描述:Fragment 基类</li>
 * </ul>
 * 
 */
public class BaseFragment extends Fragment
{
	public final String TAG = getClass().getSimpleName();
	/** 调试模式(Debug/Release 模式，常用于写测试代码) */
	public static boolean D = BaseAppData.DEBUG;

	protected BaseActivity act;
	
	protected static int RESULT_OK = -1;
	protected static int RESULT_CANCELED = 0;
	protected static int RESULT_FIRST_USER = 1;
	
	protected FragmentManager fm;

	/** 布局View填充 */
	protected LayoutInflater mInflater;

	protected View contentView;

	protected Bundle extras;

	private ActivityArgController activityArgController;

	protected AbImageDownloader imageDownloader;
	
	private boolean isOnResult = false;

	/**
	 * 初始化Fragment,设置布局View
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (D)
			Log.v(TAG, TAG + " start");
		super.onCreate(savedInstanceState);

		fm = getFragmentManager();
		// The cast requires the host Activity to be a BaseActivity; the intent, start and result
		// calls below all go through it.
		act = (BaseActivity) getActivity();
		
		// The inflater must be set before setContentViewRes, which inflates with it.
		mInflater = getLayoutInflater(savedInstanceState);

		// Views are injected here, before initData and initView, so overrides of those can use the
		// injected view fields.
		this.setContentViewRes();

		// Shared default extras used by the one-argument start methods, so the same Bundle
		// collects values across calls.
		extras = new Bundle();

		activityArgController = new ActivityArgController();

		// Only ActivityArg fields with the default requestCode and resultCode receive the
		// launching Intent's extras here.
		activityArgController.setBundleValues(this, getIntent());

		imageDownloader = new AbImageDownloader(getActivity());

		initData(savedInstanceState);

		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is null when no EActivity layout was found, in which case the fragment shows no
		// view.
		return contentView;
	}
	
	protected void initData(Bundle savedInstanceState)
	{

	}

	protected void initView()
	{

	}
	

	/**
	 * 设置窗口布局
	 * 
	 * */
	private void setContentViewRes()
	{

		Class<?> clazz = this.getClass();
		// The nearest annotated class wins even when its value is 0, which leaves contentView
		// null.
		EActivity annoEAct = clazz.getAnnotation(EActivity.class);

		// 向上查找带有EActivity注解的类，直到BaseFragment为止
		while (annoEAct == null && clazz != BaseFragment.class)
		{

			clazz = clazz.getSuperclass();
			annoEAct = clazz.getAnnotation(EActivity.class);
		}

		if (annoEAct != null)
		{
			int id = annoEAct.value();
			if (id != 0)
			{
				this.setContentView(id);
			}
		}
	}

	/**
	 * 设置布局文件
	 * 
	 * @param resId
	 */
	private void setContentView(int resId)
	{
		contentView = mInflater.inflate(resId, null);
		this.initIocView();
	}
	
	/****************************************************************
	 ********************* (1) 注入Intent内容 ***********************
	 ****************************************************************/

	/**
	 * 设置是否保存Extras以便于后续使用
	 * 
	 * @param isSave
	 */
	public void setIntentExtrasSave(boolean isSave)
	{
		this.act.setIntentExtrasSave(isSave);
	}

	public Intent getIntent()
	{
		return this.act.getIntent();
	}

	public Bundle getIntentExtras()
	{
		return this.act.getIntentExtras();
	}

	@Override
	public void startActivity(Intent intent)
	{
		this.startActivity(intent, this.extras, true);
	}

	public void startActivity(Intent intent, Bundle extras, boolean putDefaultBundles)
	{
		if (putDefaultBundles)
		{
			// Fields whose annotation keeps requestCode 0 are added to the Bundle before the host
			// starts the Intent.
			this.activityArgController.putBundleValues(this, extras);
		}
		this.act.startActivity(intent, extras, putDefaultBundles);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		this.startActivityForResult(intent, requestCode, this.extras, true);
	}

	public void startActivityForResult(Intent intent, int requestCode, Bundle extras, boolean putDefaultBundles)
	{
		// Set before starting and cleared in onActivityResult, so isOnResult reports a result that
		// is still pending.
		this.isOnResult = true;
		if (putDefaultBundles)
		{
			this.activityArgController.putBundleValues(this, extras, requestCode);
		}

		this.act.startActivityForResult(intent, requestCode, extras, putDefaultBundles);
	}

	public void finish()
	{
		this.act.finish();
	}

	public void setResult()
	{
		this.act.setResult(RESULT_OK);
	}

	public void setResult(int resultCode)
	{
		this.act.setResult(resultCode);
	}

	public void setResult(int resultCode, Intent data)
	{
		this.act.setResult(resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.isOnResult = false;
		// Fields annotated with this requestCode or 0, and with this resultCode or -1, take their
		// values from the returned extras.
		this.activityArgController.setBundleValues(this, requestCode, resultCode, data);
	}

	public boolean isOnResult()
	{
		return this.isOnResult;
	}

	/****************************************************************
	 *************************** (2) 注入View ***********************
	 ****************************************************************/

	/**
	 * 为控件赋值.
	 * 
	 * */
	public final void initIocView()
	{
		if (this.contentView == null)
		{
			return;
		}
		Class<?> clazz = this.getClass();
		// Walks from the concrete class up to, but not including, BaseFragment, so the fields
		// declared in this class are never injected.
		while (clazz != BaseFragment.class)
		{
			Field[] fields = clazz.getDeclaredFields();

			if (fields != null && fields.length > 0)
			{

				for (Field field : fields)
				{
					try
					{
						field.setAccessible(true);
						// A field that already holds a value is left alone, so running this twice
						// does not rebind views or listeners.
						if (field.get(this) != null)
						{
							continue;
						}
						
						AbIocView viewInject = field.getAnnotation(AbIocView.class);
						if (viewInject != null)
						{
							Integer viewId = viewInject.id();
							// An id of 0 falls back to the id registered under the field's name in
							// the package's global id map.
							if (viewId == 0)
							{
								viewId = this.findIdByName(field.getName());
							}
							if (viewId != null)
							{
								// Listeners are attached only after the view is stored, because
								// setListener reads the field back.
								field.set(this, this.contentView.findViewById(viewId));

								this.setListener(field, viewInject.click(), 0);
								this.setListener(field, viewInject.longClick(), 1);
								this.setListener(field, viewInject.itemClick(), 2);
								this.setListener(field, viewInject.itemLongClick(), 3);
								// 设置选择监听器(AdapterView的属性)
								AbIocSelect select = viewInject.select();
								if (!TextUtils.isEmpty(select.selected()))
								{
									this.setViewSelectListener(field, select.selected(), select.noSelected());
								}
								
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
	}

	protected int findIdByName(String name) {
		return AbActivity.getGlobalIdMap(act.getPackageName()).get(name);
	}

	private void setViewSelectListener(Field field, String select, String noSelect) throws Exception{
		Object obj = field.get(this);
		if(obj instanceof AbsListView){
			((AbsListView)obj).setOnItemSelectedListener(
				new AbIocEventListener(this).select(select).noSelect(noSelect)
			);
		}
	}

	/**
	 * 针对注解中的事件方法名，注册点击、长按及列表项监听器
	 * 
	 * @param field
	 * @param methodName
	 * @param method
	 * @throws Exception
	 */
	private void setListener(Field field, String methodName, int method) throws Exception
	{
		if (methodName == null || methodName.trim().length() == 0)
		{
			return;
		}
		Object obj = field.get(this);

		// The method codes match the four calls in initIocView: 0 is click and 1 is long click on
		// any View, while 2 is item click and 3 is item long click, only on an AbsListView.
		switch (method)
		{
		case 0:
			if (obj instanceof View)
			{
				((View) obj).setOnClickListener(new AbIocEventListener(this).click(methodName));
			}
			break;
		case 1:
			if (obj instanceof View)
			{
				((View) obj).setOnLongClickListener(new AbIocEventListener(this).longClick(methodName));
			}
			break;
		case 2:
			if (obj instanceof AbsListView)
			{
				((AbsListView) obj).setOnItemClickListener(new AbIocEventListener(this).itemClick(methodName));
			}
			break;
		case 3:
			if (obj instanceof AbsListView)
			{
				((AbsListView) obj).setOnItemLongClickListener(new AbIocEventListener(this).itemLongClick(methodName));
			}
			break;
		default:
			break;
		}

	}

}
