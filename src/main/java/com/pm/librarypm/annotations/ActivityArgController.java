/*
 * Copies values by reflection between fields marked with ActivityArg and Android Bundles, walking
 * from the runtime class up through every superclass. putBundleValues reads matching fields into
 * an outgoing Bundle, choosing the put method from each field's declared type. setBundleValues
 * reads an incoming Intent's extras back into matching fields. Fields match by requestCode, where
 * 0 matches any request, and on receipt also by resultCode, where -1 matches any result. The key
 * is the name for that direction, else the shared name, else the field name.
 */
package com.pm.librarypm.annotations;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * <ul>
 * <li>功能描述：Activity参数控制器</li>
 * </ul>
 * 
 */
public class ActivityArgController
{
	/** 日志标签 */
	public final String TAG = getClass().getSimpleName();
	/** 是否向Bundle中注入带注解的属性 */
	boolean isSaveExtras = true;

	
	public boolean isSaveExtras() {
		return isSaveExtras;
	}

	/**
	 * Passing false makes putBundleValues skip reflection and only ensure that a non-null Bundle
	 * is returned.
	 */
	public void setIsSaveExtras(boolean isSaveExtras) {
		this.isSaveExtras = isSaveExtras;
	}

	/******************** 注入Intent内容，即向Intent中注入Bundle ********************/


	public Bundle putBundleValues(Object fromObject, Bundle extras)
	{
		// A requestCode of 0 selects only fields whose annotation also leaves requestCode at 0.
		return putBundleValues(fromObject, extras, 0);
	}

	public Bundle putBundleValues(Object fromObject, Bundle extras, int requestCode)
	{
		if (this.isSaveExtras)
		{
			Class<?> t = fromObject.getClass();

			// Superclass fields are included, so an annotated field in a base class is sent too;
			// declared fields include private ones.
			while (t != null)
			{
				Field[] fields = t.getDeclaredFields();
				int len = fields == null ? 0 : fields.length;
				if (fields != null)
				{
					for (int i = 0; i < len; ++i)
					{
						Field f = fields[i];

						ActivityArg annoArg = f.getAnnotation(ActivityArg.class);
						// For example, a field annotated with requestCode 5 is sent for
						// putBundleValues(obj, b, 5) but skipped for requestCode 0 or 7.
						if (annoArg != null && (annoArg.requestCode() == 0 || annoArg.requestCode() == requestCode))
						{
							String name = annoArg.sendName();

							if (TextUtils.isEmpty(name))
							{
								name = annoArg.name();
								if (TextUtils.isEmpty(name))
								{
									name = f.getName();
								}
							}
							putBundleValue(fromObject, extras, name, f);
						}
					}
				}

				t = t.getSuperclass();
			}
		}
		else
		{
			extras = extras == null ? new Bundle() : extras;
		}
		return extras;
	}

	private void putBundleValue(Object fromObject, Bundle extras, String key, Field f)
	{
		if (extras == null)
		{
			extras = new Bundle();
		}
		try
		{
			f.setAccessible(true);
			Object value = f.get(fromObject);
			// A null field value adds no key, so any entry already under that key stays.
			if (value == null)
			{
				return;
			}

			// The declared type picks the put method. Boxed arrays such as Byte[] go in as
			// Serializable.
			Type type = f.getType();
			// Primitive and boxed types share a branch because reflection returns boxed values
			// either way.
			if (type == Byte.class || type == byte.class)
			{
				extras.putByte(key, (Byte) value);
			}
			else if (type == Short.class || type == short.class)
			{
				extras.putShort(key, (Short) value);
			}
			else if (type == Integer.class || type == int.class)
			{
				extras.putInt(key, (Integer) value);
			}
			else if (type == Long.class || type == long.class)
			{
				extras.putLong(key, (Long) value);
			}
			else if (type == Float.class || type == float.class)
			{
				extras.putFloat(key, (Float) value);
			}
			else if (type == Double.class || type == double.class)
			{
				extras.putDouble(key, (Double) value);
			}
			else if (type == Character.class || type == char.class)
			{
				extras.putChar(key, (Character) value);
			}
			else if (type == Boolean.class || type == boolean.class)
			{
				extras.putBoolean(key, (Boolean) value);
			}
			else if (type == String.class)
			{
				extras.putString(key, (String) value);
			}
			else if (type == byte[].class)
			{
				extras.putByteArray(key, (byte[]) value);
			}
			else if (type == short[].class)
			{
				extras.putShortArray(key, (short[]) value);
			}
			else if (type == int[].class)
			{
				extras.putIntArray(key, (int[]) value);
			}
			else if (type == long[].class)
			{
				extras.putLongArray(key, (long[]) value);
			}
			else if (type == float[].class)
			{
				extras.putFloatArray(key, (float[]) value);
			}
			else if (type == double[].class)
			{
				extras.putDoubleArray(key, (double[]) value);
			}
			else if (type == char[].class)
			{
				extras.putCharArray(key, (char[]) value);
			}
			else if (type == boolean[].class)
			{
				extras.putBooleanArray(key, (boolean[]) value);
			}
			else if (type == String[].class)
			{
				extras.putStringArray(key, (String[]) value);
			}
			else if (value instanceof CharSequence)
			{
				// This is checked on the runtime value after the exact-type tests, so a
				// StringBuilder field goes in as a CharSequence.
				extras.putCharSequence(key, (CharSequence) value);
			}
			else if (value instanceof CharSequence[])
			{
				extras.putCharSequenceArray(key, (CharSequence[]) value);
			}
			else if (type == Bundle.class)
			{
				extras.putBundle(key, (Bundle) value);
			}
			else if (value instanceof Serializable)
			{
				extras.putSerializable(key, (Serializable) value);
			}
			else
			{
				// A value of no recognised type that is also not Serializable is only logged and
				// left out of the Bundle.
				Log.e(TAG, "参数" + f.getName() + "类型暂不可识别，请手动放入bundle中");
			}
		}
		catch (IllegalAccessException e)
		{
			System.out.println(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/******************** 解析Activity返回内容，即向Object中注入Bundle ********************/

	
	public void setBundleValues(Object fromObject, Intent data)
	{
		// With the defaults 0 and -1, only fields that leave both requestCode and resultCode at
		// their defaults are filled.
		setBundleValues(fromObject, 0, -1, data);
	}
	/**
	 * setResult
	 * 
	 * */
	public void setBundleValues(Object fromObject, int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				Class<?> t = fromObject.getClass();

				while (t != null)
				{
					Field[] fields = t.getDeclaredFields();
					int len = fields == null ? 0 : fields.length;

					if (fields != null)
					{
						for (int i = 0; i < len; ++i)
						{
							Field f = fields[i];

							ActivityArg annoArg = f.getAnnotation(ActivityArg.class);
							if (annoArg != null)
							{
								int request = annoArg.requestCode();
								int result = annoArg.resultCode();
								// For example, with requestCode 3 and resultCode -1 (RESULT_OK), a
								// field annotated requestCode 3, resultCode 0 is skipped, while a
								// field with both defaults is filled.
								if ((request == 0 || request == requestCode) && (result == -1 || result == resultCode))
								{
									String name = annoArg.recieveName();
									if (TextUtils.isEmpty(name))
									{
										name = annoArg.name();
										if (TextUtils.isEmpty(name))
										{
											name = f.getName();
										}
									}
									setBundleValue(fromObject, extras, name, f);
								}
							}
						}
					}
					t = t.getSuperclass();
				}
			}
		}
	}

	private void setBundleValue(Object fromObj, Bundle extras, String key, Field f)
	{
		f.setAccessible(true);
		try
		{
			// The raw Bundle value is assigned as is, so its runtime type must fit the field, or
			// set throws IllegalArgumentException, which is only printed; a missing key leaves the
			// field unchanged.
			Object value = extras.get(key);
			if (value != null)
			{
				f.set(fromObj, value);
			}
		}
		catch (IllegalAccessException e)
		{
			System.out.println(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			System.out.println(e.getMessage());
		}
	}
}
