package edu.sydario.myworld.util;

/**
 * The default bounded range model: values set outside the bounds are moved to the nearest bound.
 * The bounds start as wide as a double allows.
 */
public class DefaultBoundedDoubleRangeModel extends DefaultDoubleRangeModel
  implements BoundedDoubleRangeModel {

  private double _minimum = -Double.MAX_VALUE;

  private double _maximum = Double.MAX_VALUE;

  public double getMinimum() {
    return _minimum;
  }

  /**
   * Set the minimum bound; a maximum below it is raised to it.
   */
  public void setMinimum(double value) {
    double old = _minimum;
    _minimum = value;
    firePropertyChange(MINIMUM_PROPERTY, old, value);
    if (_maximum < value) {
      setMaximum(value);
    } else {
      setValues(getValue1(), getValue2());
    }
  }

  public double getMaximum() {
    return _maximum;
  }

  /**
   * Set the maximum bound; a minimum above it is lowered to it.
   */
  public void setMaximum(double value) {
    double old = _maximum;
    _maximum = value;
    firePropertyChange(MAXIMUM_PROPERTY, old, value);
    if (_minimum > value) {
      setMinimum(value);
    } else {
      setValues(getValue1(), getValue2());
    }
  }

  protected double constrain(double value) {
    return Math.max(_minimum, Math.min(_maximum, value));
  }

}
