/*
 * Merges the elements of several ListModels into one combo box model, keeping only the elements
 * that the ListFilter accepts, or all of them when the filter is null. Adding or removing a model,
 * changing the filter or any data event from a source rebuilds the whole element list in update.
 * removeNotify drops the listeners and elements and keeps the selection only through a
 * SoftReference. addNotify registers again, restores the selection if it has not been collected,
 * and rebuilds.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FilteredListModelInternalComboBoxModel extends AbstractListModel implements ListDataListener,
		InternalComboBoxModel {

	private List						_listModels;
	private List						_elements;
	private ListFilter			_filter;

	private Object					_selectedItem;

	public FilteredListModelInternalComboBoxModel() {
		this(null);
	}

	public FilteredListModelInternalComboBoxModel(ListFilter filter) {
		// Source models in the order added; their elements are concatenated in that order.
		_listModels = new MyArrayList(5);
		_elements = new MyArrayList();

		_selectedItem = null;
		_filter = filter;
	}

	public void add(ListModel listModel) {
		_listModels.add(listModel);
		listModel.addListDataListener(this);
		update();
	}

	public void remove(ListModel listModel) {
		if (_listModels.contains(listModel)) {
			_listModels.remove(listModel);
			listModel.removeListDataListener(this);
			update();
		}
	}
	
	public boolean contains(Object o) {
		return _elements.contains(o);
	}

	public ListFilter getFilter() {
		return _filter;
	}

	public void setFilter(ListFilter filter) {
		_filter = filter;
		update();
	}

	/**
	 * Rebuilds from scratch rather than applying the event's interval, so the order always follows
	 * the source models. The same object is added twice if two sources hold it.
	 */
	public void update() {
		int oldCount = _elements.size();
		_elements.clear();
		for (int i = 0; i < _listModels.size(); i++) {
			ListModel model = (ListModel) _listModels.get(i);
			for (int j = 0; j < model.getSize(); j++) {
				Object o = model.getElementAt(j);
				if (_filter == null || _filter.accept(o)) {
					_elements.add(o);
				}
			}
		}
		boolean structureChanged = false;
		if(_selectedItem != null && !_elements.contains(_selectedItem)) {
			// A selection that has left the list falls back to the first element, or to null when
			// the list is empty. A null selection is left as it is.
			_selectedItem = _elements.isEmpty() ? null : _elements.get(0);
			structureChanged = true;
		}
		// Index -1 marks a selection change for the combo box. The range covers both the old and
		// the new size so removed rows repaint: shrinking from 5 to 3 elements reports 0 to 5.
		fireContentsChanged(this, structureChanged ? -1 : 0, Math.max(oldCount, _elements.size()));
	}

	public int getSize() {
		return _elements.size();
	}

	public Object getElementAt(int index) {
		return _elements.get(index);
	}

	public Object getSelectedItem() {
		return _selectedItem;
	}

	public void setSelectedItem(Object o) {
		if (o != _selectedItem) {
			_selectedItem = o;
			// Indices -1, -1 report a selection change with no change to the contents.
			fireContentsChanged(this, -1, -1);
		}
	}

	public void addNotify() {
		for (int i = 0; i < _listModels.size(); i++) {
			ListModel model = (ListModel) _listModels.get(i);
			if (model instanceof InternalComboBoxModel) {
				((InternalComboBoxModel) model).addNotify();
			}
			model.addListDataListener(this);
		}
		// If the referent has been collected, get() returns null and the selection becomes null
		// before update runs.
		if (_selectedItem != null && _selectedItem instanceof Reference) {
			_selectedItem = ((Reference) _selectedItem).get();
		}
		update();
	}

	public void removeNotify() {
		for (int i = 0; i < _listModels.size(); i++) {
			ListModel model = (ListModel) _listModels.get(i);
			if (model instanceof InternalComboBoxModel) {
				((InternalComboBoxModel) model).removeNotify();
			}
			model.removeListDataListener(this);
		}
		// The elements are rebuilt by addNotify, so none are held while detached.
		_elements.clear();
		if (_selectedItem != null) {
			_selectedItem = new SoftReference(_selectedItem);
		}
	}

	public void contentsChanged(ListDataEvent e) {
		update();
	}

	public void intervalAdded(ListDataEvent e) {
		update();
	}

	public void intervalRemoved(ListDataEvent e) {
		update();
	}

}
