package edu.sydario.myworld.layer;

import javax.swing.undo.UndoableEdit;

/**
 * LayerEdit extends UndoableEdit in order for LayerEdit objects
 * to be recorded in the map editing history.
 *
 */
public interface LayerEdit extends UndoableEdit {

  /** Gets the layer changed in this edit. */
  public Layer getLayer();
}
