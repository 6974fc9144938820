package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.BoundedDoubleRangeModel;
import edu.sydario.myworld.util.DefaultBoundedDoubleRangeModel;

/**
 * Use this component to allow end-users to edit a <code>double</code>-valued
 * range that has well-defined minimum and maximum values.
 *
 */
public class BoundedDoubleRangeEditorPanel extends DoubleRangeEditorPanel {
/* Instance fields. */
  private BoundedDoubleRangeModel _model;
  
/* Constructors. */
  /**
   * Constructs a range editor using a default model.
   *
   * @see edu.sydario.myworld.util.DefaultBoundedDoubleRangeModel
   */
  public BoundedDoubleRangeEditorPanel() {
    this(new DefaultBoundedDoubleRangeModel());
  }
  
  /**
   * Constructs a range editor using a user-specified model.
   *
   * @param model the model to use for this range editor
   */
  public BoundedDoubleRangeEditorPanel(BoundedDoubleRangeModel model) {
    super(model);
    // The same model goes to the superclass. This typed reference gives access to the bounds.
    _model = model;
  }
  
/* Public instance methods. */
  /**
   * Returns the current range minimum value.
   *
   * @return the range minimum
   */
  public double getMinimum() {
    return _model.getMinimum();
  }
  
  /**
   * Sets a new range minimum value.
   *
   * @param newMinimum the new range minimum
   */
  public void setMinimum(double newMinimum) {
    // The model is only touched when the value differs. NaN always differs, so it is always passed
    // on.
    if (_model.getMinimum() != newMinimum) {
      _model.setMinimum(newMinimum);
    }
  }
  
  /**
   * Returns the current range maximum value.
   *
   * @return the range maximum
   */
  public double getMaximum() {
    return _model.getMaximum();
  }
  
  /**
   * Sets a new range maximum value.
   *
   * @param newMaximum the new range maximum
   */
  public void setMaximum(double newMaximum) {
    if (_model.getMaximum() != newMaximum) {
      _model.setMaximum(newMaximum);
    }
  }
  
}
