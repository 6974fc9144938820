package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.DurationValue;
import edu.sydario.myworld.util.FloatList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.math.JenksCaspall;

import java.util.Arrays;

/**
 * A collection of statistics values describing a numeric database field.
 * This class operates close to the data level; it is not involved in
 * display concerns.
 *
 * @see CategoricalFieldStatistics
 */
public class NumericFieldStatistics extends FieldStatistics {
	
	/**
	 * A single String column, because getValueAt returns every statistic already formatted as
	 * text.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] {
		String.class
	};
	
	/**
	 * The order here must match the row numbers in getValueAt. SummaryTableModel uses the first
	 * seven rows, in this same order, by delegating to getValueAt.
	 */
	private static final String[] ROW_NAMES = new String[] {
		I18n.getString("database.statistics.row.count"),
		I18n.getString("database.statistics.row.min"),
		I18n.getString("database.statistics.row.max"),
		I18n.getString("database.statistics.row.sum"),
		I18n.getString("database.statistics.row.mean"),
		I18n.getString("database.statistics.row.median"),
		I18n.getString("database.statistics.row.mode"),
		I18n.getString("database.statistics.row.variance"),
		I18n.getString("database.statistics.row.stdev")
	};
	
	
	// statistic member variables
	// The number of non-NaN and non-Infinite values in the field.
	private Number _count = null;
	// The sum of all values in the field.  Only valid for numeric data.
	private Number _sum = null;
	// The minimum and maximum values in the field.
	private Number _min = new Float(Float.NaN);
	/**
	 * These NaN defaults, and the null _sum and _mode, stay in place when no usable values remain.
	 * Only _count is always set by the constructor.
	 */
	private Number _max = new Float(Float.NaN);
	// The mean (average) of all values in the field.
	private Number _mean = new Float(Float.NaN);
	// The median (second quartile) of all values in the field.
	private Number _median = new Float(Float.NaN);
	// The most frequently occurring value in the field.
	private Number _mode = null;
	// The minimum difference between non-equal values.
	private Number _delta = new Float(Float.NaN);
	// The variance (standard deviation squared) of all values in the field.
	private Number _variance = new Float(Float.NaN);
	// The standard deviation of all values in the field.
	private Number _stdev = new Float(Float.NaN);


	// Compute the median of the (sorted) values.  The Median is the
	// middle value of the data set when sorted from smallest to largest.
	// If there are an even number of values, then the median is the
	// average of the middle two values.
	protected static final float computeMedian(float[] values) {
		if (values.length == 0) {
			return Float.NaN;
		} else {
			// Worked example: for 4 values, middle is 2, so the median averages values[1] and
			// values[2]. For 5 values, middle is also 2, and values[2] is the exact centre.
			int middle = (int)Math.floor(values.length / 2.0);
			// Tests the low bit, so this branch handles an even length.
			if ((values.length & 0x00000001) == 0) {
				return ((values[middle - 1] + values[middle]) / 2.0f);
			} else {
				return values[middle];
			}
		}
	}


	// Compute the mode of the (sorted) values.  The mode is the
	// value that occurs most frequently in the data set.  There may be more
	// than one, but only one is returned from this method.  Ties are settled
	// as lowest value wins.
	protected static final Float computeMode(float[] values) {
		// Requires sorted input, so equal values lie next to each other and form one run.
		float max = Float.NaN;
		// Starting at NaN ensures the first element never equals value and always opens a new run.
		float value = Float.NaN;
		int maxCount = 0;
		int count = 0;
		for (int i = 0; i < values.length; ++i) {
			if (values[i] == value) {
				++count;
			} else {
				// The strict > keeps the earlier run on a tie. Because the input is sorted, the
				// earlier run is the lower value.
				if (count > maxCount) {
					maxCount = count;
					max = value;
				}
				value = values[i];
				// The count is reset to 1, so count holds the full length of the run including its
				// first element.
				count = 1;
			}
		}
		// test again for the final value.
		if (count > maxCount) {
			maxCount = count;
			max = value;
		}
		if (maxCount > 1) {
			return new Float(max);
		} else {
			return null;
		}
	}


	// Compute the smallest difference between successive values.  If all
	// values are equal, then 1 is returned as the difference.
	protected static final float computeDelta(float[] values) {
		// Float.MAX_VALUE marks that no nonzero gap has been found yet.
		float delta = Float.MAX_VALUE; // delta between non-equal values
		float diff;
		// The input is sorted, so only adjacent pairs need comparing. Example: [1, 1, 3, 4] gives
		// 1 (from 3 to 4); the zero gap between the two 1s is skipped.
		for (int i = 1; i < values.length; ++i) {
			diff = Math.abs(values[i] - values[i - 1]);
			// check for the smallest nonzero difference
			if ((diff > 0) && (diff < delta)) {
				delta = diff;
			}
		}
		// Also reached with fewer than two values, since the loop then never runs.
		if (delta == Float.MAX_VALUE) {
			// no nonzero values, delta is undefined.
			return 1.0f;
		} else {
			return delta;
		}
	}


	// Compute the variance of the values: the sum of the squared differences
	// from the mean, over N - 1.
	protected static final double computeVariance(float[] values, float mean) {
		double var = 0.0;
		for (int i = 0; i < values.length; ++i) {
			double diff = values[i] - mean;
			var += (diff * diff);
		}
		// Sample variance over N - 1. Example: [1, 2, 3] with mean 2 gives (1 + 0 + 1) / 2 = 1.
		// With one value this is 0.0 / 0.0, which is NaN.
		return var / (double)(values.length - 1);
	}


	/**
	 * Creates a new set of statistics for the specified database field.
	 * The computations performed on the field are restricted to the
	 * specified set of database records.
	 *
	 * @param database a database
	 * @param fieldIndex the index of the database field to compute statistics for
	 * @param ids the database records to compute statistics for
	 */
	public NumericFieldStatistics(Database database, int fieldIndex, IntegerCollection ids) {
		super(database, fieldIndex, ids);

		// The bounds are exclusive, so values equal to plus or minus Float.MAX_VALUE are dropped
		// along with NaN and infinite ones. The result is sorted.
		float[] values = getValues(-Float.MAX_VALUE, Float.MAX_VALUE);
		// The count is set even when no values remain. All other statistics then keep their
		// defaults.
		_count = new Integer(values.length);
		if (values.length > 0) {
			// Summed in double to limit rounding error across many float values.
			double sum = 0.0;
			for (int i = 0; i < values.length; ++i) {
				sum += (double)values[i];
			}
			// Date-typed fields wrap each result as a DateValue or DurationValue of that type, and
			// they get no sum.
			DateValue.Type type = database.getFieldInformation(fieldIndex).getType().getDateType();
			if (type == DateValue.NONE) {
				_sum = new Double(sum);
				// The array is sorted, so the first and last elements are the minimum and maximum.
				_min = new Float(values[0]);
				_max = new Float(values[values.length - 1]);
				_mean = new Float((float)(_sum.doubleValue() / _count.doubleValue()));
				_median = new Float(computeMedian(values));
				_mode = computeMode(values);
				_delta = new Float(computeDelta(values));
				_variance = new Double(computeVariance(values, _mean.floatValue()));
				_stdev = new Float((float)StrictMath.sqrt(_variance.doubleValue()));
			} else {
				_sum = null;
				_min = new DateValue(type, (long)values[0]);
				_max = new DateValue(type, (long)values[values.length - 1]);
				_mean = new DateValue(type, (long)(sum / _count.doubleValue()));
				_median = new DateValue(type, (long)computeMedian(values));
				Float m = computeMode(values);
				// A mode stays null when computeMode finds none, rather than being wrapped.
				_mode = (m == null) ? null : new DateValue(type, m.longValue());
				_delta = new DurationValue(type, (long)computeDelta(values));
				_variance = new DurationValue(type, (long)computeVariance(values, _mean.floatValue()));
				_stdev = new DurationValue(type, (long)StrictMath.sqrt(_variance.doubleValue()));
			}
		}
	}


	// Obtain a list of all the non-NaN, non-Infinite values in this field for
	// the currently considered records.  This includes filtering out any values
	// that match the NaN value for this field as specified in its field
	// descriptor.  Values that are less than or equal to min or greater than or
	// equal to max are filtered out.  The list is also sorted.
	private float[] getValues(double min, double max) {
		float[] values = null;
		Database db = getDatabase();
		if (db != null) {
			Number nanValue = db.getFieldInformation(_fieldIndex).getNaNValue();
			FloatList liveData = new FloatList(_records.size());
			for (int i = 0; i < _records.size(); ++i) {
				// Each value is checked both as float and as double. A double that is finite but
				// outside float range becomes infinite as a float, and is rejected here.
				Number value = (Number)db.getValue(_fieldIndex, _records.get(i));
				if ((value != null) && !Float.isNaN(value.floatValue()) &&
					!Float.isInfinite(value.floatValue()) && !Double.isNaN(value.doubleValue()) &&
					!Double.isInfinite(value.doubleValue())) {
					float fValue = value.floatValue();
					// The field's designated NaN value is compared as a float, so it matches after
					// float rounding.
					if (((nanValue == null) || (nanValue.floatValue() != value.floatValue())) &&
						(fValue > min) && (fValue < max)) {
						liveData.add(fValue);
					}
				}
			}
			values = liveData.toArray();
			// Sorting is required: min, max, median, mode, delta and the break indices all rely on
			// ascending order.
			Arrays.sort(values);
		} else {
			// With no database, every statistic is computed over an empty set.
			values = new float[0];
		}
		return values;
	}


	/**
	 * Obtains the number of (non-missing) values in this field, restricted
	 * to the set of db records specified when this statistics object was
	 * created.
	 */
	public int getCount() {
		return _count.intValue();
	}

	/**
	 * Obtains the minimum numeric value of this field, restricted to the
	 * set of db records specified when this statistics object was created.
	 * {@link java.lang.Float#NaN} will be returned if this field contains
	 * no records with valid values.
	 */
	public float getMin() {
		return _min.floatValue();
	}

	/**
	 * Obtains the maximum numeric value of this field, restricted to the
	 * set of db records specified when this statistics object was created.
	 * {@link java.lang.Float#NaN} will be returned if this field contains
	 * no records with valid values.
	 */
	public float getMax() {
		return _max.floatValue();
	}

	/**
	 * Obtains the numeric sum of all values in this field, restricted to the
	 * set of db records specified when this statistics object was created.
	 * This value is only valid for fields that contain numeric data.
	 * Fields containing time data will return "NaN".
	 */
	public double getSum() {
		// NaN both for date fields and when the field has no usable values.
		return (_sum == null) ? Double.NaN : _sum.doubleValue();
	}

	/**
	 * Obtains the numeric mean (average) of all values in this field, restricted
	 * to the set of db records specified when this statistics object was created.
	 * {@link java.lang.Float#NaN} will be returned if this field contains
	 * no records with valid values.
	 */
	public float getMean() {
		return _mean.floatValue();
	}

	/**
	 * Obtains the median (middle) numeric value of this field, restricted
	 * to the set of db records specified when this statistics object was
	 * created.  The median is the middle value of the data set when sorted
	 * smallest to largest.  If there are an even number of values, then the
	 * median is the average of the middle two values.
	 * {@link java.lang.Float#NaN} will be returned if this field contains
	 * no records with valid values.
	 */
	public float getMedian() {
		return _median.floatValue();
	}

	/**
	 * Obtains the numeric value of this field that appears most often.  There
	 * may be multiple mode values and this method is returning the (single)
	 * mode with the lowest value.  The null object will be returned if this
	 * field contains no records with valid values.
	 */
	public Number getMode() {
		// For date-typed fields this is a DateValue, not a Float.
		return _mode;
	}

	/**
	 * Obtains the smallest nonzero difference between adjacent numeric values
	 * of this field, restricted to the set of db records specified when this
	 * statistics object was created.  {@link java.lang.Float#NaN} will be
	 * returned if this field contains no records with valid values.
	 */
	public float getDelta() {
		return _delta.floatValue();
	}

	/**
	 * Obtains the numeric variance of all values in this field, restricted to the
	 * set of db records specified when this statistics object was created.  The
	 * variance is the sum of the squared differences from the mean, over N - 1.
	 * {@link java.lang.Float#NaN} will be returned if this field contains no
	 * records with valid values.
	 */
	public double getVariance() {
		return _variance.doubleValue();
	}

	/**
	 * Obtains the numeric standard deviation of all values in this field (aka
	 * sample standard deviation), restricted to the set of db records specified
	 * when this statistics object was created.
	 * {@link java.lang.Float#NaN} will be returned if this field contains
	 * no records with valid values.
	 */
	public float getStdev() {
		return _stdev.floatValue();
	}

	/**
	 * Computes a set of quantile values (adjacent value intervals that
	 * contain approximately the same number of values) for this field.
	 * The quantile values list will be of length <code>n+1</code>, with
	 * the 0th element being the specified min value and the last (nth)
	 * element being the specified max value.  The n-1 values between them
	 * are the boundaries between each quantile group, taken from the actual
	 * values of this field.  If the field has no values in the range, the
	 * inner elements are set to min.
	 *
	 * @param quantiles the number of quantile intervals to use.
	 * @return an array of length <code>quantiles + 1</code> that contains the
	 *         quantile values.
	 */
	public double[] getQuantiles(int quantiles, double min, double max) {
		// The break positions index into this sorted, range-restricted array, so they only hold
		// for these values.
		float[] values = getValues(min, max);
		int[] breaks = JenksCaspall.getQuantileBreaks(values, quantiles);
		double[] qvalues = new double[quantiles + 1];
		qvalues[0] = min;
		if (values.length > 0) {
			// With quantiles of 1, no inner boundaries exist and only min and max are set.
			for (int i = 0; i < quantiles - 1; ++i) {
				qvalues[i + 1] = values[breaks[i]];
			}
		} else {
			// Fills only the inner elements. Index 0 is already min, and the last element is set
			// to max next.
			Arrays.fill(qvalues, 1, qvalues.length - 1, min);
		}
		qvalues[qvalues.length - 1] = max;
		return qvalues;
	}

	/**
	 * Computes a set of natural (or Jenks-Caspall optimized) breakpoints for
	 * this field.  The natural breaks will be of length <code>n+1</code>, with
	 * the 0th element being the specified min value and the last (nth)
	 * element being the specified max value.  The n-1 values between them
	 * are the boundaries between each natural break group, taken from the
	 * actual values of this field.  If the field has no values in the range,
	 * the inner elements are set to min.
	 *
	 * @param breaks the number of natural break groups to use.
	 * @return an array of length <code>breaks + 1</code> that contains the
	 *         breakpoint values.
	 */
	public double[] getNaturalBreaks(int breaks, double min, double max) {
		float[] values = getValues(min, max);
		int[] nbreaks = JenksCaspall.getNaturalBreaks(values, breaks);
		double[] nvalues = new double[breaks + 1];
		nvalues[0] = min;
		if (values.length > 0) {
			// Each nbreaks entry is a position in values. The boundary stored is the actual field
			// value at that position.
			for (int i = 0; i < breaks - 1; ++i) {
				nvalues[i + 1] = values[nbreaks[i]];
			}
		} else {
			Arrays.fill(nvalues, 1, nvalues.length - 1, min);
		}
		nvalues[nvalues.length - 1] = max;
		return nvalues;
	}


	/**
	 * Indicates whether some other object is "equal to" this one.  Two
	 * NumericFieldStatistics objects are considered equal if all of their
	 * statistics values are equal.
	 *
	 * @param   obj   the reference object with which to compare.
	 * @return  <code>true</code> if this object is the same as the obj
	 *          argument; <code>false</code> otherwise.
	 */
	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof NumericFieldStatistics)) {
			NumericFieldStatistics rhs = (NumericFieldStatistics)obj;
			// _stdev is not compared because it is derived from _variance. Float.equals treats NaN
			// as equal to NaN, so two statistics objects with no values compare equal.
			return ((_sum == null) ? (rhs._sum == null) : _sum.equals(rhs._sum)) &&
				_count.equals(rhs._count) &&
				_min.equals(rhs._min) && _max.equals(rhs._max) &&
				_mean.equals(rhs._mean) && _median.equals(rhs._median) &&
				((_mode == null) ? (rhs._mode == null) : _mode.equals(rhs._mode)) &&
				_delta.equals(rhs._delta) && _variance.equals(rhs._variance);
		} else {
			return false;
		}
	}


	/**
	 * Returns a string describing the contents of the statistics.
	 *
	 * @return A String describing the statistics.
	 */
	public String toString() {
		return "[min=" + _min + ",max=" + _max + ",sum=" + _sum + ",mean=" + _mean + ",stdev=" + _stdev + "]";
	}



	// All of the following methods assume that there is only one column.


	// RowHeaderModel Implementation ////////////////////////////////////////////

	public String getRowName(int row) {
		return ROW_NAMES[row];
	}


	// TableModel Implementation ////////////////////////////////////////////////

	public Class getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	public int getColumnCount() {
		return COLUMN_CLASSES.length;
	}

	public String getColumnName(int column) {
		// the name of the field
		return _name;
	}

	public int getRowCount() {
		return ROW_NAMES.length;
	}

	public Object getValueAt(int row, int col) {
		// Each case number must match its position in ROW_NAMES. The column argument is ignored.
		switch (row) {
			case 0 : // count
				return I18n.formatObject(_count);
			case 1 : // min
				return I18n.formatObject(_min);
			case 2 : // max
				return I18n.formatObject(_max);
			case 3 : // sum
				// Date fields have a null sum, shown as a blank cell.
				return (_sum == null) ? "" : I18n.formatObject(_sum);
			case 4 : // mean
				return I18n.formatObject(_mean);
			case 5 : // median
				return I18n.formatObject(_median);
			case 6 : // mode
				if (_mode != null) {
					return I18n.formatObject(_mode);
				} else {
					return I18n.getString("database.statistics.mode.none");
				}
			case 7 : // variance
				return I18n.formatObject(_variance);
			case 8 : // standard deviation
				return I18n.formatObject(_stdev);
			default :
				throw new IllegalArgumentException("invalid row index " + row);
		}
	}
}
