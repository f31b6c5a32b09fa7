/*
 * Asks the package manager for the activities that can handle an intent. It returns the package
 * name and class name of the first one whose class name contains any of the tokens, or null when
 * none does.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ActivityUtils
{
  public static final String[] getMatchingActivityByIntentAndToken(Context context, Intent intent, String[] token) {
    List resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
    String[] strings = null;
    int count = resolveInfos.size();
    for(int i=0; i<count; i++) {
      ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
      if (resolveInfo.activityInfo.name != null) {
        for(int j=0; j<token.length; j++) {
          // Activities are tried in query order, so the first matching activity wins, not the
          // first token.
          if (resolveInfo.activityInfo.name.indexOf(token[j]) <= -1) continue;
          strings = new String[] { resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name };
          return strings;
        }
      }
    }
    return strings;
  }
}
