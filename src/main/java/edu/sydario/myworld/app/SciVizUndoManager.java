/*
 * Keeps undo history in which bursts of edits from one source are merged into one undoable step,
 * and keeps the Undo and Redo actions in step with that history. Incoming edits are collected in a
 * pending compound edit while they keep arriving from the same source within 600 ms of each other.
 * A Swing timer, restarted on every edit, commits the pending group when the gap passes. undo()
 * commits a pending group first; redo() rolls it back and drops it. Edits can be grouped by the
 * layer they touch and discarded per layer.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class SciVizUndoManager extends UndoManager implements ActionListener {
  /**
   * Maximum gap in milliseconds between two edits of one group, and the timer's delay.
   */
  private static final int EDIT_COMPOSITION_THRESHOLD = 600;

  private static class SciVizCompoundEdit extends CompoundEdit {
    public SciVizCompoundEdit() { }

    /**
     * Returns the first non-null layer among the children, in the order they were added, looking
     * inside nested compound edits of this type; a group with no layer edits gives null.
     */
    public Layer getLayer() {
      for(int i=0; i<edits.size(); i++) {
        Layer layer = SciVizUndoManager.getEditLayer(edits.get(i));

        if(layer != null) {
          return layer;
        }
      }

      return null;
    }
  }

  /**
   * Only LayerEdit and this class's compound edits carry a layer; any other edit, including a
   * plain CompoundEdit, yields null.
   */
  private static Layer getEditLayer(UndoableEdit edit) {
    if(edit instanceof LayerEdit) {
      return ((LayerEdit)edit).getLayer();
    }
    else if(edit instanceof SciVizCompoundEdit) {
      return ((SciVizCompoundEdit)edit).getLayer();
    }

    return null;
  }

  private Action _undoAction = new AbstractAction(I18n.getString("menu.edit.undo")) {
    public void actionPerformed(ActionEvent e) {
      try {
        undo();
      }
      catch(CannotUndoException ignore) {}
    }
  };

  private Action _redoAction;

  private Timer _timer;

  private CompoundEdit _currentEdit;

  private long _lastEditTime;

  private Object _lastEditSource;

  public SciVizUndoManager() {
    _undoAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.edit.undo.keystroke"));
    _undoAction.setEnabled(false);

    _redoAction = new AbstractAction(I18n.getString("menu.edit.redo")) {
      public void actionPerformed(ActionEvent e) {
        try {
          redo();
        }
        catch(CannotRedoException ignore) {}
      }
    };
    _redoAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.edit.redo.keystroke"));
    _redoAction.setEnabled(false);

    // The timer calls back into actionPerformed once the composition gap has passed without a new
    // edit.
    _timer = new Timer(EDIT_COMPOSITION_THRESHOLD, this);
    _currentEdit = null;
    _lastEditTime = 0;
    _lastEditSource = null;
  }

  public Action getUndoAction() {
    return _undoAction;
  }

  public Action getRedoAction() {
    return _redoAction;
  }

  public synchronized void discardLayerEdits(Layer layer) {
    // Walks backwards so removing an entry with trimEdits does not shift the indices still to be
    // visited; trimEdits also moves the next-add index for each removed edit.
    for(int i=edits.size()-1; i>=0; i--) {
      Layer editLayer = getEditLayer(edits.get(i));

      if(editLayer != null && editLayer.equals(layer)) {
        trimEdits(i, i);
      }
    }

    updateActions();
  }

  public synchronized void discardAllEdits() {
    super.discardAllEdits();
    updateActions();
  }

  public synchronized void undo() throws CannotUndoException {
    // The pending group is not yet in the history, so it is committed first and becomes the step
    // that gets undone.
    completeCurrentEdit();
    super.undo();
    updateActions();
  }

  public synchronized String getUndoPresentationName() {
    // With a group still pending and nothing committed, the localized menu label is returned
    // instead of the base class's text.
    if(isInProgress() && !canUndo()) {
      return I18n.getString("menu.edit.undo");
    }

    return super.getUndoPresentationName();
  }

  public synchronized void redo() throws CannotRedoException {
    // The pending group is reverted and thrown away, not recorded, so redo starts from the state
    // the stored edits were recorded against.
    undoCurrentEdit();
    super.redo();
    updateActions();
  }

  public synchronized String getRedoPresentationName() {
    if(isInProgress() && !canRedo()) {
      return I18n.getString("menu.edit.redo");
    }

    return super.getRedoPresentationName();
  }

  public synchronized boolean addEdit(UndoableEdit edit) {
    // Every edit committed from a pending group passes through here, so the action labels and
    // enabled states are refreshed each time.
    boolean toreturn = super.addEdit(edit);
    updateActions();
    return toreturn;
  }

  private void completeCurrentEdit() {
    if(_currentEdit != null) {
      // end() closes the group so it accepts no more edits before it goes into the history.
      _currentEdit.end();
      addEdit(_currentEdit);
      _currentEdit = null;
      _lastEditTime = 0;
      _lastEditSource = null;
      _timer.stop();
    }
  }

  private void undoCurrentEdit() {
    if(_currentEdit != null) {
      _currentEdit.end();
      _currentEdit.undo();
      _currentEdit = null;
      _lastEditTime = 0;
      _lastEditSource = null;
      _timer.stop();
    }
  }

  private void updateActions() {
    _undoAction.setEnabled(canUndo());
    _undoAction.putValue(Action.NAME, getUndoPresentationName());

    _redoAction.setEnabled(canRedo());
    _redoAction.putValue(Action.NAME, getRedoPresentationName());
  }

  public void actionPerformed(ActionEvent e) {
    // Reacts only to the composition timer.
    if(e.getSource() == _timer) {
      completeCurrentEdit();
    }
  }

  /**
   * Does not call the base method: edits are buffered in the pending group, not added to the
   * history directly.
   */
  public void undoableEditHappened(UndoableEditEvent e) {
    _timer.stop();
    long time = System.currentTimeMillis();
    Object source = e.getSource();

    if(_currentEdit == null) {
      _currentEdit = new SciVizCompoundEdit();
    }
    else if(source != _lastEditSource || time - _lastEditTime > EDIT_COMPOSITION_THRESHOLD) {
      completeCurrentEdit();
      _currentEdit = new SciVizCompoundEdit();
    }

    _currentEdit.addEdit(e.getEdit());
    _lastEditTime = time;
    _lastEditSource = source;

    // Restarting pushes the commit to 600 ms after this latest edit.
    _timer.restart();
  }
}
