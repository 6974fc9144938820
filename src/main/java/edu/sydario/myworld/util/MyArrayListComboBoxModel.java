package edu.sydario.myworld.util;

import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;

/**
 * ComboBox model backed by a <code>MyArrayListModel</code>. The selected item
 * may be null.
 */
public class MyArrayListComboBoxModel
  extends MyArrayListModel
  implements ComboBoxModel
  {
  /**
   * Currently selected object.
   */
  private Object _selectedItem= null;

  /*****************************************************************************
   * For creation of an empty list.
   */
  public MyArrayListComboBoxModel()
    {
    super();
    // A newly built empty list has no elements, so the selection stays null.
    if(getSize() > 0)
      { _selectedItem= getElementAt(0); }
    }

  /*****************************************************************************
   * For creation of an initialized list from a Collection.
   */
  public MyArrayListComboBoxModel(Collection initialValues)
    {
    super(initialValues);
    // When the initial collection is not empty, its first element becomes the selection.
    if(getSize() > 0)
      { _selectedItem= getElementAt(0); }
    }

  /*****************************************************************************
   * For creation of an empty list with an initial capacity.
   */
  public MyArrayListComboBoxModel(int capacity)
    {
    super(capacity);
    if(getSize() > 0)
      { _selectedItem= getElementAt(0); }
    }

  /*****************************************************************************
   * Replaces the element at the specified position in this list with
   * the specified object.
   *
   * @param index    the index of the place to replace the old object with
   * @param element  the new object to place in the index
   * @return  the object that the index contained
   */
  public Object set(int index, Object element)
    {
    Object oldValue= super.set(index, element);
    // Once no element equal to the selection remains, the selection is cleared. The clear goes
    // through setSelectedItem, so it fires a change event.
    if((_selectedItem != null) && !contains(_selectedItem))
      { setSelectedItem(null); }
    return oldValue;
    }

  /*****************************************************************************
   * Removes the element at the specified position in the list.
   *
   * @param index  the index of the object to remove
   */
  public Object remove(int index)
    {
    Object old= super.remove(index);
    // Removing one copy of the selection keeps it selected if an equal element is still present.
    if((_selectedItem != null) && !contains(_selectedItem))
      { setSelectedItem(null); }
    return old;
    }

  /*****************************************************************************
   * Removes all items from the collection.
   */
  public void clear()
    {
    super.clear();
    // After clear the list is empty, so any non-null selection is reset.
    if((_selectedItem != null) && !contains(_selectedItem))
      { setSelectedItem(null); }
    }

  /*****************************************************************************
   * Removes all items from the collection that are not contained by the
   * specified collection and add all items in the collection not currently in
   * the list.
   *
   * @param collection  the new values of the array.
   */
  public void replaceAll(Collection collection)
    {
    super.replaceAll(collection);
    // The selection survives only if the new contents contain an equal element.
    if((_selectedItem != null)&& !contains(_selectedItem))
      { setSelectedItem(null); }
    }

  /*****************************************************************************
   * The currently selected object.
   *
   * @return  selected object
   */
  public Object getSelectedItem()
    { return _selectedItem; }

  /*****************************************************************************
   * Sets the selected item. Only fire events if the objects are actually
   * changing.
   *
   * @param object  the object to be selected
   */
  public void setSelectedItem(Object object)
    {
    // Selections are compared with equals. Selecting an equal but distinct object keeps the stored
    // reference and fires no event.
    if(_selectedItem == null ? object != null : !_selectedItem.equals(object))
      {
      _selectedItem= object;
      // The index range -1, -1 marks a selection change rather than a change to any element.
      fireListData(ListDataEvent.CONTENTS_CHANGED, -1, -1);
      }
    }

  }
