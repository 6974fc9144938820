package edu.sydario.myworld.util;

/** A <code>BoundedDoubleRangeModel</code> extends {@link DoubleRangeModel}
 *  with bounded minimum and maximum values.
 * 
 */

public interface BoundedDoubleRangeModel extends DoubleRangeModel {
  /**
   * Listeners match change events by these exact strings, so editing either value changes which
   * events they respond to.
   */
  public static final String MINIMUM_PROPERTY = "minimum";
  public static final String MAXIMUM_PROPERTY = "maximum";

  /** Returns the model's minimum bound.
   */
  public double getMinimum();

  /** Sets the model's minimum bound.
   */
  public void setMinimum(double value);

  /** Returns the model's maximum bound.
   */
  public double getMaximum();

  /** Sets the model's maximum bound.
   */
  public void setMaximum(double value);
}
