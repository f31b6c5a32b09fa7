/*
 * Appends time-stamped lines to a debug text file. The file is on external storage when that is
 * mounted, otherwise in the app's cache directory. The same path resolver serves writing and
 * deleting, so both act on whichever location is current.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class DebugUtils
{

	public static void writeString(Context context, String content)
	{
		Date curDate = new Date(System.currentTimeMillis());
		// Each line is the local date-time text, two tabs, then the content.
		String debugStr = curDate.toLocaleString() + "\t\t" + content;

		FileWriter fw;
		PrintWriter pw;
		try
		{
			// Opens in append mode, so earlier lines are kept between calls.
			fw = new FileWriter(getCaCheFile(context), true);
			pw = new PrintWriter(fw);
			pw.println(debugStr);
			pw.flush();
			pw.close();
			fw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static File getCaCheFile(Context context)
	{
		File cacheFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cacheFile = new File(Environment.getExternalStorageDirectory(), "debugCache.txt");
		}
		else
		{
			// Without external storage the file goes in the app's cache directory.
			cacheFile = new File(context.getCacheDir(), "debugCache.txt");
		}
		return cacheFile;
	}

	public static boolean deleteCaCheFile(Context context)
	{
		return getCaCheFile(context).delete();
	}

}
