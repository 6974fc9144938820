package edu.sydario.myworld.layer;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.mouse.MapMouseMode;

import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * LayerEditor is the base class for visual objects used to edit the
 * attributes of a possibly multi-component layer within a LayerContainer.
 *
 */
public abstract class LayerEditor implements KeyListener, PropertyChangeListener {

  /** Property name for element selection changes. */
  public static final String ELEMENT_SELECTED_PROPERTY = "elementSelected";

  /** The container for this editor. */
  protected final LayerContainer _container;

  private ChangeSupport _changeSupport;
  private UndoableEditSupport _editSupport;

  /** Constructs an editor for the specified container and registers it as a
   * property change listener on that container. */
  public LayerEditor(LayerContainer container) {
    _container = container;
    _changeSupport = new ChangeSupport(this);
    // This editor is the source reported in the UndoableEditEvents sent to edit listeners.
    _editSupport = new UndoableEditSupport(this);
    _container.addPropertyChangeListener(this);
  }

  /** Paints any annotations for this editor onto the specified graphics
   * context. The clip region of the graphics context will be set to the
   * dirty rectangle for this paint operation. */
  public abstract void paint(Graphics2D g, Rectangle2D dirty);

  /** Gets the mouse interaction modes this editor interprets. */
  public abstract MapMouseMode[] getMouseModes();

  /** Gets the editor component displayed in the map component panel. */
  public abstract JComponent getSmallEditorComponent();

  /** Gets the editor component displayed in a larger overlay region over the
   * edited layer. */
  public abstract JComponent getLargeEditorComponent();

  /** Determines whether any element of this editor is selected. */
  public abstract boolean isElementSelected();

  /** Gets the bounding model rect of any selected element of this editor. */
  public abstract Rectangle2D getSelectedElementBounds();

  /** Gets a string description of any selected element of this editor.*/
  public abstract String getSelectedElementDescription();

  /** Saves the changes made by this editor. */
  public abstract void saveChanges();

  /** Disposes of any resources held by this editor. */
  public void dispose() {
    // This undoes the registration made in the constructor. Subclasses that override dispose must
    // call this method, or the container keeps notifying the editor.
    _container.removePropertyChangeListener(this);
  }

  // -- LISTENERS -------------------------------------------------------------

  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    _changeSupport.removeListener(listener);
  }

  /** Fires any registered change listeners. */
  public void fireChange(){
    _changeSupport.fireChange();
  }

  public void addUndoableEditListener(UndoableEditListener listener) {
    _editSupport.addUndoableEditListener(listener);
  }

  public void removeUndoableEditListener(UndoableEditListener listener) {
    _editSupport.removeUndoableEditListener(listener);
  }

  /** Posts the specified layer edit for use in undoing and redoing changes made
   * by this editor. */
  public void postEdit(UndoableEdit edit) {
    // UndoableEditSupport delivers the edit to every registered UndoableEditListener. Edits posted
    // between beginUpdate and endUpdate are grouped into one compound edit instead.
    _editSupport.postEdit(edit);
  }

  // -- PROPERTY CHANGE LISTENER ----------------------------------------------

  public void propertyChange(PropertyChangeEvent event) {
    // This is a no-op method which should be overridden by subclasses which
    // require specific events from the container.
  }

}
