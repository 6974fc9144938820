package edu.sydario.myworld.util;

/**
 * Efficiently packed list of <code>float</code> values.
 */
public final class FloatList {
  
  private static final int DEFAULT_INITIAL_SIZE = 10;
  /**
   * Slots 0 to _elementCount-1 hold the list. Later slots are spare capacity.
   */
  private float[] _elementData;
  private int _elementCount;
  
  /**
   * Construct a default-size, empty float list.
   */
  public FloatList() {
    this(DEFAULT_INITIAL_SIZE);
  }
  
  /**
   * Construct an empty float list with a particular initial size.
   * 
   * @param initialCapacity  initial capacity to allocate in the list
   */
  public FloatList(int initialCapacity) {
    _elementCount = 0;
    _elementData = new float[initialCapacity];
  }
  
  /**
   * Add a value before a particular position in the list.
   * 
   * @param index  desired position of the new value in the list
   * @param value  value to add
   */
  public void add(int index, float value) {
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
  public boolean add(float value) {
    ensureCapacity(_elementCount + 1);
    _elementData[_elementCount++] = value;
    return true;
  }
  
  /**
   * Remove all values from the list.
   */
  public void clear() {
    _elementCount = 0;
  }
  
  /**
   * Ensure the list will be able to grow as desired.
   * 
   * @param minCapacity  desired capacity of the list
   */
  public void ensureCapacity(int minCapacity) {
    int length = _elementData.length;
    if (length < minCapacity) {
      int newCapacity = length * 2;
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }
      float oldData[] = _elementData;
      _elementData = new float[newCapacity];
      System.arraycopy(oldData, 0, _elementData, 0, _elementCount);
    }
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
   * Get an array copy of this list.
   * 
   * @return the array
   */
  public float[] toArray() {
    float[] array = new float[_elementCount];
    System.arraycopy(_elementData, 0, array, 0, _elementCount);
    return array;
  }
  
}
