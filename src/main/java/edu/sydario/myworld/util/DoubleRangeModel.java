package edu.sydario.myworld.util;

import java.beans.PropertyChangeListener;

/**
 * Maintains a range of floating-point values
 */
public interface DoubleRangeModel {
  
  /**
   * Order is unspecified.
   * 
   * @see #getOrder()
   * @see #setOrder(int)
   */
  public static final int ORDER_ANY = 0;
  /**
   * Order is enforced by putting the smaller of the two values in <code>value1</code>.
   * 
   * @see #getOrder()
   * @see #setOrder(int)
   */
  public static final int ORDER_ASCENDING = 1;
  /**
   * Order is enforced by putting the larger of the two values in <code>value1</code>.
   * 
   * @see #getOrder()
   * @see #setOrder(int)
   */
  public static final int ORDER_DESCENDING = 2;
  
  
  /**
   * Property name for the first value
   */
  public static final String VALUE_1_PROPERTY = "value1";
  /**
   * Property name for the second value
   */
  public static final String VALUE_2_PROPERTY = "value2";
  /**
   * Property name for the order of the values
   */
  public static final String ORDER_PROPERTY = "order";
  
  /**
   * Get the numeric value of the first field.
   * 
   * @return value
   * @see #setValue1(double)
   */
  double getValue1();
  
  /**
   * Set the numeric value of the first field.
   * 
   * @param value  desired value
   * @see #getValue1()
   */
  void setValue1(double value);
  
  /**
   * Get the numeric value of the second field.
   * 
   * @return value
   * @see #setValue2(double)
   */
  double getValue2();
  
  /**
   * Set the numeric value of the second field.
   * 
   * @param value  desired value
   * @see #getValue2()
   */
  void setValue2(double value);
  
  /**
   * Get the desired order of <code>value1</code> and <code>value2</code>.
   * 
   * @return one of {@link DoubleRangeModel#ORDER_ANY},
   *                {@link DoubleRangeModel#ORDER_ASCENDING}, or
   *                {@link DoubleRangeModel#ORDER_DESCENDING}
   * @see #setOrder(int)
   */
  int getOrder();
  
  /**
   * Set the desired order of <code>value1</code> and <code>value2</code>.
   * 
   * @param order  one of {@link DoubleRangeModel#ORDER_ANY},
   *                {@link DoubleRangeModel#ORDER_ASCENDING}, or
   *                {@link DoubleRangeModel#ORDER_DESCENDING}
   * @see #getOrder()
   */
  void setOrder(int order);
  
  /**
   * Add a change listener to this model.
   * 
   * @param listener  the listener to add
   * @see #removePropertyChangeListener(PropertyChangeListener)
   */
  void addPropertyChangeListener(PropertyChangeListener listener);
  
  /**
   * Remove a change listener from this model.
   * 
   * @param listener  listener to remove
   * @see #addPropertyChangeListener(PropertyChangeListener)
   */
  void removePropertyChangeListener(PropertyChangeListener listener);
  
}
