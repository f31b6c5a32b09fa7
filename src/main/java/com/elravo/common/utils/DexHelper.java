/*
 * Lists the fully qualified class names in a dex file. The source is the app's own APK found
 * through the package manager, a dex at a given path loaded with an optimized output file in a
 * chosen directory, or an already opened DexFile. Each way copies the entries into a new list and
 * then closes the DexFile, so a DexFile passed in cannot be used after the call. Errors while
 * opening are printed and give null instead of an exception.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 从dex中读取出该dex中包含的所有classes名字
 * 
 *
 */
public class DexHelper
{

  /**
   * 获取主程序的dex所有classes全路径名字列表
   * 
   * @param context
   * @return
   */
  public static ArrayList<String> getClassesNameFromContext(Context context)
  {
    ArrayList<String> classesList = new ArrayList<String>();
    PackageManager pm = context.getPackageManager();
    DexFile dexfile = null;
    try
    {
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
      // sourceDir is the installed APK path, which DexFile opens directly to read its classes.
      dexfile = new DexFile(ai.sourceDir);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    Enumeration<String> entries = dexfile.entries();
    while (entries.hasMoreElements())
    {
      classesList.add(entries.nextElement());
    }

    if (dexfile != null)
    {
      try
      {
        dexfile.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return classesList;
  }

  /**
   * 从dex文件中获取该dex中所有的classes的全路径名字列表
   * 
   * @param dexName
   *          dex文件的路径
   * @param outputPathName
   *          输出路径
   * @return
   */
  public static ArrayList<String> getClassesNameFromDex(String dexName, String outputPathName)
  {
    ArrayList<String> classesList = new ArrayList<String>();
    // The optimized output goes into outputPathName under a name derived from the source file.
    String outputName = generateOutputName(dexName, outputPathName);
    DexFile dexfile = null;
    try
    {
      // loadDex writes or reuses the optimized file at outputName; a directory that cannot be
      // written makes this fail and return null.
      dexfile = DexFile.loadDex(dexName, outputName, 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    Enumeration<String> entries = dexfile.entries();
    while (entries.hasMoreElements())
    {
      classesList.add(entries.nextElement());
    }

    if (dexfile != null)
    {
      try
      {
        dexfile.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return classesList;
  }

  /**
   * 从dex文件中获取该dex中所有的classes的全路径名字列表
   * 
   * @param dexfile
   * 
   * @return
   */
  public static ArrayList<String> getClassesName(DexFile dexfile)
  {
    ArrayList<String> classesList = new ArrayList<String>();

    Enumeration<String> entries = dexfile.entries();
    while (entries.hasMoreElements())
    {
      classesList.add(entries.nextElement());
    }

    if (dexfile != null)
    {
      try
      {
        dexfile.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return classesList;
  }

  /**
   * Builds outputDir, a slash, the source file name without its last extension, then ".dex". For
   * example, "/sdcard/plugins/foo.apk" with "/data/cache" gives "/data/cache/foo.dex", and a bare
   * "lib" gives ".../lib.dex".
   */
  private static String generateOutputName(String sourcePathName, String outputDir)
  {
    StringBuilder newStr = new StringBuilder(80);
    newStr.append(outputDir);
    // Adds the separator only when missing, so "/data/cache/" does not become "/data/cache//"; an
    // empty directory yields "/foo.dex".
    if (!outputDir.endsWith("/"))
    {
      newStr.append("/");
    }
    int lastSlash = sourcePathName.lastIndexOf("/");
    String sourceFileName;
    if (lastSlash < 0)
    {
      sourceFileName = sourcePathName;
    }
    else
    {
      sourceFileName = sourcePathName.substring(lastSlash + 1);
    }
    int lastDot = sourceFileName.lastIndexOf(".");
    if (lastDot < 0)
    {
      newStr.append(sourceFileName);
    }
    else
    {
      newStr.append(sourceFileName, 0, lastDot);
    }
    newStr.append(".dex");

    return newStr.toString();
  }
}
