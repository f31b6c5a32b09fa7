/*
 * Compares two "yyyy-MM-dd HH:mm:ss" strings, read in the default time zone, and returns -1, 0 or
 * 1, printing the outcome to standard output.
 */
package com.elravo.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtils
{

  /**
   * 比较两个时间大小
   * 
   * @param dt1
   * @param dt2
   * @return dt1 < dt2 -1; dt1 = dt2 0; dt1 > dt2 1;
   */
  public static int compareDateTime(String dt1, String dt2)
  {
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();
    try
    {
      c1.setTime(df.parse(dt1));
      c2.setTime(df.parse(dt2));
    }
    catch (ParseException e)
    {
      // On a parse error, any calendar not yet set keeps the time it was created, roughly now, and
      // the comparison still runs. If dt1 fails, neither calendar is set.
      System.err.println("日期时间格式不正确");
    }
    int result = c1.compareTo(c2);
    if (result == 0)
    {
      System.out.println("c1相等c2");
      return 0;
    }
    else if (result < 0)
    {
      System.out.println("c1小于c2");
      return -1;
    }
    else
    {
      System.out.println("c1大于c2");
      return 1;
    }
  }

}
