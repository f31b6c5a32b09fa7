/*
 * Formats doubles with one shared DecimalFormat whose pattern is reapplied on each call. The
 * one-argument form keeps two decimals, e.g. 3.14159 gives "3.14".
 */
package com.elravo.common.utils;

import java.text.DecimalFormat;

public class DecimalFormatUtils
{
  static DecimalFormat df = new DecimalFormat();
  static String        parttern = "0.00";

  public static String getFormattedNumber(double number, String parttern)
  {
    df.applyPattern(parttern);
    return df.format(number);
  }

  public static String getFormattedNumber(double number)
  {
    df.applyPattern(parttern);
    return df.format(number);
  }
}
