package edu.sydario.myworld.util;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model that combines a variable number of list models and
 * optionally filters their elements.
 */
public class FilteredListModel extends AbstractListModel implements ListDataListener {
  
  /**
   * List models to combine.
   */
  private List _listModels;
  /**
   * Filter to determine which elements should be shown (can be null).
   */
  private ListFilter _filter;
  
  /**
   * Construct a filtered list model with no filter.
   */
  public FilteredListModel() {
    this(null);
  }
  
  /**
   * Construct a filtered list model with the given filter.
   * 
   * @param filter  filter to apply.
   */
  public FilteredListModel(ListFilter filter) {
    // Models are searched in the order they were added, and their accepted elements form one list.
    _listModels = new MyArrayList(2);
    _filter = filter;
  }
  
  /**
   * Add a list model to combine with.
   * 
   * @param model  To add
   */
  public void add(ListModel model) {
    // Adding the same model twice shows its elements twice and registers this listener twice.
    _listModels.add(model);
    model.addListDataListener(this);
    fireContentsChanged(this, 0, getSize());
  }
  
  /**
   * Remove a list model from the ones that are combined.
   * 
   * @param model  To remove
   */
  public void remove(ListModel model) {
    if (_listModels.contains(model)) {
      // Removes only the first occurrence of a model that was added more than once.
      _listModels.remove(model);
      model.removeListDataListener(this);
      fireContentsChanged(this, 0, getSize());
    }
  }
  
  /**
   * Get the current filter.
   * 
   * @return The filter or null if not applicable
   */
  public ListFilter getFilter() {
    return _filter;
  }
  
  /**
   * Set the current filter.
   * 
   * @param filter  The desired filter or null for none
   */
  public void setFilter(ListFilter filter) {
    _filter = filter;
    fireContentsChanged(this, 0, getSize());
  }
  
  public boolean contains(Object object) {
    // The argument itself must pass the filter, and null is never contained.
    if (_filter != null && !_filter.accept(object))
      return false;
    
    if (object == null)
      return false;
    
    for (int m = 0; m < _listModels.size(); m++) {
      ListModel currentList = (ListModel)_listModels.get(m);
      for (int i = 0; i < currentList.getSize(); i++) {
        Object currentObject = currentList.getElementAt(i);
        
        if (_filter != null && !_filter.accept(currentObject))
          continue;
        
        if (object.equals(currentObject))
          return true;
      }
    }
    
    return false;
  }

  public int getSize() {
    int sz = 0;
    
    for (int m = 0; m < _listModels.size(); m++) {
      ListModel currentList = (ListModel)_listModels.get(m);
      for (int i = 0; i < currentList.getSize(); i++) {
        // The count is recomputed on every call, so its cost grows with the total number of
        // elements.
        if (_filter == null || _filter.accept(currentList.getElementAt(i)))
          sz++;
      }
    }
    
    return sz;
  }
  
  public Object getElementAt(int index) {
    int cnt = 0;
    
    for (int m = 0; m < _listModels.size(); m++) {
      ListModel currentList = (ListModel)_listModels.get(m);
      for (int i = 0; i < currentList.getSize(); i++) {
        Object o = currentList.getElementAt(i);
        if (_filter == null || _filter.accept(o)) {
          // index counts only accepted elements: with models [a, b] and [c] and b filtered out,
          // index 1 is c.
          if (cnt == index)
            return o;
          cnt++;
        }
      }
    }
    
    throw new ArrayIndexOutOfBoundsException(Integer.toString(index) + " >= " + Integer.toString(getSize()));
  }
  
  public void contentsChanged(ListDataEvent e) {
    // The whole combined range is reported as changed, since the source model's indices are not
    // shifted for earlier models or for filtered-out elements.
    fireContentsChanged(this, 0, getSize());
  }
  
  public void intervalAdded(ListDataEvent e) {
    fireContentsChanged(this, 0, getSize());
  }
  
  public void intervalRemoved(ListDataEvent e) {
    fireContentsChanged(this, 0, getSize());
  }
  
}
