/*
 * Keeps the ordered selections made from one SelectionSource, tells structure listeners of each
 * insert and delete, and posts undoable edits when the user deletes a selection. add appends and
 * fires an insert at the new last index. remove(int) fires the delete, takes the element out,
 * posts a DeleteSelectionEdit to the undo listeners and disposes the selection. removeNoUndo does
 * the same without posting an edit, so unmarshal and redo change the list without adding to the
 * undo history. marshal and unmarshal convert the list to and from a JDOM element with one child
 * per selection.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.event.ListStructureSupport;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StructuredList;

import java.util.List;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEditSupport;

import org.jdom.Element;

/** A <code>StructuredList</code> whose elements are all the 
 *  <code>Selection</code>s on a particular layer.
 *  
 */
public class SelectionList implements StructuredList {
  /**
   * Supplies the source for every selection rebuilt in unmarshal.
   */
  private SelectionSource _source;
  private List _selections;
  private ListStructureSupport _listSupport;
  private UndoableEditSupport _editSupport;
  
  /** Delete <code>Selection</code>s from a <code>SelectionList</code>.
   * 
   */
  private class DeleteSelectionEdit extends AbstractUndoableEdit 
  implements LayerEdit {
    /**
     * The removed selection, kept so that undo can put the same object back.
     */
    private Selection _selection;

    public DeleteSelectionEdit(Selection selection) {
      _selection = selection;
    }

    public void undo() throws CannotUndoException {
      super.undo();

      // Undo appends the selection at the end of the list, not at a stored index. The contains
      // check keeps it from being added twice if it is already back in the list.
      if (!contains(_selection)) {
        add(_selection);
        _selection.unDispose();
      }
    }

    public void redo() throws CannotRedoException {
      super.redo();

      // Redo removes without posting, so replaying the edit does not push a second
      // DeleteSelectionEdit.
      removeNoUndo(_selection);
    }

    public String getPresentationName() {
      return I18n.getString("selectionlist.action.deleteselection");
    }

    public Layer getLayer() {
      return _selection.getLayer();
    }
  }

  public SelectionList(SelectionSource source) {
    _source = source;
    _selections = new MyArrayList();
    _listSupport = new ListStructureSupport(this);
    _editSupport = new UndoableEditSupport(this);
  }

  /* Implements StructuredList.marshal(). */
  public Element marshal(Element element) {
    for (int i = 0; i < getSize(); i++) {
      element.addContent(getSelection(i).marshal(new Element("selection")));
    }

    return element;
  }

  /* Implements StructuredList.unmarshal(). */
  public void unmarshal(Element element) {
    // Remove all existing Selections from the list.
    for (int i = getSize() - 1; i >= 0; i--) {
      // Walks from the end, so removing index i leaves the indices still to be visited unchanged.
      // removeNoUndo keeps loading out of the undo history.
      removeNoUndo(getSelection(i));
    }

    // Create new Selections from the Element's content and add them 
    // to this object.
    List selectList = element.getChildren();
    // Every child becomes a selection, whatever its tag name; marshal writes them as "selection"
    // elements.
    for (int i = 0; i < selectList.size(); i++) {
      add(new Selection(_source, (Element) selectList.get(i)));
    }
  }

  public Selection getSelection(int index) {
    return (Selection) _selections.get(index);
  }

  public Selection getSelectionByName(String name) {
    for (int i = 0; i < getSize(); i++) {
      Selection selection = getSelection(i);
      // Returns the first selection whose name equals the argument, or null when none matches.
      if (selection.getName().equals(name)) {
        return selection;
      }
    }

    return null;
  }

  public boolean contains(Selection selection) {
    return _selections.contains(selection);
  }

  public void add(Selection selection) {
    // The size before appending is the index the new element lands at, so a list of three reports
    // index 3 to listeners.
    int index = _selections.size();
    _selections.add(selection);
    _listSupport.fireInsert(index);
  }

  public void remove(Selection selection) {
    int index = indexOf(selection);
    // A selection that is not in the list is ignored and no edit is posted.
    if (index >= 0) {
      remove(index);
    }
  }

  public Selection remove(int index) {
    // Listeners get the delete event before the element is taken out of the list.
    _listSupport.fireDelete(index);
    Selection selection = (Selection) _selections.remove(index);
    // Posting hands the edit to each registered UndoableEditListener. The selection is disposed
    // afterwards, and the edit's undo un-disposes it.
    _editSupport.postEdit(new DeleteSelectionEdit(selection));
    selection.dispose();
    return selection;
  }

  public void addUndoableEditListener(UndoableEditListener listener) {
    _editSupport.addUndoableEditListener(listener);
  }

  public void removeUndoableEditListener(UndoableEditListener listener) {
    _editSupport.removeUndoableEditListener(listener);
  }

  /**
   * Removes an element found by indexOf, fires the delete and disposes it, but posts no undoable
   * edit. A selection that is absent is ignored.
   */
  protected void removeNoUndo(Selection selection) {
    int index = indexOf(selection);
    if (index >= 0) {
      _listSupport.fireDelete(index);
      _selections.remove(index);
      selection.dispose();
    }
  }

  /* Implements ListModel.getSize(). */
  public int getSize() {
    return _selections.size();
  }

  /* Implements ListModel.getElementAt(). */
  public Object getElementAt(int index) {
    return getSelection(index);
  }
  
  public int indexOf(Object object) {
    return _selections.indexOf(object);
  }

  /* Implements StructuredList.addListStructureListener(). */
  public void addListStructureListener(ListStructureListener listener) {
    _listSupport.addListener(listener);
  }

  /* Implements StructuredList.removeListStructureListener(). */
  public void removeListStructureListener(ListStructureListener listener) {
    _listSupport.removeListener(listener);
  }
}
