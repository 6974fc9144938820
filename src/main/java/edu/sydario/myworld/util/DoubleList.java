package edu.sydario.myworld.util;

import java.util.Arrays;

/**
 * Efficiently packed list of <code>double</code> values.
 */
public final class DoubleList implements Cloneable {
  
  private static final int DEFAULT_INITIAL_SIZE = 10;
  /**
   * Slots 0 to _elementCount-1 hold the list. Later slots are spare capacity and may keep stale
   * values after clear or remove.
   */
  private double[] _elementData;
  private int _elementCount;
  /**
   * A positive value grows the array by that fixed step. -1, or any value up to 0, doubles it
   * instead.
   */
  private int _capacityIncrement;
  
  /**
   * Construct a default-size, empty double list.
   */
  public DoubleList() {
    this(DEFAULT_INITIAL_SIZE);
  }
  
  /**
   * Construct an empty double list with a particular initial size.
   * 
   * @param initialCapacity  initial capacity to allocate in the list
   */
  public DoubleList(int initialCapacity) {
    this(initialCapacity,-1);
  }
  
  /**
   * Construct an empty double list with a particular initial size
   * and explicit increment policy.
   * 
   * @param initialCapacity    initial capacity to allocate in the list
   * @param capacityIncrement  amount to increment the capacity when full;
   *                           if -1 always double the size
   */
  public DoubleList(int initialCapacity, int capacityIncrement) {
    _elementCount = 0;
    // A negative initialCapacity throws NegativeArraySizeException. A capacity of 0 is allowed;
    // with doubling, the first add then grows the array to 1.
    _elementData = new double[initialCapacity];
    _capacityIncrement = capacityIncrement;
  }
  
  /**
   * Construct a double list pre-populated with the contents of some
   * array.
   * 
   * @param values  array of values to include in the list
   */
  public DoubleList(double[] values) {
    _elementCount     = values.length;
    // This leaves about 10% spare room. The product is taken in long so it cannot overflow int,
    // and it is capped at Integer.MAX_VALUE. For 100 values the array holds 110; for 5 values
    // integer division gives exactly 5, so the next add grows it.
    _elementData      = new double[(int) Math.min(_elementCount * 110L / 100L,
                       Integer.MAX_VALUE)];
    _capacityIncrement = -1;
    System.arraycopy(values, 0, _elementData, 0, _elementCount);
  }
  
  /**
   * Add a value before a particular position in the list.
   * 
   * @param index  desired position of the new value in the list
   * @param value  value to add
   */
  public void add(int index, double value) {
    // index may equal size to append; size - index elements are shifted one slot right.
    ensureCapacity(_elementCount + 1);
    System.arraycopy(_elementData, index, _elementData,
        index + 1, _elementCount - index );
    _elementData[index] = value;
    _elementCount++;
  }
  
  /**
   * Add a value at end of the list.
   * 
   * @param value  value to add
   * @return  always true, as with List#add
   */
  public boolean add(double value) {
    ensureCapacity(_elementCount + 1);
    _elementData[_elementCount++] = value;
    return true;
  }
  
  /**
   * Remove all values from the list.
   */
  public void clear() {
    // The array is kept and not zeroed, so capacity is unchanged.
    _elementCount = 0;
  }
  
  /**
   * Is there at least one occurrence of the specified value in the list?
   * 
   * @param value  value in question
   * @return  true if so
   */
  public boolean contains(double value) {
    return indexOf(value) >= 0;
  }
  
  /**
   * Ensure the list will be able to grow as desired.
   * 
   * @param minCapacity  desired capacity of the list
   */
  public void ensureCapacity(int minCapacity) {
    int length = _elementData.length;
    if (length < minCapacity) {
      // For length 10, doubling gives 20 and an increment of 5 gives 15. If that is still below
      // minCapacity, as when length is 0, minCapacity is used.
      int newCapacity = (_capacityIncrement > 0)
                      ? length + _capacityIncrement
                      : (length * 2);
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }
      double oldData[] = _elementData;
      _elementData = new double[newCapacity];
      // Only live elements are copied; spare slots in the new array start at 0.0.
      System.arraycopy(oldData, 0, _elementData, 0, _elementCount);
    }
  }
  
  public boolean equals(Object o) {
    if (o instanceof DoubleList) {
      DoubleList other = (DoubleList)o;
      if (_elementCount == other._elementCount) {
        for (int i = 0; i < _elementCount; i++) {
          // == treats 0.0 and -0.0 as equal, and a NaN as unequal to everything, including itself.
          if (_elementData[i] != other._elementData[i]) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * Get the value from a particular position.
   * 
   * @param index  position to fetch
   * @return       corresponding value
   */
  public double get(int index) {
    return _elementData[index];
  }
  
  /**
   * Get the hash code of this list, consistent with {@link #equals(Object)}.
   * 
   * @return the hash code
   */
  public int hashCode() {
    int hash = 1;
    for (int i = 0; i < _elementCount; i++) {
      // map -0.0 to 0.0 since equals treats them as equal
      double value = (_elementData[i] == 0.0) ? 0.0 : _elementData[i];
      long bits = Double.doubleToLongBits(value);
      // Same per-element mixing as Double.hashCode, combined as in List.hashCode.
      hash = 31 * hash + (int)(bits ^ (bits >>> 32));
    }
    return hash;
  }
  
  /**
   * Get the index of a particular value.
   * 
   * @return the index or -1 if not present
   */
  public int indexOf(double value) {
    // Comparison is by ==, so a NaN is never found and -0.0 matches 0.0.
    for (int i = 0; i < _elementCount; i++) {
      if (value == _elementData[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Is this list entirely empty?
   * 
   * @return true if so
   */
  public boolean isEmpty() {
    return _elementCount == 0;
  }
  
  /**
   * Get the index of the last occurrence of a particular value.
   * 
   * @return the index or -1 if not present
   */
  public int lastIndexOf(double value) {
    for (int i = _elementCount - 1; i >= 0; i--) {
      if (value == _elementData[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Move the element at one index to a new index, shifting other elements
   * as necessary.
   * 
   * @param oldIndex  original position of element
   * @param newIndex  desired new position for element
   */
  public void moveElement(int oldIndex, int newIndex) {
    // save old value
    double value = _elementData[oldIndex];
    // shift over gap for element in old position
    int numMoved = _elementCount - oldIndex - 1;
    if (numMoved > 0) {
      System.arraycopy(_elementData, oldIndex+1, _elementData,
          oldIndex, numMoved);
      
    }
    // adjust destination
    if (newIndex > oldIndex) {
      // newIndex refers to positions before removal; once the element is taken out, later
      // positions move down by one. With [a,b,c,d], moving 1 to 3 gives [a,c,b,d] and moving 3 to
      // 1 gives [a,d,b,c]. The size does not change.
      newIndex--;
    }
    // make room for value
    System.arraycopy(_elementData, newIndex, _elementData,
        newIndex+1, _elementCount - newIndex - 1);
    // write value to new location
    _elementData[newIndex] = value;
  }
  
  /**
   * Remove the element at the given index, shifting other elements as needed.
   * 
   * @param index index of element to remove
   * @return value that was present prior to removal
   */
  public double remove(int index) {
    double old = _elementData[index];
    
    int numMoved = _elementCount - index - 1;
    // Removing the last element needs no shift.
    if (numMoved > 0) {
      System.arraycopy(_elementData, index + 1, _elementData,
          index, numMoved);
    }
    _elementCount--;
    
    return old;
  }
  
  /**
   * Remove the first occurrence of a specific value.
   * 
   * @param value  value to remove
   * @return  true if the value existed and was removed
   */
  public boolean remove(double value) {
    // Matches by ==, as indexOf does; only the first match is removed.
    for (int i = 0; i < _elementCount; i++) {
      if (value == _elementData[i]) {
        remove(i);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Set a particular value in the list.
   * 
   * @param index  position to update
   * @param value  value to assign
   * @return       previous value in this position
   */
  public double set(int index, double value) {
    double old = _elementData[index];
    _elementData[index] = value;
    return old;
  }
  
  /**
   * Return the number of elements in this list.
   * 
   * @return the size
   */
  public int size() {
    return _elementCount;
  }
  
  /**
   * Sort the elements in the list.
   */
  public void sort() {
    // Only the live range is sorted; Arrays.sort puts -0.0 before 0.0 and NaNs last.
    Arrays.sort(_elementData, 0, _elementCount);
  }
  
  /**
   * Get a sublist of this list.
   * 
   * @param startIndex  starting index (inclusive)
   * @param endIndex    ending index (exclusive)
   * @return            corresponding sublist
   */
  public DoubleList subList(int startIndex, int endIndex) {
    double data[] = new double[endIndex - startIndex];
    System.arraycopy(_elementData, startIndex, data, 0, data.length);
    // The sublist gets its own array, sized by the array constructor with about 10% spare room, so
    // later changes to either list do not reach the other.
    return new DoubleList(data);
  }
  
  /**
   * Get an array copy of this list.
   * 
   * @return the array
   */
  public double[] toArray() {
    double[] array = new double[_elementCount];
    System.arraycopy(_elementData, 0, array, 0, _elementCount);
    return array;
  }
  
  /**
   * Clone this list.
   * 
   * @return  the copy
   */
  public Object clone() {
    try {
      DoubleList copy = (DoubleList)super.clone();
      // The copy keeps the same capacity but gets its own array, so changes to one list never
      // reach the other.
      copy._elementData = new double[_elementData.length];
      System.arraycopy(_elementData, 0, copy._elementData, 0, _elementCount);
      return copy;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, since this class implements Cloneable; the original exception is kept as
      // the cause.
      InternalError ie = new InternalError("this should never happen");
      ie.initCause(e);
      throw ie;
    }
  }
  
}
