/*
 * Holds the two arguments chosen for a clip and turns them into a ClipWorker. The panel has no
 * controls, so validity depends only on both arguments being present. The descriptions pass the
 * source and target objects themselves as message arguments, and getWorker passes the result
 * description on to become the new layer's metadata.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import javax.swing.BoxLayout;

/**
 * The analysis operation panel for an operation that clips one layer by
 * another.
 */
public class ClipOperationPanel
  extends      AnalysisOperationPanel {
  
  /**
   * The polygon source that does the clipping.
   */
  private SelectionSource _target;
  /**
   * The source whose features are clipped.
   */
  private SelectionSource _source;
  
  
  /**
   * Sole constructor.
   */
  public ClipOperationPanel(SelectionSource source, SelectionSource target) {
    super(BoxLayout.Y_AXIS);
    _source = source;
    _target = target;
  }
  
  
  public boolean isSelectOperation() {
    return false;
  }
  
  
  public boolean alwaysUseDefaultName() {
    return false;
  }
  
  
  public boolean isSelectionValid() {
    // Either argument can be null when the operation panel is built before both have been chosen.
    return _source != null && _target != null;
  }
  
  
  public String getActionDescription() {
    return I18n.getString("createlayer.clip.actiondescription", _source, _target);
  }
  
  
  public String getResultDescription() {
    return I18n.getString("createlayer.clip.resultdescription",
                          _source, _target);
  }
  
  
  public String getShortResultDescription() {
    return I18n.getString("createlayer.clip.shortresultdescription",
                          _source, _target);
  }
  
  
  /**
   * makeLink is not read; the result description goes to the worker, which uses it as the new
   * layer's metadata text.
   */
  public Worker getWorker(String layerName, boolean makeLink) {
    return new ClipWorker(_source, _target, layerName,
                          getResultDescription());
  }
  
  
  public void copySettings(AnalysisOperationPanel copyFrom) {
    // There are no settings to copy.
  }
}
