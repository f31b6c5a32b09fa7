/*
 * Formats Dates and millisecond timestamps through one shared SimpleDateFormat and classifies
 * dates by how close they are to now. getFormattedDatePart picks a pattern by checking, in this
 * order, whether the date falls today, this month or this year, then hands the pattern to
 * getFormattedDate, which falls back to day/month/year. The in-current checks read a fresh current
 * time on each call and compare fields in the default time zone. The remaining helpers compare two
 * calendars or dates by year, month and day.
 */
package com.elravo.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{

	protected static final String TIME_FORMAT_IN_TODAY = "HH:mm";
	protected static final String TIME_FORMAT_IN_THIS_MONTH = "MM-dd HH:mm";
	protected static final String TIME_FORMAT_IN_THIS_YEAR = "MM-dd HH:mm";
	protected static final String TIME_FORMAT_DEFAULT = "yyyy MM-dd HH:mm";

	protected static final String DEFAULT_PATTERN = "dd/MM/yyyy";

	static final long MINUTE = 60000L;

	/**
	 * Shared by every formatting call; each call reapplies a pattern, so one call's pattern stays
	 * in place until the next call changes it.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault());

	public static String getFormattedDate(String pattern, long mill)
	{
		// Resets to the default first, so a null or empty pattern never inherits the previous
		// call's pattern.
		sdf.applyPattern(DEFAULT_PATTERN);
		if (pattern != null && !TextUtils.isEmpty(pattern))
		{
			sdf.applyPattern(pattern);
		}
		return sdf.format(new Date(mill));
	}

	public static String getFormattedDate(String pattern, Date date)
	{
		if (date == null)
		{
			return "";
		}
		return getFormattedDate(pattern, date.getTime());
	}

	public static String getFormattedDatePart(Date date, String inYearPattern, String inMonthPattern, String inDayPattern)
	{
		if (date == null)
		{
			return "";
		}

		String pattern = null;
		if (inCurrentDay(date))
		{
			pattern = TextUtils.isEmpty(inDayPattern) ? TIME_FORMAT_IN_TODAY : inDayPattern;
		}
		else if (inCurrentMonth(date))
		{
			pattern = TextUtils.isEmpty(inMonthPattern) ? TIME_FORMAT_IN_THIS_MONTH : inMonthPattern;
		}
		else if (inCurrentYear(date))
		{
			pattern = TextUtils.isEmpty(inYearPattern) ? TIME_FORMAT_IN_THIS_YEAR : inYearPattern;
		}

		return getFormattedDate(pattern, date);
	}

	public static int getMinutesDiff(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		// On the same day the clock minutes are compared, e.g. 10:05 vs 09:50 gives 15; on other
		// days it uses the truncated millisecond difference.
		if (inCurrentDay(date))
		{
			return (date.getHours() - curDate.getHours()) * 60 + date.getMinutes() - curDate.getMinutes();
		}
		else
		{
			// Positive when the date lies after now, negative when it lies before.
			return (int) ((date.getTime() - curDate.getTime()) / MINUTE);
		}
	}

	public static boolean inCurrentDay(Calendar cal)
	{
		return inCurrentDay(cal.getTime());
	}

	public static boolean inCurrentMonth(Calendar cal)
	{
		return inCurrentMonth(cal.getTime());
	}

	public static boolean inCurrentYear(Calendar cal)
	{
		return inCurrentYear(cal.getTime());
	}

	public static boolean inCurrentMinute(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		// Every field from year down to minute must match, so the same clock minute on another day
		// is not the current minute.
		return date.getYear() == curDate.getYear() && date.getMonth() == curDate.getMonth() && date.getDate() == curDate.getDate() && date.getHours() == curDate.getHours()
				&& date.getMinutes() == curDate.getMinutes();
	}

	public static boolean inCurrentHour(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		return date.getYear() == curDate.getYear() && date.getMonth() == curDate.getMonth() && date.getDate() == curDate.getDate() && date.getHours() == curDate.getHours();
	}

	/**
	 * Year, month and day must all match; the same day of the month in another month is not today.
	 * getYear counts from 1900 on both sides, so the offset cancels out.
	 */
	public static boolean inCurrentDay(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		return date.getYear() == curDate.getYear() && date.getMonth() == curDate.getMonth() && date.getDate() == curDate.getDate();
	}

	public static boolean inCurrentMonth(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		return date.getYear() == curDate.getYear() && date.getMonth() == curDate.getMonth();
	}

	public static boolean inCurrentYear(Date date)
	{
		Date curDate = Calendar.getInstance().getTime();
		return date.getYear() == curDate.getYear();
	}

	public static boolean isYmEqual(Calendar cdr1, Calendar cdr2)
	{
		return cdr1.get(Calendar.YEAR) == cdr2.get(Calendar.YEAR) && cdr1.get(Calendar.MONTH) == cdr2.get(Calendar.MONTH);
	}

	public static boolean isYmdEqual(Calendar cdr1, Calendar cdr2)
	{
		return cdr1.get(Calendar.YEAR) == cdr2.get(Calendar.YEAR) && cdr1.get(Calendar.MONTH) == cdr2.get(Calendar.MONTH)
				&& cdr1.get(Calendar.DAY_OF_MONTH) == cdr2.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isYmdEqual(Date d1, Date d2)
	{
		return d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate();
	}

	/**
	 * The year decides first and the month only breaks ties, with the day ignored; March 2023
	 * against January 2024 gives -1.
	 */
	public static int compareYm(Calendar cdr1, Calendar cdr2)
	{
		int result;
		boolean isYEqual = cdr1.get(Calendar.YEAR) == cdr2.get(Calendar.YEAR);
		boolean isMEqual = cdr1.get(Calendar.MONTH) == cdr2.get(Calendar.MONTH);
		if (!isYEqual)
		{
			result = cdr1.get(Calendar.YEAR) > cdr2.get(Calendar.YEAR) ? 1 : -1;
		}
		else
		{
			if (!isMEqual)
			{
				result = cdr1.get(Calendar.MONTH) > cdr2.get(Calendar.MONTH) ? 1 : -1;
			}
			else
			{
				result = 0;
			}
		}
		return result;
	}

}
