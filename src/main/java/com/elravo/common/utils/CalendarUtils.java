package com.elravo.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期助手类 主要对日期类进行了封装
 */
public class CalendarUtils
{
  public static String formatMonthAndDay(int month, int day)
  {
    // Pads each part to two digits, e.g. month 3, day 7 gives "0307"; values of 100 or more are
    // not truncated.
    return (month < 10 ? "0" + String.valueOf(month) : Integer.valueOf(month)) + "" + (day < 10 ? "0" + String.valueOf(day) : Integer.valueOf(day));
  }

  /**
   * 获取指定年月中第week个星期day的日期
   * 
   * @param year
   *          指定年
   * @param month
   *          指定月（1-12）
   * @param week
   *          第几个
   * @param day
   *          星期几（Calendar.DAY_OF_WEEK的取值）
   * @return 第几日，未找到时为0
   */
  public static int getSpecifiedDateByWeek(int year, int month, int week, int day)
  {
    // The deprecated Date constructor takes years since 1900 and zero-based months, e.g. 2024 and
    // 3 become 124 and 2.
    year = year - 1900;
    month = month - 1;
    Date tempDate = new Date(year, month, 1);
    int returnDate = 0;
    // 查询指定参数的符合条件得日期实例
    Calendar tempCdr = Calendar.getInstance();
    tempCdr.setTime(tempDate);
    int count = 0;
    // Walks day by day through the month; if the requested occurrence does not exist, such as a
    // fifth Monday, the loop leaves the month and 0 is returned.
    while (tempCdr.get(Calendar.MONTH) == month)
    {
      int nowWeek = tempCdr.get(Calendar.DAY_OF_WEEK);
      if (nowWeek == day)
      {
        count++;
      }
      // A week of 0 or less matches the first day of the month even if its weekday differs.
      if (count >= week)
      {
        returnDate = tempCdr.get(Calendar.DATE);
        break;
      }
      tempCdr.add(Calendar.DATE, 1);
    }
    return returnDate;
  }

  /**
   * 返回指定年月日得日期实例
   * 
   * @param year
   * @param month
   * @param day
   * @return
   */
  public static Date getInternalDate(int year, int month, int day)
  {
    // Month is zero-based here, unlike getSpecifiedDateByWeek and getCalendarByYmd; the time of
    // day stays at the current time.
    Calendar cdr = Calendar.getInstance();
    cdr.set(Calendar.YEAR, year);
    cdr.set(Calendar.MONTH, month);
    cdr.set(Calendar.DAY_OF_MONTH, day);
    return cdr.getTime();
  }

  /**
   * 返回指定年月得天数
   * 
   * @param year
   *          指定年份
   * @param month
   *          指定月份
   * @return
   */
  public static int getDaysOfMonthInYear(int year, int month)
  {
    Calendar cdr = Calendar.getInstance();
    cdr.set(Calendar.YEAR, year);
    // Day 1 first, so that today's day of month (e.g. 31) cannot roll a short month over.
    cdr.set(Calendar.DAY_OF_MONTH, 1);
    cdr.set(Calendar.MONTH, month);

    return cdr.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * 返回指定年份每个月份得天数
   * 
   * @param year
   *          年份标识符
   * @return 一个长度为12得int数组
   */
  public static int[] calcDaysOfMonthInYear(int year)
  {
    int[] daysOfMonthInYear = new int[12];
    for (int i = 0; i < 12; i++)
    {
      daysOfMonthInYear[i] = getDaysOfMonthInYear(year, i);
    }
    return daysOfMonthInYear;
  }

  /**
   * 仅复制Calendar的年月日
   * 
   * @param distCdr
   *          目标
   * @param sourceCdr
   *          源
   */
  public static void onlyCopyDate(Calendar distCdr, Calendar sourceCdr)
  {
    // Clearing first drops the time fields so that only the date survives.
    distCdr.clear();
    distCdr.set(sourceCdr.get(Calendar.YEAR), sourceCdr.get(Calendar.MONTH), sourceCdr.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * 仅复制Date的年月日
   * 
   * @param distDate
   *          目标
   * @param sourceDate
   *          源
   */
  @SuppressWarnings("deprecation")
  public static void onlyCopyDate(Date distDate, Date sourceDate)
  {
    // Resets to local midnight of 1 January 1970 before setting the fields, so the time of day
    // is 00:00 in any time zone (the epoch itself is 08:00 in UTC+8).
    distDate.setTime(new Date(70, 0, 1).getTime());

    distDate.setYear(sourceDate.getYear());
    distDate.setMonth(sourceDate.getMonth());
    distDate.setDate(sourceDate.getDate());
  }

  public static int getMonthsFrom1970ToNow()
  {
    Calendar cdr = Calendar.getInstance();
    int year = (cdr.get(Calendar.YEAR) - 1970);
    int month = cdr.get(Calendar.MONTH);
    // Counts whole months since January 1970, e.g. March 2024 gives 12*54+2=650.
    return 12 * year + month;
  }

  public static Calendar getCalendarByYmd(int year, int month, int day)
  {
    Calendar cdr = Calendar.getInstance();
    cdr.clear();
    cdr.set(Calendar.YEAR, year);
    // Takes a 1-based month and stores it as Calendar's 0-based month.
    cdr.set(Calendar.MONTH, month - 1);
    cdr.set(Calendar.DAY_OF_MONTH, day);
    return cdr;
  }

  public static boolean isYmEqual(Calendar cdr1, Calendar cdr2)
  {
    return cdr1.get(Calendar.YEAR) == cdr2.get(Calendar.YEAR) && cdr1.get(Calendar.MONTH) == cdr2.get(Calendar.MONTH);
  }

  public static boolean isYmdEqual(Calendar cdr1, Calendar cdr2)
  {
    return cdr1.get(Calendar.YEAR) == cdr2.get(Calendar.YEAR) && cdr1.get(Calendar.MONTH) == cdr2.get(Calendar.MONTH) && cdr1.get(Calendar.DAY_OF_MONTH) == cdr2.get(Calendar.DAY_OF_MONTH);
  }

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
