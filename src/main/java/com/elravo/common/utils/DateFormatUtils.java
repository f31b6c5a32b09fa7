/*
 * Parses timestamps that carry milliseconds and a numeric zone offset into Dates, and formats
 * Dates as year-month-day strings. A parse failure is logged and yields null.
 */
package com.elravo.common.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 转换时间助手类
 *
 */
public class DateFormatUtils
{

	public static Date convertTimezoneFormat(String date)
	{
		Date result = null;

		// "S" after the dot is milliseconds, e.g. "2024-01-02 03:04:05.0 +0800".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");
		try
		{
			result = sdf.parse(date);
		}
		catch (ParseException e)
		{
			Log.e("### Parsed Error Dateformat###", e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static String getYyyyMmDd(Date date)
	{
		// A new formatter is made on each call and uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

}
