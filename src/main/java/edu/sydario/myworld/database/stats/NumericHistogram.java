package edu.sydario.myworld.database.stats;

import org.jfree.data.xy.AbstractIntervalXYDataset;

/**
 * A dataset that represents a histogram.  The x values in the histogram
 * are values of a database field.  The y values sum the amounts added for
 * samples whose x value falls into each bin.  Given a range (min, max) of
 * x values and a number N of equally sized bins of width
 * delta = (max - min) / N, the inner bins are centered at
 * min + i*delta + delta/2, while the first bin is positioned at min and the
 * last bin at its upper boundary.  Both bin starts and bin ends are
 * represented, so the histogram can be painted like a bar graph.
 */
public class NumericHistogram extends AbstractIntervalXYDataset {

    // histogram bins
    private static class Bin {
        // the minimum and maximum X values
        private Number _minX;
        private Number _x;
        private Number _maxX;

        // the Y (count) value
        private double _y;

        /**
         * Create a new bin for the given X value.
         *
         * @param minX the lower X value this bin represents
         * @param x the center X value of this bin
         * @param maxX the higher X value this bin represents
         */
        public Bin(double minX, double x, double maxX) {
            _minX = new Double(minX);
            _x = new Double(x);
            _maxX = new Double(maxX);
            _y = 0.0;
        }

        /**
         * Represents that a new value of X was added to this bin and
         * thus the count needs to be incremented.
         *
         * @param increment the value by which to increment the count
         */
        public void increment(double increment) {
            _y += increment;
        }

        /**
         * Returns the smallest X value this bin represents
         *
         * @return the smallest X value
         */
        public Number getMinX() {
            return _minX;
        }

        /**
         * Returns the X value this bin represents
         *
         * @return the X value
         */
        public Number getX() {
            return _x;
        }

        /**
         * Returns the largest X value this bin represents
         *
         * @return the largest X value
         */
        public Number getMaxX() {
            return _maxX;
        }

        /**
         * Returns the current count for this bin
         *
         * @return the count
         */
        public Number getY() {
            return new Double(_y);
        }
    }

    /** The name of this histogram */
    private String _name;

    /** The minimum X value this histogram represents */
    private double _minX;

    /** The maximum X value this histogram represents */
    private double _maxX;

    /** An array of bins that keep track of the value counts */
    private Bin[] _bins;

    /**
     * Create a new empty histogram with the given number of equally
     * sized bins from the minimum X value to the maximum X value.
     *
     * @param name this histogram's name
     * @param minX the minimum X value to represent
     * @param maxX the maximum X value to represent
     * @param numBins the number of bins to use
     * @exception IllegalArgumentException if numBins is less than 2
     */
    public NumericHistogram(String name, double minX, double maxX, int numBins) {
        // At least two bins are needed because the first and last bins are built separately from
        // the inner ones.
        if (numBins < 2) {
            throw new IllegalArgumentException("bin count must be >= 2");
        }
        _name = name;
        _bins = new Bin[numBins];
        _minX = minX;
        _maxX = maxX;
        // Example: min 0, max 10 and 5 bins give a width of 2. Bin 0 is centred at 0, bins 1 to 3
        // at 3, 5 and 7, and bin 4 is [8, 10] centred at 10.
        double binWidth = (_maxX - _minX) / numBins;
        double x = _minX;
        _bins[0] = new Bin(x, x, x + binWidth); // minimum X
        x += binWidth;
        for (int i = 1; i < (numBins - 1); ++i) {
            _bins[i] = new Bin(x, x + (binWidth / 2.0), x + binWidth);
            x += binWidth;
        }
        _bins[numBins - 1] = new Bin(x, x + binWidth, x + binWidth); // maximum X
    }

    /**
     * Add the given value to the sums for the corresponding bin for
     * the given X value.
     *
     * @param x the X value to use from determining which bin to increment
     * @param value the amount by which the bin should be incremented
     */
    public void addValue(double x, double value) {
        // Counts x in the interval of width (max - min) / N that holds it, the maximum in the last
        // one. With the 0 to 10, 5-bin example, x = 1.9 is bin 0, x = 2 bin 1 and x = 10 bin 4.
        int bin = (x == _maxX) ? _bins.length - 1
            : (int)StrictMath.floor((x - _minX) * _bins.length / (_maxX - _minX));
        // Values whose index falls outside the bins are dropped without notice.
        if ((bin >= 0) && (bin < _bins.length)) {
            _bins[bin].increment(value);
            // Listeners are notified once for each value added.
            fireDatasetChanged();
        }
    }

    // XYDataset Implementation /////////////////////////////////////////////////

    public int getSeriesCount() {
        // There is only ever one series, so the series argument is ignored throughout.
        return 1;
    }

    public Comparable getSeriesKey(int series) {
        return _name;
    }

    public int getItemCount(int series) {
        return _bins.length;
    }

    /**
     * Start and end Y are the same, so each bin is drawn as a flat-topped bar.
     */
    public Number getStartY(int series, int item) {
        return getY(series, item);
    }

    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    public Number getStartX(int series, int item) {
        return _bins[item].getMinX();
    }

    public Number getEndX(int series, int item) {
        return _bins[item].getMaxX();
    }

    public Number getX(int series, int item) {
        return _bins[item].getX();
    }

    public Number getY(int series, int item) {
        return _bins[item].getY();
    }
}
