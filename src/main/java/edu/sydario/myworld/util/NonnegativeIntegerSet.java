package edu.sydario.myworld.util;

/**
 * A set of integers greater than or equal to zero, stored as bit vectors.
 */
public final class NonnegativeIntegerSet
  implements Cloneable
  {
  /**
   * Upper bound on the integer that is included in the set. The number of
   * <code>int</code>s in the <code>_bitVectors</code> is
   * <code>_upperLimit/31</code> rounded down, plus one.
   */
  private int _upperLimit;

  /**
   * The members of the set are represented as <em>bit vectors</em>: a value
   * <code>k = (31 * i) + j</code> with <code>0 <= j < 31</code> is present
   * when bit <code>j</code> of <code>_bitVectors[i]</code> is set.
   */
  private int[] _bitVectors;

  /*****************************************************************************
   * Create a set whereby all values in the range 0 to upperLimit could be set.
   *
   * @param upperLimit  the last value in the set must be less than or equal
   *                    to this limit
   */
  public NonnegativeIntegerSet(int upperLimit)
    {
    // Each word uses only 31 bits so the sign bit is never set. For example, an upper limit of 100
    // gives 100/31 + 1 = 4 ints, which hold values 0 to 123.
    _upperLimit= upperLimit;
    // 31 usable bits per int
    _bitVectors= new int[(_upperLimit/ 31)+ 1];
    }

  /*****************************************************************************
   * Placing an element in the set.
   *
   * @param element  value to be present in the set if not present already
   */
  public void add(int element)
    {
    // Negative values are rejected with an exception, while remove and contains just ignore them.
    if(element < 0)
      {
      throw new IllegalArgumentException("attempt to add negative integer "+
                                         element+
                                         " to a NonnegativeIntegerSet");
      }
    // Value 40 lies in word 1 at bit 9. add does not check the upper limit. A value past the
    // allocated words throws ArrayIndexOutOfBoundsException.
    int i= (int)Math.floor(element/ 31.0d);
    int j= element% 31;
    _bitVectors[i]= _bitVectors[i] | (0x00000001 << j);
    }

  /*****************************************************************************
   * Removing an element in the set.
   *
   * @param element  value to be absent in the set if not absent already
   */
  public void remove(int element)
    {
    // if element is not in range then it is not in the set
    if((element < 0)||
       (element > _upperLimit))
      { return; }
    // Values outside 0 to the upper limit are already absent, so the early return above makes
    // removing them a no-op.
    int i= (int)Math.floor(element/ 31.0d);
    int j= element% 31;
    _bitVectors[i]= _bitVectors[i] & ~(0x00000001 << j);
    }

  /*****************************************************************************
   * Does the set contain an element?
   *
   * @param element  value to check for being in the set
   * @return true presence in the set
   */
  public boolean contains(int element)
    {
    if((element < 0)||
       (element > _upperLimit))
      { return false; }
    // Values out of range return false before any word is indexed.
    int i= (int)Math.floor(element/ 31.0d);
    int j= element% 31;
    return (_bitVectors[i] & (0x00000001 << j)) != 0;
    }

  /*****************************************************************************
   * Are any values present?
   *
   * @return true if set has no elements in it.
   */
  public boolean isEmpty()
    {
    // All words are scanned because no element count is kept.
    for(int i= 0; i < _bitVectors.length; )
      {
      if(_bitVectors[i++] != 0)
        { return false; }
      }
    return true;
    }

  /*****************************************************************************
   * Set all bits to zero.
   */
  public void clear()
    {
    for(int i= 0; i < _bitVectors.length; )
      { _bitVectors[i++]= 0; }
    }

  /*****************************************************************************
   * Returns the number of non-negative integers present. The time taken is
   * proportional to the length of the bit vector.
   *
   * @return count of values.
   */
  public int size()
    {
    int lastWord= _bitVectors.length;
    int count= 0;
    int bitMask;
    for(int word= 0; word < lastWord; ++word)
      {
      bitMask= 0x00000001;
      // Only the low 31 bits are counted, matching the bits that add can set.
      for(int bit= 0; bit < 31; ++bit)
        {
        if((_bitVectors[word] & bitMask) != 0)
          { ++count; }
        bitMask= bitMask << 1;
        }
      }
    return count;
    }

  /*****************************************************************************
   * The upper bound on values to be stored. The bit vector storage is
   * truncated or extended to fit; bits that remain keep their values.
   *
   * @param upperLimit  maximum value supported
   */
  public void setUpperLimit(int upperLimit)
    {
    // The word count is recomputed from the new limit. For example, going from 100 to 40 cuts 4
    // words to 2. Shrinking drops whole words, so bits above the new limit inside a kept word stay
    // set.
    int newCapacityInInts= (upperLimit/ 31)+ 1;
    if(newCapacityInInts != _bitVectors.length)
      {
      int[] newBitVector= new int[newCapacityInInts];
      System.arraycopy(_bitVectors,
                       0,
                       newBitVector,
                       0,
                       Math.min(_bitVectors.length, newCapacityInInts));
      _bitVectors= newBitVector;
      }
    _upperLimit= upperLimit;
    }

  /*****************************************************************************
   * The upper bound on values to be stored.
   *
   * @return  maximum value supported
   */
  public int getUpperLimit()
    { return _upperLimit; }

  /*****************************************************************************
   * The values present in the set.
   *
   * @return  array of the values present
   */
  public int[] toArray()
    {
    // var to store the positions of the bits
    int[] setBits= new int[size()];
    // The result is sized from size(), and values are scanned in ascending order, so the array
    // comes out sorted.
    int index= 0;

    // now load the array with the positions of the set bits
    for(int value= 0; value <= _upperLimit; )
      {
      if(contains(value)) { setBits[index++]= value; }
      ++value;
      }
    return setBits;
    }

  /*****************************************************************************
   * The values present in the set.
   *
   * @return  list of the values present
   */
  public IntegerList toList()
    {
    // var to store the positions of the bits
    IntegerList list= new IntegerList(size());
    // now load the array with the positions of the set bits
    for(int value= 0; value <= _upperLimit; )
      {
      // Values go in ascending order.
      if(contains(value)) { list.add(value); }
      ++value;
      }
    return list;
    }

  /*****************************************************************************
   * Makes an equivalent Set.
   *
   * @return  clone of this set with its own copy of the bit vector
   */
  public Object clone()
    {
    try
      {
      NonnegativeIntegerSet s= (NonnegativeIntegerSet)super.clone();
      // The bit array is cloned so changes to the copy do not affect this set.
      s._bitVectors= _bitVectors.clone();
      return s;
      }
    catch(CloneNotSupportedException cnse)
      {
      InternalError ie= new InternalError("this should never happen");
      ie.initCause(cnse);
      throw ie;
      }
    }
  }
