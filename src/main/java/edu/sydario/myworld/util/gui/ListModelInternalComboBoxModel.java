package edu.sydario.myworld.util.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * An InternalComboBoxModel backed by a ListModel.  This class handles the best
 * it can the problem of mirroing a ListModel that can change after it has been
 * attached to a combo box.
 *
 */
public class ListModelInternalComboBoxModel extends AbstractListModel
implements ListDataListener, InternalComboBoxModel {

  /** The list model that backs this combo box model. */
	protected final ListModel _list;
  
  /** The selected item. */
  private Object _selectedItem = null;
  
  /**
   * Make a new ListModelInternalComboBoxModel.
   * @param model The list model that backs this combo box model.
   */
  public ListModelInternalComboBoxModel(ListModel model) {
    super();
    _list = model;
		// The first element starts selected; an empty list leaves the selection null.
		if (_list.getSize() > 0) {
			_selectedItem = _list.getElementAt(0);
		}
  }
  
  /** Ensure that the selection remains valid. */
	protected void ensureSelectionValid() {
  	// A null selection stays null. Only a selected item that no longer appears is replaced, either
  	// by the first element or by null if the list is empty.
  	if (_selectedItem != null) { // if not previously null, might not be now
  		// check the items
			for (int i = 0; i < getSize(); i++) {
				// Compared with equals, so an equal replacement element keeps the selection.
				if (getElementAt(i).equals(_selectedItem)) return;  // okay
			}
			
			// not found so select first
			setSelectedItem(getSize() > 0 ? getElementAt(0) : null);
  	}
	}
  
  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////// ComboBoxModel ////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	/** Part of the ComboBoxModel interface. */
  public int getSize() {
    return _list.getSize();
  }
  
  /** Part of the ComboBoxModel interface. */
  public Object getElementAt(int index) {
  	return _list.getElementAt(index);
  }
  
  /** Part of the ComboBoxModel interface. */
  public Object getSelectedItem() {
    return _selectedItem;
  }

  /** Part of the ComboBoxModel interface. */
  public void setSelectedItem(Object item) {
		// This is an identity comparison: setting an equal but distinct object still replaces the
		// selection and notifies listeners.
		if (item != _selectedItem) {
			_selectedItem = item;
			// The -1 indices report a selection change rather than a change to the items.
			fireContentsChanged(this, -1, -1);
		}
  }
  
	////////////////////////////////////////////////////////////////////////////
	//////////////////////////// InternalComboBoxModel ////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	/** Part of the InternalComboBoxModel interface. */
  public void addNotify() {
    // The backing list references this model only while it is attached; removeNotify undoes both
    // steps.
    _list.addListDataListener(this);
    if (_list instanceof InternalComboBoxModel) {
    	((InternalComboBoxModel) _list).addNotify();
    }
    // The list may have changed while detached with no events reaching this model, so the combo
    // box is told the whole contents changed before the selection is rechecked.
    fireContentsChanged(this, 0, getSize());
    ensureSelectionValid();
  }
  
  /** Part of the InternalComboBoxModel interface. */
	public void removeNotify() {
	  _list.removeListDataListener(this);
    if (_list instanceof InternalComboBoxModel) {
    	((InternalComboBoxModel) _list).removeNotify();
    }
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////// ListDataListener ////////////////////////////
	////////////////////////////////////////////////////////////////////////////

  /** Part of the ListDataListener interface. */
  public void contentsChanged(ListDataEvent event) {
    // Events are re-fired with this model as the source. The selection is then rechecked, since
    // the selected item may have been changed or removed.
    fireContentsChanged(this, event.getIndex0(), event.getIndex1());
    ensureSelectionValid();
  }
  
  /** Part of the ListDataListener interface. */
  public void intervalAdded(ListDataEvent event) {
    fireIntervalAdded(this, event.getIndex0(), event.getIndex1());
    ensureSelectionValid();
  }
  
  /** Part of the ListDataListener interface. */
  public void intervalRemoved(ListDataEvent event) {
    fireIntervalRemoved(this, event.getIndex0(), event.getIndex1());
    ensureSelectionValid();
  }
}
