package edu.sydario.myworld.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/**
 * ArrayList variant that notifies subclasses through <code>itemAdded</code>
 * and <code>itemRemoved</code> whenever items enter or leave the list.
 */
public class MyArrayList
    extends AbstractList
    implements Cloneable, List, RandomAccess, Serializable
  {
    /**
     * The actual items in the list.
     */
    protected transient Object[] _elementData;

    /*****************************************************************************
     * The number of items in the list.
     */
    protected int _elementCount= 0;

    /*****************************************************************************
     * A global reusable empty list.
     */
    public static final MyArrayList EMPTY_LIST= new MyArrayList(0)
        {
        // The five add overloads are overridden to ignore their arguments and return false, so
        // adding through them leaves this shared instance empty.
        public boolean add(Object obj) { return false; }
        public boolean addAll(Object[] objects) { return false; }
        public void add(int index, Object obj) {}
        public boolean addAll(Collection c) { return false; }
        public boolean addAll(int index, Collection c) { return false; }
        };

    /*****************************************************************************
     * Constructs an empty array with the desired storage capacity.
     *
     * @param initialCapacity  the find capacity of the array
     */
    public MyArrayList(int initialCapacity)
      {
      super();
      // The argument is only the capacity and the list starts with size zero. A negative capacity
      // makes the allocation throw NegativeArraySizeException.
      this._elementData= new Object[initialCapacity];
      }

    /*****************************************************************************
     * Constructs an empty array with a default capacity.
     */
    public MyArrayList()
        { this(10); }

    /*****************************************************************************
     * Constructs a list comprised of the elements of the specified
     * collection, in the order they are returned by the collection's iterator.
     *
     * @param collection  the collection whose elements are to be placed
     *                    into this array
     */
    public MyArrayList(Collection collection)
      {
      super();
      // The size is read once and used as the element count. The initial elements do not trigger
      // any itemAdded callbacks.
      this._elementCount= collection.size();
      // The capacity is about ten percent above the size and never below it. For example, 25
      // elements give 27 slots, 5 give 5 and 0 give 0. The long multiply keeps large sizes from
      // overflowing int.
      this._elementData=
          new Object[(int)Math.min((this._elementCount*110L)/100L, Integer.MAX_VALUE)];
      // The target array is always at least size() long, so the collection fills it in place and
      // the returned array can be ignored.
      collection.toArray(this._elementData);
      }

    /*****************************************************************************
     * Constructs a list comprised of the elements of the specified
     * array as the initial elemets.
     *
     * @param objects  the objects that are initial elements of the list
     */
    public MyArrayList(Object[] objects)
      {
      super();
      this._elementCount= objects.length;
      // This uses the same ten percent headroom as the collection constructor. The initial
      // elements are not reported through itemAdded.
      this._elementData=
          new Object[(int)Math.min((this._elementCount*110L)/100L, Integer.MAX_VALUE)];
      System.arraycopy(objects, 0, this._elementData, 0, this._elementCount);
      }

    /*****************************************************************************
     * Moves an element at one index to an another which causes the elements
     * inbetween to shift as approprate.
     *
     * @param fromIndex  index of object to be moved
     * @param toIndex    index of where object should be moved to
     */
    public void moveElement(int fromIndex, int toIndex)
      {
      // fromIndex must name an existing element. toIndex may also equal the size, which moves the
      // element to the end.
      if(fromIndex >= this._elementCount|| fromIndex < 0)
        { throwIndexOutOfBoundsException(fromIndex); }
      if(toIndex > this._elementCount|| toIndex < 0)
        { throwIndexOutOfBoundsException(toIndex); }
      this.modCount++;
      Object toMove;
      // move the one object
      toMove= this._elementData[fromIndex];
      // The first step closes the gap left by the moved element. For example, in [a,b,c,d,e]
      // moving from 1 shifts c,d,e down to give [a,c,d,e,e].
      int moveCount= this._elementCount- fromIndex- 1;
      if (moveCount > 0)
        { System.arraycopy(this._elementData, fromIndex+ 1, this._elementData, fromIndex, moveCount); }
      // make room at the new location
      if(toIndex > fromIndex) { toIndex--; }
      // toIndex counts positions before the removal, so it drops by one when it lies after
      // fromIndex. The element then lands just before the one that was at toIndex. Moving 1 to 4
      // in [a,b,c,d,e] gives [a,c,d,b,e], and moving 1 to 5 gives [a,c,d,e,b].
      moveCount= this._elementCount- toIndex- 1;
      // This shifts the tail up one slot to open toIndex. The duplicate left by the first shift is
      // overwritten, so the size stays the same. No itemAdded or itemRemoved calls are made
      // because membership does not change.
      System.arraycopy(this._elementData, toIndex, this._elementData, toIndex+ 1, moveCount);
      // place the object in the new location
      this._elementData[toIndex]= toMove;
      }

    /*****************************************************************************
     * Sorts the array. The items in the array must implement the Comparable
     * interface and have sensical equals and compareTo methods. If any of
     * them are not mutually comparable then this will throw a
     * ClassCastException.
     */
    public void sort()
        {
        // Only the first size elements are copied out, so the unused null slots past the end are
        // never compared. Arrays.sort on objects is stable, so equal elements keep their relative
        // order.
        Object[] sorted= new Object[this._elementCount];
        System.arraycopy(this._elementData, 0, sorted, 0, this._elementCount);
        Arrays.sort(sorted);
        System.arraycopy(sorted, 0, this._elementData, 0, this._elementCount);
        }

    /*****************************************************************************
     * Sorts the array with respect to the comparator. If any of the objects
     * in the array are incompatible with the comparator then this will throw a
     * ClassCastException.
     *
     * @param comparator  the comparator to use when comparing objects
     */
    public void sort( Comparator comparator)
        {
        // Zero or one element is already in order, so the copy is skipped.
        if(this._elementCount > 1)
          {
          Object[] sorted= new Object[this._elementCount];
          System.arraycopy(this._elementData, 0, sorted, 0, this._elementCount);
          Arrays.sort(sorted, comparator);
          System.arraycopy(sorted, 0, this._elementData, 0, this._elementCount);
          }
        }

    /*****************************************************************************
     * Copies the components of this array into the specified array.
     * The item at index <code>k</code> in this array is copied into
     * component <code>k</code> of <code>array</code>. The array must be big
     * enough to hold all the objects in this array, else an
     * <code>IndexOutOfBoundsException</code> is thrown.
     *
     * @param array  the array into which the components get copied
     */
    public void copyInto(Object[] array)
        { System.arraycopy (this._elementData, 0, array, 0, this._elementCount); }

    /*****************************************************************************
     * Adds all of the elements of the array to this list.
     *
     * @param objects  the objects to add
     * @return  true if any elements were added
     */
    public boolean addAll(Object[] objects)
      {
      // modCount is bumped even when the array is empty. A null array throws NullPointerException
      // at the length read.
      this.modCount++;
      final int addedCount= objects.length;
      // if not enough room expand the elements array
      if (this._elementCount+ addedCount > this._elementData.length)
        { ensureCapacity(this._elementCount+ addedCount); }
      // place the new elements in their place
      Object object;
      // Each element is stored and counted before its itemAdded callback, so a subclass sees the
      // item already in the list.
      for (int index= 0; index < addedCount; ++index)
        {
        object= objects[index];
        this._elementData[this._elementCount++]= object;
        itemAdded(object);
        }
      return addedCount != 0;
      }

    /*****************************************************************************
     * Called after an object has been added to the collection.
     *
     * @param item  the object added
     */
    protected void itemAdded(Object item)
        {}

    /*****************************************************************************
     * Called after an object has been removed from the collection.
     *
     * @param item  the object removed
     */
    protected void itemRemoved(Object item)
        {}

    /*****************************************************************************
     * Throws an IndexOutOfBoundsException.
     *
     * @param index  the index which is out of bounds
     */
    private void throwIndexOutOfBoundsException(int index)
        { throw new IndexOutOfBoundsException("index: "+index+", size: "+this._elementCount); }

    /*****************************************************************************
     * Clones this class by copying all of it's private fields. It does not clone
     * the contained objects.
     */
    public Object clone()
      {
      try
        {
        // super.clone copies the fields shallowly, so the copy gets its own backing array and
        // changes to one list do not show in the other. The copy's capacity equals its size.
        MyArrayList v= (MyArrayList)super.clone();
        v._elementData= new Object[this._elementCount];
        System.arraycopy(this._elementData, 0, v._elementData, 0, this._elementCount);
        // The copy starts its own modification count at zero.
        v.modCount= 0;
        return v;
        }
      catch(CloneNotSupportedException cnse)
        {
        // This cannot be reached while the class implements Cloneable.
        InternalError ie= new InternalError("this should never happen");
        ie.initCause(cnse);
        throw ie;
        }
      }

    /*****************************************************************************
     * Makes the element array's storage the same as it's size.
     */
    public void trimToSize()
      {
      // modCount is bumped even when the array is already exactly the size.
      this.modCount++;
      int len= this._elementData.length;
      if (this._elementCount < len)
        {
        Object olddata[]= this._elementData;
        this._elementData= new Object[this._elementCount];
        System.arraycopy(olddata, 0, this._elementData, 0, this._elementCount);
        }
      }

    /*****************************************************************************
     * Increases the capacity of this list, if necessary, to ensure that it
     * can hold at least the number of elements specified by the minimum
     * capacity argument.
     *
     * @param minCapacity  the minimum capacity
     */
    public void ensureCapacity(int minCapacity)
      {
      // modCount is bumped on every call, including calls that do not grow the array.
      this.modCount++;
      int oldCapacity= this._elementData.length;
      if (minCapacity > oldCapacity)
        {
        Object oldData[]= this._elementData;
        // The array grows by half plus one, so 10 becomes 16 and 0 becomes 1. If that is still
        // short of minCapacity, minCapacity is used exactly.
        int newCapacity= oldCapacity* 3/2+ 1;
        if (newCapacity < minCapacity)
          { newCapacity= minCapacity; }
        this._elementData= new Object[newCapacity];
        System.arraycopy(oldData, 0, this._elementData, 0, this._elementCount);
        }
      }

    /*****************************************************************************
     * Returns the number of items in this array.
     *
     * @return the number of items in this array
     */
    public int size()
      { return this._elementCount; }

    /*****************************************************************************
     * Tests if this array has no items.
     *
     * @return  true if this array has no items; false otherwise
     */
    public boolean isEmpty()
        { return this._elementCount == 0; }

    /*****************************************************************************
     * Returns true if this list contains the specified element.
     *
     * @param object  the test object
     */
    public boolean contains(Object object)
        { return indexOf(object) >= 0; }

    /*****************************************************************************
     * Returns the index of the object in the array.
     *
     * @param object  the test object
     * @return  the index into this array of the argument object,
     *          or -1 if the item is not found.
     */
    public int indexOf(Object object)
      {
      // null is matched by identity. Any other value is matched through its own equals, with the
      // stored element as the argument.
      if(object == null)
        {
        for(int index= 0; index < this._elementCount; )
          {
          if(this._elementData[index] == null)
            { return index; }
          ++index;
          }
        }
      else
        {
        for(int index= 0; index < this._elementCount; )
          {
          if(object.equals(this._elementData[index]))
            { return index; }
          ++index;
          }
        }
      return -1;
      }

    /*****************************************************************************
     * Returns the last index of the object in the array.
     *
     * @param object  the test object
     * @return  the index into this array of the argument object,
     *          or -1 if the item is not found.
     */
    public int lastIndexOf(Object object)
      {
      for(int index= this._elementCount- 1; index >= 0; )
        {
        // This checks identity before equals and searches from the end, so it returns the highest
        // matching index.
        if(object == null ? this._elementData[index] == null :
            object == this._elementData[index] ||
            object.equals(this._elementData[index]))
          { return index; }
        --index;
        }
      return -1;
      }

    /*****************************************************************************
     * Returns an array containing all of the elements in this list
     * in the correct order.
     */
    public Object[] toArray()
      {
      Object[] array= new Object[this._elementCount];
      System.arraycopy(this._elementData, 0, array, 0, this._elementCount);
      return array;
      }

    /*****************************************************************************
     * Returns an array containing all of the elements in this list
     * in the correct order.
     *
     * @param array  the of like type that is prepopulated with the elements.
     */
    public Object[] toArray(Object array[])
      {
      // A too-small array is replaced by a new one of the same component type, so the result keeps
      // the caller's array type.
      if(array.length < this._elementCount)
        {
        Class elementType= array.getClass().getComponentType();
        array= (Object[])Array.newInstance(elementType, this._elementCount);
        }
      System.arraycopy(this._elementData, 0, array, 0, this._elementCount);
      if(array.length > this._elementCount)
        {
        // Every slot after the last element is set to null, not only the first one.
        for(int index= this._elementCount; index < array.length; )
          { array[index++]= null; }
        }
      return array;
      }

    /*****************************************************************************
     * Returns the element at the specified position in this list.
     *
     * @param index  the index of the object to retrieve
     * @return  the object at the index
     */
    public Object get(int index)
      {
      if (index >= this._elementCount || index < 0)
        { throwIndexOutOfBoundsException(index); }
      return this._elementData[index];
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
      if (index >= this._elementCount || index < 0)
        { throwIndexOutOfBoundsException(index); }
      // itemRemoved runs for the old value before itemAdded runs for the new one. Null values on
      // either side are not reported. Setting the same object again still fires both callbacks.
      Object oldValue= this._elementData[index];
      this._elementData[index]= element;
      if (oldValue != null)
        { itemRemoved(oldValue); }
      if (element != null)
        { itemAdded(element); }
      return oldValue;
      }

    /*****************************************************************************
     * Appends the specified object to the end of this list.
     *
     * @param object  the object to be added
     * @return  always true
     */
     public boolean add(Object object)
      {
      // Growth goes through ensureCapacity, which grows by half, so a run of appends reallocates
      // only now and then.
      if (this._elementCount >= this._elementData.length)
        { ensureCapacity(this._elementCount+ 1); }
      this._elementData[this._elementCount++]= object;
      // The callback runs after the item is stored and counted.
      itemAdded(object);
      return true;
      }

     /*****************************************************************************
      * Inserts the specified element at the specified position in this list.
      *
      * @param index    the index into the list to insert into
      * @param element  the element to be added
      */
    public void add(int index, Object element)
        {
        // index may equal the size, which appends the element.
        if (index > this._elementCount || index < 0)
          { throwIndexOutOfBoundsException(index); }
        this.modCount++;
        if (this._elementCount >= this._elementData.length)
          { ensureCapacity(this._elementCount+ 1); }
        // The tail shifts up one slot before the new element is written into the gap.
        System.arraycopy(this._elementData, index, this._elementData, index+ 1, this._elementCount- index);
        this._elementData[index]= element;
        this._elementCount++;
        itemAdded(element);
        }

    /*****************************************************************************
     * Removes the single instance of the specified object from this collection.
     *
     * @param object  the object to remove
     * @return true if the object was found and removed
     */
    public boolean remove(Object object)
      {
      // Only the first match is removed. Removal goes through remove(int), so subclass overrides
      // of remove(int) also run for removal by value.
      if(object == null)
        {
        for (int index= 0; index < this._elementCount; )
          {
          if (this._elementData[index] == null)
            {
            remove(index);
            return true;
            }
          ++index;
          }
        }
      else
        {
        for (int index= 0; index < this._elementCount; ) {
          if (object.equals (this._elementData[index]))
            {
            remove(index);
            return true;
            }
          ++index;
          }
        }
      return false;
      }

    /*****************************************************************************
     * Removes the element at the specified position in the list.
     *
     * @param index  the index of the object to remove
     */
    public Object remove(int index)
      {
      if (index >= this._elementCount || index < 0)
        { throwIndexOutOfBoundsException(index); }
      Object oldValue= this._elementData[index];
      // itemRemoved runs while the element is still in the array and the size is unchanged, unlike
      // add, where the callback follows the change.
      if(oldValue != null)
        { itemRemoved(oldValue); }
      modCount++;
      // copy any subsequent items in the array down one element
      int moveCount= this._elementCount- index- 1;
      if (moveCount > 0)
        { System.arraycopy (this._elementData, index+ 1, this._elementData, index, moveCount); }
      // set the last object in the array to null so it doesn't hold onto
      // a reference
      this._elementData[--_elementCount]= null;
      // The trailing slot is nulled so the array holds no stale reference past the size.
      return oldValue;
      }

    /*****************************************************************************
     * Removes all items from the collection.
     */
    public void clear()
        {
        this.modCount++;
        // Elements are removed from the end, and the size is decremented before each callback.
        // Null slots produce no callback.
        while(this._elementCount > 0)
          {
          int idx= --this._elementCount;
          if(this._elementData[idx] != null)
            {
            itemRemoved(this._elementData[idx]);
            this._elementData[idx]= null;
            }
          }
        }

    /*****************************************************************************
     * Adds all of the objects in the collection to the end of this collection.
     */
    public boolean addAll(Collection collection)
      {
      this.modCount++;
      // The size is read once, and exactly that many elements are taken from the iterator.
      int collectionSize= collection.size();
      if (this._elementCount+ collectionSize > this._elementData.length)
        { ensureCapacity(this._elementCount+ collectionSize); }
      Object element;
      Iterator itr= collection.iterator();
      for(int index= 0; index < collectionSize; ++index)
        {
        element= itr.next();
        this._elementData[this._elementCount++]= element;
        itemAdded(element);
        }
      return collectionSize != 0;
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
      if (index > this._elementCount || index < 0)
        { throwIndexOutOfBoundsException(index); }
      this.modCount++;
      int collectionSize= collection.size();
      if (this._elementCount+ collectionSize > this._elementData.length)
        { ensureCapacity (this._elementCount+ collectionSize); }
      // if there are items beyond index that need to move, do that now
      int moveCount= this._elementCount- index;
      // The tail shifts up by the number of new elements first. For example, with size 4, index 1
      // and two new items, elements 1 to 3 move to 3 to 5.
      if(moveCount > 0)
        { System.arraycopy(this._elementData, index, this._elementData, index+ collectionSize, moveCount); }
      Object element;
      Iterator itr= collection.iterator();
      for(int i= 0; i < collectionSize; ++i)
        {
        element= itr.next();
        this._elementData[index++]= element;
        itemAdded(element);
        }
      // The size is raised only after the loop, so the itemAdded callbacks above still see the old
      // size.
      this._elementCount+= collectionSize;
      return collectionSize != 0;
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
        // if we need to increase cap. do that
        if(collection.size() > this._elementData.length)
          { ensureCapacity(collection.size()); }
        // Rebuild the current array in a new array so that the ordering is
        // maintained
        Object[] oldObjs= this._elementData;
        // The new array is exactly the collection's size. The old array stays in oldObjs to work
        // out which items left and which arrived.
        this._elementData= new Object[collection.size()];
        int newIdx= 0;
        for(Iterator itr= collection.iterator(); itr.hasNext(); )
          { this._elementData[newIdx++]= itr.next(); }
        // remove all references to items that are no longer in the
        // collection
        for(int oldIdx= 0; oldIdx < this._elementCount; ++oldIdx)
          {
          // An old item is reported removed only when the collection no longer contains it, judged
          // by the collection's contains. Each occurrence is reported separately.
          if(!collection.contains(oldObjs[oldIdx]))
            { itemRemoved(oldObjs[oldIdx]); }
          }
        // The new size is set before the itemAdded callbacks run.
        this._elementCount= collection.size();
        // go through the new elements and signal that they were added.
        for(int i= 0; i < this._elementData.length; ++i)
          {
          boolean newItem= true;
          for(int j= 0; j < oldObjs.length; ++j)
            {
            // An element counts as new only when none of the old slots equals it. Items that were
            // kept produce no callback.
            if(this._elementData[i] == null ? oldObjs[j] == null : this._elementData[i].equals(oldObjs[j]))
              {
              newItem= false;
              break;
              }
            }
          if(newItem)
            { itemAdded(this._elementData[i]); }
          }
        }

    /*****************************************************************************
     * Overridden method for writing the list to a stream.
     *
     * @param out
     */
    synchronized private void writeObject(ObjectOutputStream out) throws IOException
      {
      // _elementData is transient, so the capacity is written first and then only the first size
      // elements. readObject must read them in this same order.
      out.defaultWriteObject();
      int length= this._elementData.length;
      out.writeInt(length);
      for(int i= 0; i < this._elementCount; ++i)
        { out.writeObject (this._elementData[i]); }
      }

    /*****************************************************************************
     * Overridden method for reading the list from a stream.
     *
     * @param in
     */
    synchronized private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
      {
      // _elementCount comes back through defaultReadObject and tells how many elements follow the
      // capacity. Restored elements are not reported through itemAdded.
      in.defaultReadObject();
      int length= in.readInt();
      this._elementData= new Object[length];
      for(int i= 0; i < this._elementCount; ++i)
        { this._elementData[i]= in.readObject(); }
      }

}
