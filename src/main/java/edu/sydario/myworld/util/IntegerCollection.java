/*
 * Read-only sequences of int values, read by index from 0 to size()-1. The nested classes give an
 * empty sequence, the counting numbers 0..n-1, an inclusive range, and a view over an int array.
 */
package edu.sydario.myworld.util;

public interface IntegerCollection {

  public int size();

  public int get(int index);

  public static final IntegerCollection EMPTY_COLLECTION
  = new Empty();

  public static final class Empty implements IntegerCollection {

    protected Empty() {
    }

    public int size() { return 0; }

    public int get(int index) {
      // Every index fails, since the collection has no elements.
      throw new ArrayIndexOutOfBoundsException("attempted to get element of empty IntegerCollection");
    }

  }

  public static final class Count implements IntegerCollection {

    private final int _size;

    public Count(int size) {
      _size = size;
    }

    public int size() { return _size; }

    /**
     * Returns the index itself with no bounds check, so Count(3) yields 0, 1, 2.
     */
    public int get(int index) { return index; }

  }

  public static final class Range implements IntegerCollection {

    private final int _first;
    private final int _last;

    public Range(int first, int last) {
      _first = first;
      _last = last;
    }

    /**
     * Both ends are inclusive: Range(3,7) has size 5 and get(2) is 5.
     */
    public int size() { return _last-_first+1; }

    public int get(int index) { return _first+index; }

  }

  public static final class Array implements IntegerCollection {

    private final int[] _array;

    public Array(int[] array) {
      // Keeps the caller's array, so later changes to it show through.
      _array = array;
    }

    public int size() { return _array.length; }

    public int get(int index) { return _array[index]; }

  }


}
