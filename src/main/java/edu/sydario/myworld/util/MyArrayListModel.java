package edu.sydario.myworld.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model of the data stored in the <code>JList</code>, <code>JComboBox</code>
 * etc. Listeners are notified when an operation changes the list.
 */
public class MyArrayListModel extends MyArrayList implements ListModel
  {
  /**
   * The listener list is itself a MyArrayList. It is read and changed under this model's monitor.
   */
  private List _listDataListeners= new MyArrayList(5);

  /*****************************************************************************
   * Constructs an empty array with the desired storage capacity.
   *
   * @param initialCapacity  the find capacity of the array
   */
  public MyArrayListModel(int initialCapacity)
    { super(initialCapacity); }

  /*****************************************************************************
   * Constructs an empty array with a default capacity.
   */
  public MyArrayListModel()
      { super(); }

  /*****************************************************************************
   * Constructs a list comprised of the elements of the specified
   * collection, in the order they are returned by the collection's iterator.
   *
   * @param collection  the collection whose elements are to be placed
   *                    into this list
   */
  public MyArrayListModel(Collection collection)
    { super(collection); }

  /*****************************************************************************
   * Constructs a list comprised of the elements of the specified
   * array as the initial elemets.
   *
   * @param objects  the objects that are initial elements of the list
   */
  public MyArrayListModel(Object[] objects)
    { super(objects); }

  /*****************************************************************************
   * Moves an element at one index to an another which causes the elements
   * inbetween to shift as approprate.
   *
   * @param fromIndex  index of object to be moved
   * @param toIndex    index of where object should be moved to
   */
  public void moveElement(int fromIndex, int toIndex)
    {
    // The event fires after the move. The range covers both indices because every element between
    // them shifted.
    super.moveElement(fromIndex, toIndex);
    int min= Math.min(fromIndex, toIndex);
    int max= Math.max(fromIndex, toIndex);
    fireListData(ListDataEvent.CONTENTS_CHANGED, min, max);
    }

  /*****************************************************************************
   * Sorts the array. The items in the array must implement the Comparable
   * interface and have sensical equals and compareTo methods.
   */
  public void sort()
        {
        super.sort();
        // Sorting may move any element, so the event reports the whole list from index 0 as
        // changed.
        fireListData (ListDataEvent.CONTENTS_CHANGED, 0, size()- 1);
        }

  /*****************************************************************************
   * Sorts the array with respect to the comparator.
   *
   * @param comparator  the comparator to use when comparing objects
   */
  public void sort(Comparator comparator)
        {
        super.sort(comparator);
        fireListData (ListDataEvent.CONTENTS_CHANGED, 0, size()- 1);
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
        // The base set runs its itemRemoved and itemAdded callbacks before this event is fired.
        Object oldValue= super.set(index, element);
        fireListData(ListDataEvent.CONTENTS_CHANGED, index, index);
        return oldValue;
        }

    /*****************************************************************************
     * Appends the specified object to the end of this list.
     *
     * @param object  the object to be added
     * @return  the result of the underlying add
     */
     public boolean add(Object object)
        {
        // The size is read before the append, so it is the new element's index. For example, a
        // list of 3 reports index 3.
        final int index= this.size();
        boolean result= super.add(object);
        fireListData(ListDataEvent.INTERVAL_ADDED, index, index);
        return result;
        }

    /*****************************************************************************
     * Inserts the specified element at the specified position in this list.
     *
     * @param index    the index into the list to insert into
     * @param element  the element to be added
     */
    public void add(int index, Object element)
        {
        // The event fires after the insert, so listeners can read the new element at index.
        super.add(index, element);
        fireListData(ListDataEvent.INTERVAL_ADDED, index, index);
        }

    /*****************************************************************************
     * Removes the element at the specified position in the list.
     *
     * @param index  the index of the object to remove
     */
    public Object remove(int index)
        {
        // The event fires after removal. Removal by value in the base class dispatches here too,
        // so it also notifies listeners.
        Object removedObject= super.remove(index);
        fireListData(ListDataEvent.INTERVAL_REMOVED, index, index);
        return removedObject;
        }

    /*****************************************************************************
     * Removes all items from the collection.
     */
    public void clear()
        {
        // The size must be captured first because it is zero once clear returns.
        final int initialSize= size();
        super.clear();
        if(initialSize > 0)
          { fireListData(ListDataEvent.INTERVAL_REMOVED, 0, initialSize- 1); }
        }

    /*****************************************************************************
     * Adds all of the objects in the collection to the end of this collection.
     */
    public boolean addAll(Collection collection)
      {
      // The old size marks where the added interval starts.
      final int initialSize= size();
      boolean result= super.addAll(collection);
      if(collection.size() > 0)
        { fireListData(ListDataEvent.INTERVAL_ADDED, initialSize, initialSize+ collection.size()- 1); }
      return result;
      }

    /*****************************************************************************
     * Inserts all of the elements in the specified collection into this
     * list, starting at the specified position.
     *
     * @param index       the place in the array to begin inserting the
     *                    new elements
     * @param collection  the elements to insert
     */
    public boolean addAll(int index, Collection collection)
      {
      boolean result= super.addAll(index, collection);
      // The event fires after the base class has run itemAdded for every new element.
      if(collection.size() > 0)
        { fireListData(ListDataEvent.INTERVAL_ADDED, index, index+ collection.size()- 1); }
      return result;
      }

    /*****************************************************************************
     * Removes all items from the collection that are not contained by the
     * specified collection and add all items in the collection not currently in
     * the list. This always fires a single change event covering the old and
     * new extent of the list.
     *
     * @param collection  the new values of the array.
     */
    public void replaceAll(Collection collection)
        {
        // The old count is read first so the event spans the longer of the old and new contents.
        // For example, 8 old and 5 new elements give a range from 0 to 7.
        int initialSize= this._elementCount;
        super.replaceAll(collection);
        fireListData(ListDataEvent.CONTENTS_CHANGED, 0, Math.max(initialSize, this._elementCount)- 1);
        }

    /*****************************************************************************
     * Adds the listener if it is not already there.
     *
     * @param listener  listener to be notified
     */
  public synchronized void addListDataListener(ListDataListener listener)
    {
    // An equal listener that is already registered is not added again, so each listener hears each
    // event once.
    if(!this._listDataListeners.contains(listener))
      { this._listDataListeners.add(listener); }
    }

  /*****************************************************************************
   * Removes the listener.
   *
   * @param listener  listener to be removed
   */
  public synchronized void removeListDataListener(ListDataListener listener)
    { this._listDataListeners.remove(listener); }

  /*****************************************************************************
   * Removes all ListDataListeners.
   */
  public synchronized void removeAllListDataListeners()
      { this._listDataListeners.clear(); }

  /*****************************************************************************
   * Number of elements in the collection.
   *
   * @return  count
   */
  public int getSize()
    { return this.size(); }

  /*****************************************************************************
   * Object at a particular index.
   *
   * @param index  index into collection
   * @return Object at index
   */
  public Object getElementAt(int index)
    { return index < 0 ? null : this.get(index); }

  /*****************************************************************************
   * Iterates through the list notifying the listeners that the type of event
   * just occurred.
   */
  protected void fireListData(int type, int field1, int field2)
      {
      // The lock is held only while the listeners are copied, and they run outside it. A listener
      // may add or remove listeners during a callback, and the change applies from the next event.
      if(this._listDataListeners.size() > 0)
        {
        ListDataListener[] nListeners;
        synchronized(this)
          {
          nListeners= new ListDataListener[this._listDataListeners.size()];
          // The array is made exactly the list's size, so toArray fills it and returns it typed as
          // ListDataListener[].
          nListeners= (ListDataListener[])this._listDataListeners.toArray(nListeners);
          }
        ListDataEvent event;
        // All listeners receive the same event object.
        event= new ListDataEvent(this, type, field1, field2);
        switch(type)
          {
          case ListDataEvent.CONTENTS_CHANGED:
            for(int index= 0; index < nListeners.length; )
              { nListeners[index++].contentsChanged(event); }
            break;
          case ListDataEvent.INTERVAL_ADDED:
            for(int index= 0; index < nListeners.length; )
              { nListeners[index++].intervalAdded(event); }
            break;
          case ListDataEvent.INTERVAL_REMOVED:
            for(int index= 0; index < nListeners.length; )
              { nListeners[index++].intervalRemoved(event); }
            break;
          // Any other event type is dropped without notifying anyone.
          default: break;
          }
        }
      }

  }
