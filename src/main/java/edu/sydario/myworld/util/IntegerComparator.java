/*
 * Orders two ints; IntegerList's merge sort treats a positive result as out of order.
 */
package edu.sydario.myworld.util;

public interface IntegerComparator {

  public int compare(int k1, int k2);

}
