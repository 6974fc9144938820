package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;

/**
 * Generates a set of sizes between an inclusive minimum and maximum size.
 * Each subsequent size is a constant increase larger than the proceeding size.
 */
public final class SizeFactory implements MapValueFactory {

    /**
     * A user friendly name of this size factory.
     */
    private String _name;

    /**
     * The minimum valid size.
     */
    private float _minSize;

    /**
     * The maximum valid size.
     */
    private float _maxSize;

    /**
     * The size to use for -infinity values.
     */
    private Float _negativeInfinitySize;

    /**
     * The size to use for +infinity values.
     */
    private Float _poitiveInfinitySize;

    /**
     * The size to use for <CODE>NaN</CODE> values.
     */
    private Float _missingValueSize;

    /**
     * Creates a new size factory with the given user friendly name and the
     * given minimum size, maximum size, -infinity size, +infinity size, and
     * <CODE>NaN</CODE> size.
     * 
     * @param name
     *            the user friendly name for this value factory
     * @param minSize
     *            the minimum size valid for the size factory
     * @param maxSize
     *            the maximum size valid for the size factory
     * @param negativeInfinitySize
     *            the size for -infinity values
     * @param positiveInfinitySize
     *            the size for +infinity values
     * @param missingValueSize
     *            the size for <CODE>NaN</CODE> values
     */
    public SizeFactory(String name, float minSize, float maxSize,
            float negativeInfinitySize, float positiveInfinitySize,
            float missingValueSize) {
        _name = name;
        _minSize = minSize;
        _maxSize = maxSize;
        _negativeInfinitySize = new Float(negativeInfinitySize);
        _poitiveInfinitySize = new Float(positiveInfinitySize);
        _missingValueSize = new Float(missingValueSize);
    }

    /**
     * Returns the percent integer (between zero and 100) associated with the
     * given size.
     * 
     * @param size
     *            the size to turn into a percent integer
     * @return the percent integer (between zero and 100) associated with the
     *         given size
     */
    public int getValuePercent(Number size) {
        // Maps the range linearly onto 0 to 100 and clamps. With min 2 and max 10, a size of 6
        // gives 50 and 12 gives 100.
        return Math.max(0, Math.min(100, StrictMath.round(((size.floatValue() -
                _minSize)/(_maxSize - _minSize)) * 100)));
    }

    /**
     * Returns the size associated with the given percent integer.
     * 
     * @param percent
     *            an integer between zero and 100 (inclusive)
     * @return the size associated with the given percent integer
     */
    public Number getPercentValue(int percent) {
        // Inverse of getValuePercent: with min 2 and max 10, 50 gives 6. The result is kept
        // non-negative but is not capped at the maximum.
        return new Float(Math.max(0,
                ((percent/100F) * (_maxSize - _minSize)) + _minSize));
    }

    public String toString() {
        return _name;
    }

    /**
     * @see MapValueFactory#equals(Object)
     */
    public boolean equals(Object o) {
        // The infinity and missing-value sizes take no part in equality.
        return (o != null && o instanceof SizeFactory &&
                ((SizeFactory)o)._name.equals(_name) &&
                ((SizeFactory)o)._minSize == _minSize &&
                ((SizeFactory)o)._maxSize == _maxSize);
    }

    public Object[] generate(int numLevels) {
        Float[] sizes = new Float[numLevels];

        float currentSize = _minSize;
        // Evenly spaced with both ends included: min 2, max 10 and 5 levels give a step of 2 and
        // sizes 2, 4, 6, 8, 10.
        float advanceSize = (_maxSize - _minSize)/(numLevels - 1);

        for (int i = 0; i < numLevels; i++) {
            sizes[i] = new Float(currentSize);
            currentSize += advanceSize;
        }

        return sizes;
    }

    /**
     * @see MapValueFactory#getMissingValueValue()
     */
    public Object getMissingValueValue() {
        return _missingValueSize;
    }

    /**
     * @see MapValueFactory#getPositiveInfinityValue()
     */
    public Object getPositiveInfinityValue() {
        return _poitiveInfinitySize;
    }

    /**
     * @see MapValueFactory#getNegativeInfinityValue()
     */
    public Object getNegativeInfinityValue() {
        return _negativeInfinitySize;
    }
}
