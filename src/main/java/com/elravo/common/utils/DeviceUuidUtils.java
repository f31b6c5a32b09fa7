/*
 * Reads a device identifier once and caches it in a static field for the life of the process: the
 * telephony device ID first, then the secure Android ID when that is empty.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 该类静态获取设备uuid
 */
public class DeviceUuidUtils
{
  protected static String uuid;

  /**
   * 获取设备uuid ,此方法没有做异常处理，可能会出现uuid为空的情况
   * 
   * @param context
   * @return
   */
  public static String getDeviceUuid(Context context)
  {
    // If both sources give null, the cache stays null and the next call queries again.
    if (uuid == null)
    {
      uuid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      if (TextUtils.isEmpty(uuid))
      {
        uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
    }
    return uuid;
  }

}
