/*
 * Reads string values from the meta-data entries the manifest attaches to the application, an
 * activity, a service or a receiver. Each method asks PackageManager for the component's info with
 * GET_META_DATA so that its metaData Bundle is filled in, then reads the key with
 * Bundle.getString. If the package manager cannot find the component, the exception is printed and
 * null is returned.
 */
package com.elravo.common.utils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * 应用运行过程中，获取AndroidManifest.xml头文件中定义的MetaData域的值
 */
public class MetaDataUtils {
	
	/**
	 * Uses the activity's own ComponentName, so it reads the entries declared on that activity's
	 * element, not the application's.
	 */
	public static String getMetaDataForActivity(Activity activity, String key) {
		String value = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(),PackageManager.GET_META_DATA);
			value = ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Looks the app up by its own package name, so only entries declared on the application
	 * element are seen.
	 */
	public static String getMetaDataForApplication(Context context, String key) {
		String value = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			value = ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getMetaDataForService(Service service, String key) {
		String value = null;
		try {
			// The name is built from the running service's runtime class, so that exact class must
			// be declared in the manifest; otherwise the lookup fails and null is returned.
			ComponentName componentName = new ComponentName(service, service.getClass());
			PackageManager pm = service.getPackageManager();
			ServiceInfo si = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
			value = si.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getMetaDataForReceiver(Context context, Class<? extends BroadcastReceiver> receiver, String key) {
		String value = null;
		try {
			// The receiver class within the context's application package.
			ComponentName componentName = new ComponentName(context, receiver);
			PackageManager pm = context.getPackageManager();
			// getReceiverInfo reports receivers as ActivityInfo, which is why this type differs
			// from the service case.
			ActivityInfo ai = pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
			value = ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
