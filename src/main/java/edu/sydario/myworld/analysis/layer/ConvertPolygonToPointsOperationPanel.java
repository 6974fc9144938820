/*
 * Builds the options panel for converting polygons to points, with one choice: a point for every
 * ring or only for the largest ring of each polygon. The two radio buttons share a button group,
 * and largest-ring is selected at first. A click on either button calls fireChange.
 * getActionDescription and getWorker read the every-ring button when called, so the chosen option
 * is passed on only when the worker is requested.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * The analysis operation panel for an operation that converts a polygon
 * layer into a points layer.
 */
public class ConvertPolygonToPointsOperationPanel
  extends      AnalysisOperationPanel
  implements   ActionListener {
  
  /** The source polygon layer being converted. */
  private final SelectionSource _source;
  /** Generate a point for every ring of every polygon? */
  private final JRadioButton    _everyRingButton;
  /** Generate a point for only the largest ring of every polygon? */
  private final JRadioButton    _largestOnlyButton;
  
  /**
   * Sole constructor.
   */
  public ConvertPolygonToPointsOperationPanel(SelectionSource source) {
    super(BoxLayout.Y_AXIS);
    _source = source;
    Box box = new Box(BoxLayout.LINE_AXIS);
    // The group keeps the two buttons exclusive, so reading the every-ring button is enough to
    // know the whole choice.
    ButtonGroup buttonGroup = new ButtonGroup();
    JLabel rings = new JLabel(I18n.getString("createlayer.polytopoint.label.rings"));
  
    _everyRingButton = new JRadioButton(I18n.getString("createlayer.polytopoint.button.allrings"), false);
    _everyRingButton.addActionListener(this);
    buttonGroup.add(_everyRingButton);
    // Largest-ring starts selected, so the default is one point for the largest ring of each
    // polygon.
    _largestOnlyButton = new JRadioButton(I18n.getString("createlayer.polytopoint.button.largestring"), true);
    _largestOnlyButton.addActionListener(this);
    buttonGroup.add(_largestOnlyButton);
    
    box.add(Box.createRigidArea(new Dimension(12, 0)));
    box.add(rings);
    box.add(Box.createRigidArea(new Dimension(4, 0)));
    box.add(_everyRingButton);
    box.add(Box.createRigidArea(new Dimension(4, 0)));
    box.add(_largestOnlyButton);
    box.add(Box.createHorizontalGlue());
    
    add(box);
  }
  
  
  public boolean isSelectOperation() {
    return false;
  }
  
  
  public boolean alwaysUseDefaultName() {
    return false;
  }
  
  
  /**
   * Always true, since the source is fixed when the panel is constructed and either button choice
   * is valid.
   */
  public boolean isSelectionValid() {
    return true;
  }
  
  
  public String getActionDescription() {
    // The message key depends on the ring choice; the result descriptions below do not.
    if (_everyRingButton.isSelected()) {
      return I18n.getString("createlayer.polytopoint.actiondescription.all", _source);
    }
    else {
      return I18n.getString("createlayer.polytopoint.actiondescription.largest", _source);
    }
  }
  
  
  public String getResultDescription() {
    return I18n.getString("createlayer.polytopoint.resultdescription",
                          _source);
  }
  
  
  public String getShortResultDescription() {
    return I18n.getString("createlayer.polytopoint.shortresultdescription",
                          _source);
  }
  
  
  /**
   * makeLink is not read; the worker receives the result description and true when every ring
   * should produce a point.
   */
  public Worker getWorker(String layerName, boolean makeLink) {
    return new ConvertPolygonToPointsWorker(_source, layerName,
                                            getResultDescription(),
                                            _everyRingButton.isSelected());
  }
  
  
  public void copySettings(AnalysisOperationPanel copyFrom) {
    // The cast throws ClassCastException unless copyFrom is a panel of this class; only the
    // every-ring button is set from the other panel.
    ConvertPolygonToPointsOperationPanel copyFromPanel = (ConvertPolygonToPointsOperationPanel) copyFrom;
    _everyRingButton.setSelected(copyFromPanel._everyRingButton.isSelected());
  }
  
  
  public void actionPerformed(ActionEvent evt) {
    // Both buttons share this handler, so either click notifies listeners that the action
    // description may have changed.
    fireChange();
  }
}
