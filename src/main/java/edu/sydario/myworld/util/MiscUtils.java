/*
 * Static helpers for logarithms in any base, rounding to multiples or to the leading decimal
 * digit, and reversing an array.
 */
package edu.sydario.myworld.util;

public final class MiscUtils {

  public static float log(float x, float base) {
    return (float) (java.lang.StrictMath.log(x) / java.lang.StrictMath.log(base));
  }

  public static double log(double x, double base) {
    return java.lang.StrictMath.log(x) / java.lang.StrictMath.log(base);
  }


  public static double roundDownToMultiple(double a, double b) {
    // Rounds toward negative infinity: 17 with multiple 5 gives 15, and roundUpToMultiple gives
    // 20.
    return b*Math.floor(a/b);
  }


  public static double roundUpToMultiple(double a, double b) {
    return b*Math.ceil(a/b);
  }


  /**
   * Keeps only the leading digit: 347 gives factor 100 and result 300, and roundUpToRoundNumber
   * gives 400; negatives are mirrored, so -347 rounds down to -400.
   */
  public static double roundDownToRoundNumber(double a) {
    if (a<0) {
      return -roundUpToRoundNumber(-a);
    } else {
      final double factor = java.lang.StrictMath.pow(10, Math.floor(log(a, 10)));
      // For zero the log is negative infinity and the factor 0, so floor(a) returns 0.
      return (factor==0) ? Math.floor(a) : factor*(int)Math.floor(a/factor);
    }
  }


  public static double roundUpToRoundNumber(double a) {
    if (a<0) {
      return -roundDownToRoundNumber(-a);
    } else {
      final double factor = java.lang.StrictMath.pow(10, Math.floor(log(a, 10)));
      return factor*(int)Math.ceil(a/factor);
    }
  }


  public static void reverseArray(Object[] a) {
    int first = 0;
    int last = a.length - 1;
    // Swaps ends inward in place; an odd-length middle element stays put.
    while (first < last) {
      Object temp = a[first];
      a[first] = a[last];
      a[last] = temp;
      first++;
      last--;
    }
  }

}
