package com.elravo.common.utils;

import android.graphics.Matrix;

public class MatrixUtils
{

  /**
   * 从matrix中获取x和y方向上的缩放比例
   * 
   * @param matrix
   * @return
   */
  public static float[] getScale(Matrix matrix)
  {
    float[] arr = new float[9];
    matrix.getValues(arr);
    return new float[] { arr[Matrix.MSCALE_X], arr[Matrix.MSCALE_Y] };
  }

  /**
   * 从matrix中获取旋转角度
   * 
   * @param matrix
   * @return
   */
  public static double getRotation(Matrix matrix)
  {
    return Math.toDegrees(getRadian(matrix));
  }

  /**
   * 从matrix中获取偏移
   * 
   * @param matrix
   * @return
   */
  public static float[] getTranslate(Matrix matrix)
  {
    float[] arr = new float[9];
    matrix.getValues(arr);
    return new float[] { arr[Matrix.MTRANS_X], arr[Matrix.MTRANS_Y] };
  }

  /**
   * 从matrix中获取旋转弧度
   * 
   * @param matrix
   * @return
   */
  public static double getRadian(Matrix matrix)
  {
    float[] arr = new float[9];
    matrix.getValues(arr);
    // For a rotation (with uniform scale) skew-y is sin and scale-x cos, times the scale.
    return Math.atan2(arr[Matrix.MSKEW_Y], arr[Matrix.MSCALE_X]);
  }

  /**
   * 计算点(curPosX, curPosY)旋转curDegree度后的坐标(x,y)
   * 
   * @param curDegree
   * @param curPosX
   * @param curPosY
   * @return
   */
  public static float[] getUnRotatedPos(float curDegree, float curPosX, float curPosY)
  {
    double radians = Math.toRadians(curDegree);
    double sinR = Math.sin(radians);
    double cosR = Math.cos(radians);
    // Standard counter-clockwise rotation about the origin, e.g. 90 degrees turns (1,0) into
    // (0,1).
    double x = curPosX * cosR - curPosY * sinR;
    double y = curPosX * sinR + curPosY * cosR;
    return new float[] { (float) x, (float) y };
  }
}
