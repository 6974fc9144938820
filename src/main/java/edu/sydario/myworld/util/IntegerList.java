/*
 * Growable list of primitive int values backed by an array whose unused tail lies past
 * _elementCount. Every add path calls ensureCapacity first, which grows the array by the set
 * increment or by doubling. Removal and moves shift elements with System.arraycopy. Equality,
 * hashing, cloning and copying look only at the used part of the array. The comparator sort is a
 * stable merge sort that alternates between a copy and the backing array.
 */
package edu.sydario.myworld.util;

import java.util.Arrays;

public final class IntegerList implements Cloneable, IntegerCollection {
  
  private static final int DEFAULT_INITIAL_SIZE = 10;
  private int[] _elementData;
  private int _elementCount;
  /**
   * A value of zero or less means the array doubles when it grows.
   */
  private int _capacityIncrement;
  
  public IntegerList() {
    this(DEFAULT_INITIAL_SIZE);
  }
  
  public IntegerList(int initialCapacity) {
    this(initialCapacity, -1);
  }
  
  public IntegerList(int initialCapacity, int capacityIncrement) {
    super();
    _elementCount = 0;
    _elementData = new int[initialCapacity];
    _capacityIncrement = capacityIncrement;
  }
  
  public IntegerList(int[] array) {
    super();
    _elementCount = array.length;
    // Leaves about 10% spare room: ten elements give capacity 11, and an empty array gives
    // capacity 0.
    _elementData = new int[(int)Math.min((long)_elementCount*110l/100l, (long)Integer.MAX_VALUE)];
    _capacityIncrement = -1;
    System.arraycopy(array, 0, _elementData, 0, _elementCount);
  }
  
  public IntegerList(IntegerCollection collection) {
    super();
    _elementCount = collection.size();
    _elementData = new int[_elementCount];
    for (int i=0; i<_elementCount; i++) {
      _elementData[i] = collection.get(i);
    }
    _capacityIncrement = -1;
  }
  
  public void add(int index, int e) {
    ensureCapacity(_elementCount+1);
    // The index must lie between 0 and size(); the tail from index on shifts one place right.
    System.arraycopy(_elementData, index, _elementData, index+1, _elementCount-index);
    _elementData[index] = e;
    _elementCount++;
  }
  
  public boolean add(int o) {
    ensureCapacity(_elementCount+1);
    _elementData[_elementCount++] = o;
    return true;
  }
  
  public void addAll(IntegerCollection c) {
    ensureCapacity(_elementCount+c.size());
    for (int i=0; i<c.size(); i++) {
      _elementData[_elementCount++] = c.get(i);
    }
  }
  
  /**
   * Skips values already in the list, including ones just added from c, so a duplicate within c is
   * added only once.
   */
  public void addNew(IntegerCollection c) {
    ensureCapacity(_elementCount+c.size());
    for (int i=0; i<c.size(); i++) {
      final int value = c.get(i);
      if (indexOf(value)<0) {
        _elementData[_elementCount++] = value;
      }
    }
  }
  
  public void addAll(int[] c) {
    ensureCapacity(_elementCount + c.length);
    System.arraycopy(c, 0, _elementData, _elementCount, c.length);
    _elementCount += c.length;
  }
  
  public void clear() {
    // Keeps the array and its capacity; old values stay past the count until overwritten.
    _elementCount = 0;
  }
  
  public boolean contains(int elem) {
    return indexOf(elem)>=0;
  }
  
  public void ensureCapacity(int minCapacity) {
    final int oldCapacity = _elementData.length;
    if (oldCapacity<minCapacity) {
      // With capacity 10 and no increment, needing 11 gives 20; with increment 5 it gives 15; if
      // that is still short, the needed size is used.
      int newCapacity = _capacityIncrement > 0 ?
        (oldCapacity + _capacityIncrement) : (oldCapacity * 2);
      if (newCapacity<minCapacity) {
        newCapacity = minCapacity;
      }
      int elementData[] = _elementData;
      _elementData = new int[newCapacity];
      // Only the used elements are copied into the new array.
      System.arraycopy(elementData, 0, _elementData, 0, _elementCount);
    }
  }
  
  public boolean equals(Object o) {
    if (o instanceof IntegerList) {
      IntegerList v = (IntegerList)o;
      if (_elementCount==v._elementCount) {
        // Compares only used elements, so lists of different capacity can be equal.
        for (int i=0; i<_elementCount; i++) {
          if (_elementData[i]!=v._elementData[i]) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
  
  public int get(int index) {
    return _elementData[index];
  }
  
  public int hashCode() {
    int hash = 1;
    for (int i=0; i<_elementCount; i++) {
      // Same 31-based scheme as java.util.List hashing over the used elements.
      hash = 31*hash + _elementData[i];
    }
    return hash;
  }
  
  public int indexOf(int elem) {
    for (int i=0; i<_elementCount; i++) {
      if (elem==_elementData[i]) {
        return i;
      }
    }
    return -1;
  }
  
  public boolean isEmpty() {
    return _elementCount==0;
  }
  
  public int lastIndexOf(int elem) {
    for (int i=_elementCount-1; i>=0; i--) {
      if (elem==_elementData[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Removes the element and reinserts it before the element that was at toIndex: moving index 0 of
   * [a,b,c,d] to 3 gives [b,c,a,d].
   */
  public void moveElement(int fromIndex, int toIndex) {
    final int oldElement = _elementData[fromIndex];
    final int numMoved = _elementCount - fromIndex - 1;
    if (numMoved>0) {
      System.arraycopy(_elementData, fromIndex+1, _elementData, fromIndex, numMoved);
    }
    if (toIndex>fromIndex) {
      // The removal shifted later positions left by one, so the target moves down to match.
      toIndex--;
    }
    // The size stays the same, so the shift uses the full count minus one.
    System.arraycopy(_elementData, toIndex, _elementData, toIndex+1, _elementCount-toIndex-1);
    _elementData[toIndex] = oldElement;
  }
  
  public int removeElementAt(int index) {
    final int oldElement = _elementData[index];
    final int numMoved = _elementCount - index - 1;
    if (numMoved>0) {
      System.arraycopy(_elementData, index+1, _elementData, index, numMoved);
    }
    _elementCount--;
    return oldElement;
  }
  
  public boolean remove(int o) {
    for (int i=0; i<_elementCount; i++) {
      if (o==_elementData[i]) {
        removeElementAt(i);
        return true;
      }
    }
    return false;
  }
  
  public int set(int index, int element) {
    final int oldElement = _elementData[index];
    _elementData[index] = element;
    return oldElement;
  }
  
  public int size() {
    return _elementCount;
  }
  
  public void sort() {
    Arrays.sort(_elementData, 0, _elementCount);
  }
  
  public void sort(IntegerComparator c) {
    if (c==null) {
      sort();
    } else {
      // The copy is the source for the first merge level; the sorted result lands in _elementData.
      int[] dest = new int[_elementData.length];
      System.arraycopy(_elementData, 0, dest, 0, _elementCount);
      mergeSort(dest, _elementData, 0, _elementCount, c);
    }
  }
  
  public IntegerList subList(int fromIndex, int toIndex) {
    // fromIndex is inclusive and toIndex exclusive; the result owns a new array.
    final int[] array = new int[toIndex-fromIndex];
    System.arraycopy(_elementData, fromIndex, array, 0, toIndex-fromIndex);
    return new IntegerList(array);
  }
  
  public int[] toArray() {
    final int[] array = new int[_elementCount];
    System.arraycopy(_elementData, 0, array, 0, _elementCount);
    return array;
  }
  
  public NonnegativeIntegerSet toSet() {
    // The largest value starting from 0 sizes the set, so an empty list gives a set sized 1.
    int maxVal = 0;
    for (int i=0; i<_elementCount; i++) {
      if (_elementData[i]>maxVal) {
        maxVal = _elementData[i];
      }
    }
    NonnegativeIntegerSet set = new NonnegativeIntegerSet(maxVal+1);
    for (int i=0; i<_elementCount; i++) {
      set.add(_elementData[i]);
    }
    return set;
  }
  
  private void mergeSort(int[] src, int[] dest, int low, int high, IntegerComparator c) {
    int length = high - low;
    // Runs shorter than 7 are sorted in place by insertion sort, swapping only when compare is
    // positive so equal values keep their order.
    if (length < 7) {
      for (int i=low; i<high; i++) {
        for (int j=i; j>low && c.compare(dest[j-1], dest[j])>0; j--) {
          int t = dest[j];
          dest[j] = dest[j - 1];
          dest[j - 1] = t;
        }
      }
      return;
    }
    int mid = (low + high)/2;
    // Source and destination swap at each level, so each half ends sorted in src for the merge
    // below.
    mergeSort(dest, src, low, mid, c);
    mergeSort(dest, src, mid, high, c);
    // If the halves are already in order, one block copy replaces the merge.
    if (c.compare(src[mid - 1], src[mid])<=0) {
      System.arraycopy(src, low, dest, low, length);
      return;
    }
    for (int i=low, p=low, q=mid; i<high; i++) {
      // Taking from the left half on ties keeps the sort stable.
      if (q>=high || p<mid && c.compare(src[p], src[q])<=0) {
        dest[i] = src[p++];
      } else {
        dest[i] = src[q++];
      }
    }
  }
  
  public Object clone() {
    try {
      IntegerList c = (IntegerList)super.clone();
      // The clone gets its own array of the same capacity, so changes to either list do not affect
      // the other.
      c._elementData = new int[_elementData.length];
      System.arraycopy(_elementData, 0, c._elementData, 0, _elementCount);
      return c;
    } catch (CloneNotSupportedException e) {
      InternalError ie = new InternalError("this should never happen");
      ie.initCause(e);
      throw ie;
    }
  }
  
  
}
