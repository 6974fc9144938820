/*
 * Keeps ints in ascending order in a growable array, so lookups use binary search. add inserts at
 * the search's insertion point and skips values already present. The array and IntegerCollection
 * constructors copy and sort their input without removing duplicates. Only the first _elementCount
 * slots are live, and clear and remove just shrink that count.
 */
package edu.sydario.myworld.util;

import java.util.Arrays;

public final class SortedIntegerList implements Cloneable, IntegerCollection {
	private static final int DEFAULT_INITIAL_SIZE = 10;

	private int[] _elementData;

	private int _elementCount;

	/**
	 * A positive value grows the array by this many slots; otherwise the capacity doubles.
	 */
	private int _capacityIncrement;

	public SortedIntegerList() {
		this(DEFAULT_INITIAL_SIZE);
	}

	public SortedIntegerList(int initialCapacity) {
		this(initialCapacity, -1);
	}

	public SortedIntegerList(int initialCapacity, int capacityIncrement) {
		_elementCount = 0;
		_elementData = new int[initialCapacity];
		_capacityIncrement = capacityIncrement;
	}

	public SortedIntegerList(int[] initialElements) {
		_elementCount = initialElements.length;
		// Reserves 10% spare room, computed in long to avoid int overflow; 100 elements get 110
		// slots, and an empty input gets a zero-length array.
		_elementData = new int[(int) Math.min(_elementCount * 110L / 100, Integer.MAX_VALUE)];
		_capacityIncrement = -1;
		System.arraycopy(initialElements, 0, _elementData, 0, _elementCount);
		Arrays.sort(_elementData, 0, _elementCount);
	}

	public SortedIntegerList(IntegerCollection initialElements) {
		_elementCount = initialElements.size();
		_elementData = new int[(int) Math.min(_elementCount * 110L / 100, Integer.MAX_VALUE)];
		for (int i = 0; i < _elementCount; ++i) {
			_elementData[i] = initialElements.get(i);
		}
		_capacityIncrement = -1;
		Arrays.sort(_elementData, 0, _elementCount);
	}

	public boolean add(int number) {
		int index = indexOf(number);
		if (index < 0) {
			// Decodes the insertion point: in {2, 5, 9}, adding 6 gets -3 from indexOf, so 6 goes
			// in at index 2 and 9 shifts right.
			index = -(index + 1);
			ensureCapacity(_elementCount + 1);
			System.arraycopy(_elementData, index, _elementData, index + 1, _elementCount
					- index);
			_elementData[index] = number;
			_elementCount++;
			return true;
		}
		return false;
	}

	public void addAll(IntegerCollection integers) {
		// Reserves room for every incoming value up front; duplicates leave some of it unused.
		ensureCapacity(_elementCount + integers.size());
		for (int i = 0; i < integers.size(); ++i) {
			add(integers.get(i));
		}
	}

	public void clear() {
		_elementCount = 0;
	}

	public boolean contains(int number) {
		return (indexOf(number) >= 0);
	}

	public void ensureCapacity(int minimumCapacity) {
		int oldElementCount = _elementData.length;
		if (oldElementCount >= minimumCapacity)
			return;

		// Doubling a zero-length array still gives zero, which the next check lifts to
		// minimumCapacity.
		int newElementCount = (_capacityIncrement > 0) ? (oldElementCount + _capacityIncrement)
				: (oldElementCount * 2);
		if (newElementCount < minimumCapacity) {
			newElementCount = minimumCapacity;
		}

		int[] oldElementData = _elementData;
		_elementData = new int[newElementCount];
		System.arraycopy(oldElementData, 0, _elementData, 0, _elementCount);
	}

	public boolean equals(Object object) {
		if (object instanceof SortedIntegerList) {
			SortedIntegerList other = (SortedIntegerList) object;
			if (_elementCount == other._elementCount) {
				for (int i = 0; i < _elementCount; ++i) {
					if (_elementData[i] != other._elementData[i])
						return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * index must be below size(); slots between size() and the capacity return leftover or zero
	 * values instead of throwing.
	 */
	public int get(int index) {
		return _elementData[index];
	}

	public int hashCode() {
		int hash = 1;
		for (int i = 0; i < _elementCount; ++i) {
			// Same formula as java.util.List.hashCode over the values, and consistent with equals,
			// which ignores capacity.
			hash = 31 * hash + _elementData[i];
		}
		return hash;
	}

	public int indexOf(int number) {
		int low = 0;
		int high = _elementCount - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			int current = _elementData[mid];

			if (current < number)
				low = mid + 1;
			else if (current > number)
				high = mid - 1;
			else
				return mid;
		}
		// Encoding the insertion point as -(low + 1) keeps it negative even for point 0, which
		// gives -1.
		return -(low + 1); // key not found.
	}

	public boolean isEmpty() {
		return _elementCount == 0;
	}

	public int removeElementAt(int index) {
		int number = _elementData[index];
		int numMoved = _elementCount - index - 1;
		if (numMoved > 0)
			System.arraycopy(_elementData, index + 1, _elementData, index, numMoved);
		_elementCount--;
		return number;
	}

	public boolean remove(int number) {
		int index = indexOf(number);
		if (index >= 0) {
			removeElementAt(index);
			return true;
		}
		return false;
	}

	public int size() {
		return _elementCount;
	}

	public Object clone() {
		SortedIntegerList instance;
		try {
			instance = (SortedIntegerList) super.clone();
			instance._elementData = new int[_elementData.length];
			// The copy has the same capacity but only the live elements, and the two lists change
			// independently.
			System.arraycopy(_elementData, 0, instance._elementData, 0, _elementCount);
		} catch (CloneNotSupportedException e) {
			// shouldn't happen
			InternalError error = new InternalError("this should never happen");
			error.initCause(e);
			throw error;
		}
		return instance;
	}
}
