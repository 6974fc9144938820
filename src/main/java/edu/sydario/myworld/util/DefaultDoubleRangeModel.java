package edu.sydario.myworld.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The default range model: two values, kept in the chosen order. Setting one value out of order
 * with the other moves the other to it, so a caller can set both ends one after the other; setting
 * the order (or, in a bounded model, a bound) swaps values that are out of order. Both values start
 * at 0, in any order.
 */
public class DefaultDoubleRangeModel implements DoubleRangeModel {

  private double _value1;

  private double _value2;

  private int _order;

  private final PropertyChangeSupport _propertySupport;

  public DefaultDoubleRangeModel() {
    _value1 = 0.0;
    _value2 = 0.0;
    _order = ORDER_ANY;
    _propertySupport = new PropertyChangeSupport(this);
  }

  public double getValue1() {
    return _value1;
  }

  public void setValue1(double value) {
    setValues(value, outOfOrder(constrain(value), _value2) ? value : _value2);
  }

  public double getValue2() {
    return _value2;
  }

  public void setValue2(double value) {
    setValues(outOfOrder(_value1, constrain(value)) ? value : _value1, value);
  }

  public int getOrder() {
    return _order;
  }

  /**
   * Set the order; values already out of that order are swapped.
   */
  public void setOrder(int order) {
    int old = _order;
    _order = order;
    _propertySupport.firePropertyChange(ORDER_PROPERTY, old, order);
    setValues(_value1, _value2);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _propertySupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _propertySupport.removePropertyChangeListener(listener);
  }

  /**
   * Give the value that is stored for a value that is set. This model stores every value as it
   * is.
   * 
   * @param value  the value set
   * @return the value to store
   */
  protected double constrain(double value) {
    return value;
  }

  /**
   * Store both values, constrained and in order, and tell listeners of each one that changed.
   */
  protected void setValues(double value1, double value2) {
    value1 = constrain(value1);
    value2 = constrain(value2);
    if (outOfOrder(value1, value2)) {
      double swap = value1;
      value1 = value2;
      value2 = swap;
    }
    double old1 = _value1;
    double old2 = _value2;
    _value1 = value1;
    _value2 = value2;
    firePropertyChange(VALUE_1_PROPERTY, old1, value1);
    firePropertyChange(VALUE_2_PROPERTY, old2, value2);
  }

  private boolean outOfOrder(double value1, double value2) {
    return (_order == ORDER_ASCENDING && value1 > value2) ||
      (_order == ORDER_DESCENDING && value1 < value2);
  }

  protected void firePropertyChange(String property, double oldValue, double newValue) {
    _propertySupport.firePropertyChange(property, new Double(oldValue), new Double(newValue));
  }

}
