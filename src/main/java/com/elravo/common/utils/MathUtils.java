package com.elravo.common.utils;

import android.graphics.PointF;
import android.util.FloatMath;

public class MathUtils
{

  /**
   * 计算上两点的距离
   * 
   * @param delta_x
   *          x的增量差值
   * @param delta_y
   *          y的增量差值
   * @return 距离差
   */
  public static float distance(float delta_x, float delta_y)
  {
    // FloatMath is deprecated and removed on newer API levels, while Math.sqrt gives the same
    // value.
    return FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y);
  }

  /**
   * 计算两点的中间点位置表示
   * 
   * @param delta_x
   *          x的增量差值
   * @param delta_y
   *          y的增量差值
   * @return 返回xy坐标数组
   */
  public static float[] midPoint(float delta_x, float delta_y)
  {
    // Halves the deltas, which gives the midpoint only relative to the first point; the caller
    // adds that point's coordinates.
    float[] point = new float[2];
    float x = delta_x / 2;
    float y = delta_y / 2;
    point[0] = x;
    point[1] = y;
    return point;
  }

  /**
   * 计算旋转角度
   * 
   * @param delta_x
   * @param delta_y
   * @return
   */
  public static float degrees(double delta_x, double delta_y)
  {
    // atan2 takes y first; the result lies in (-180, 180], e.g. (0,1) gives 90.
    double radians = Math.atan2(delta_y, delta_x);
    return (float) Math.toDegrees(radians);
  }

  public static boolean isPointInvalid(PointF point)
  {
    if (Float.isInfinite(point.x) || Float.isNaN(point.x) || Float.isInfinite(point.y) || Float.isNaN(point.y))
    {
      return true;
    }
    return false;
  }

}
