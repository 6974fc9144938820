/*
 * Defines N-ary statistics over numeric operands, evaluated one row at a time: sum, median, mean,
 * sample standard deviation, minimum and maximum. Each nested subclass reads every operand's value
 * for the requested row through getOperandValue. It returns the inherited _nanValue as soon as one
 * value is null or NaN, so a single missing value spoils the whole result for that row. Subclasses
 * pass their name and symbol already translated, but pass only the resource keys for their
 * descriptions. The base class formats those keys on each call with a bracketed, length-capped
 * list of operand descriptions. Sum swaps in a two-operand wording when exactly two operands are
 * present.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.DoubleList;
import edu.sydario.myworld.util.I18n;

/**
 * A statistical operation that combines a sequence of numeric operands
 * in some way.
 * @see Sum
 */
public abstract class StatisticsOperation extends NumericOperation {

  /**
   * Longest description to print before truncating. Longer than
   * this will get chopped off: "Standard deviation of {sorted by distances 
   * between latitude of East La Paloma Dam an..."
   */
  private static final int MAX_DESCRIPTION_LENGTH = 32;

  /**
   * Sum of all its operand values.
   */
  public static final class Sum extends StatisticsOperation {
    public Sum() {
      super(I18n.getString("database.math.statisticsoperation.sum.name"),
            I18n.getString("database.math.statisticsoperation.sum.symbol"),
            ADDITION,
            "database.math.statisticsoperation.sum.longdescription",
            "database.math.statisticsoperation.sum.shortdescription");
    }
    /**
     * Adds the operands in double precision and returns a Double even if every operand was an
     * integer type. With zero operands the loop is skipped and the result is 0.0, not NaN.
     */
    public Number getValue(int row) {
      double sum = 0.0;
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) || 
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        sum += n.doubleValue();
      }
      return new Double(sum);
    }
    public String getLongDescription() {
      // Exactly two operands use the dedicated two-argument key. Any other count, including one or
      // zero, falls back to the bracketed list built by the superclass.
      if (getOperandCount() == 2) {
        // "Sum of apple and banana" looks better than "Sum of {apple, banana}"
        return I18n.getString("database.math.statisticsoperation.sum.longdescription.twoargs",
                              getOperandLongDescription(0), 
                              getOperandLongDescription(1));
      } else {
        return super.getLongDescription();
      }
    }
    public String getShortDescription() {
      if (getOperandCount() == 2) {
        // "Sum of apple and banana" looks better than "Sum of {apple, banana}"
        return I18n.getString("database.math.statisticsoperation.sum.shortdescription.twoargs",
                              getOperandShortDescription(0), 
                              getOperandShortDescription(1));
      } else {
        return super.getShortDescription();
      }
    }
  }

  /**
   * Median of all its operand values.
   */
  public static final class Median extends StatisticsOperation {
    public Median() {
      super(I18n.getString("database.math.statisticsoperation.median.name"),
            I18n.getString("database.math.statisticsoperation.median.symbol"),
            AVERAGE,
            "database.math.statisticsoperation.median.longdescription",
            "database.math.statisticsoperation.median.shortdescription");
    }
    /**
     * Collects all operand values, sorts them ascending and picks the centre. Collection stops
     * with _nanValue on the first null or NaN, so sorting never sees NaN.
     */
    public Number getValue(int row) {
      DoubleList values = new DoubleList(getOperandCount());
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) || 
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        values.add(n.doubleValue());
      }
      values.sort();
      if (values.size() > 0) {
        // For size 5, i = 2 is the middle index. For size 4, i = 2 and the even branch averages
        // indexes 1 and 2.
        int i = (int)Math.floor(values.size() / 2.0);
        if ((values.size() & 1) == 0) {
          // Even, so do not have a middle element. Return
          // average of the two inner-most elements.
          return new Double((values.get(i-1) + values.get(i)) / 2.0);
        } else {
          // Odd, so have a middle element. Return it.
          return new Double(values.get(i));
        }
      } else {
        // Zero operands leave the list empty, so there is no centre to pick.
        return _nanValue;
      }

    }
  }

  /**
   * Average of all its operand values.
   */
  public static final class Average extends StatisticsOperation {
    public Average() {
      super(I18n.getString("database.math.statisticsoperation.average.name"),
            I18n.getString("database.math.statisticsoperation.average.symbol"),
            AVERAGE,
            "database.math.statisticsoperation.average.longdescription",
            "database.math.statisticsoperation.average.shortdescription");
    }
    /**
     * Arithmetic mean. Because any bad operand returns early, count equals the operand count when
     * the loop finishes; for example, 2, 4 and 9 give 15 / 3 = 5.0.
     */
    public Number getValue(int row) {
      double sum = 0.0;
      int count = 0;
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) || 
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        sum += n.doubleValue();
        count++;
      }
      // Guards against dividing by zero when there are no operands.
      if (count > 0) {
        return new Double(sum / (double)count);
      } else {
        return _nanValue;
      }
    }
  }

  /**
   * Standard deviation of all its operand values.
   */
  public static final class Stdev extends StatisticsOperation {
    public Stdev() {
      super(I18n.getString("database.math.statisticsoperation.stdev.name"),
            I18n.getString("database.math.statisticsoperation.stdev.symbol"),
            OTHER,
            "database.math.statisticsoperation.stdev.longdescription",
            "database.math.statisticsoperation.stdev.shortdescription");
    }
    /**
     * Works in two passes. The first checks every operand and totals them for the mean; the second
     * re-reads the same row to sum squared deviations from that mean.
     */
    public Number getValue(int row) {
      double sum = 0.0;
      int count = 0;
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) ||
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        sum += n.doubleValue();
        count++;
      }
      if (count < 2) {
        // Can't calculate standard deviation of a zero or one element list.
        return _nanValue;
      } else {
        double mean = sum / (double)count;
        double sqsum = 0.0;
        for (int i = 0; i < getOperandCount(); i++) {
          Number n = getOperandValue(i, row);
          if (n != null) {
            double diff = n.doubleValue() - mean;
            sqsum += diff * diff;
          }
        }
        // Divides by count - 1, which gives the sample standard deviation. For operands 1 and 3
        // the mean is 2, sqsum is 1 + 1 = 2, and the result is sqrt(2 / 1) ≈ 1.414.
        return new Double(StrictMath.sqrt(sqsum / (double)(count-1)));
      }
    }
  }

  /**
   * Smallest value of all its operand values.
   */
  public static final class Minimum extends StatisticsOperation {
    public Minimum() {
      super(I18n.getString("database.math.statisticsoperation.minimum.name"),
            I18n.getString("database.math.statisticsoperation.minimum.symbol"),
            MINIMUM,
            "database.math.statisticsoperation.minimum.longdescription",
            "database.math.statisticsoperation.minimum.shortdescription");
    }
    /**
     * Returns the operand's own Number object rather than a Double, so its numeric type is kept.
     * Values are compared through doubleValue, and because the test is strict, the earliest of
     * several equal values wins.
     */
    public Number getValue(int row) {
      Number min = null;
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) ||
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        if (min == null || n.doubleValue() < min.doubleValue()) {
          min = n;
        }
      }
      // min stays null only when there are no operands.
      if (min != null) {
        return min;
      } else {
        return _nanValue;
      }
    }
  }

  /**
   * Largest value of all its operand values.
   */
  public static final class Maximum extends StatisticsOperation {
    public Maximum() {
      super(I18n.getString("database.math.statisticsoperation.maximum.name"),
            I18n.getString("database.math.statisticsoperation.maximum.symbol"),
            MAXIMUM,
            "database.math.statisticsoperation.maximum.longdescription",
            "database.math.statisticsoperation.maximum.shortdescription");
    }
    /**
     * Mirrors Minimum with the comparison reversed; ties also keep the earliest operand.
     */
    public Number getValue(int row) {
      Number max = null;
      for (int i = 0; i < getOperandCount(); i++) {
        Number n = getOperandValue(i, row);
        if (n == null || Double.isNaN(n.doubleValue()) ||
            Float.isNaN(n.floatValue())) {
          return _nanValue;
        }
        if (max == null || n.doubleValue() > max.doubleValue()) {
          max = n;
        }
      }
      if (max != null) {
        return max;
      } else {
        return _nanValue;
      }
    }
  }

  /**
   * These are resource keys, not text; they are resolved on every description call so the current
   * operand list can be filled in.
   */
  private final String _longDescriptionProperty;
  private final String _shortDescriptionProperty;
  public StatisticsOperation(String name, String symbol, int computationType,
      String longDescriptionProperty, String shortDescriptionProperty) {
    // The arity passed up is the same N_ARY for every subclass; only name, symbol and computation
    // type vary.
    super(name, symbol, computationType, N_ARY);
    _longDescriptionProperty = longDescriptionProperty;
    _shortDescriptionProperty = shortDescriptionProperty;
  }
  /**
   * Results carry no date meaning, whatever the operands are.
   */
  public DateValue.Type getDateType() {
    return DateValue.NONE;
  }
  /**
   * Builds "{a, b, c}" from the operands' long descriptions and passes it to the stored key as its
   * single argument.
   */
  public String getLongDescription() {
    StringBuffer argsBuffer = new StringBuffer();
    argsBuffer.append("{");
    for (int i = 0; i < getOperandCount(); i++) {
      if (i != 0) {
        argsBuffer.append(", ");
      }
      argsBuffer.append(getOperandLongDescription(i));
      // The cap is checked after each operand, so one long description can overshoot before being
      // cut. With 40 characters after the brace the length is 41; it is cut to 28 and "..." is
      // added, giving 31, and the closing brace brings the list to exactly 32. Later operands are
      // skipped.
      if (argsBuffer.length() > MAX_DESCRIPTION_LENGTH) {
        argsBuffer.setLength(MAX_DESCRIPTION_LENGTH - 4);
        argsBuffer.append("...");
        break;
      }
    }
    argsBuffer.append("}");

    return I18n.getString(_longDescriptionProperty, argsBuffer.toString());
  }
  /**
   * Same construction as getLongDescription but with short operand descriptions and the short key,
   * so a format change has to be made in both.
   */
  public String getShortDescription() {
    StringBuffer argsBuffer = new StringBuffer();
    argsBuffer.append("{");
    for (int i = 0; i < getOperandCount(); i++) {
      if (i != 0) {
        argsBuffer.append(", ");
      }
      argsBuffer.append(getOperandShortDescription(i));
      if (argsBuffer.length() > MAX_DESCRIPTION_LENGTH) {
        argsBuffer.setLength(MAX_DESCRIPTION_LENGTH - 4);
        argsBuffer.append("...");
        break;
      }
    }
    argsBuffer.append("}");

    return I18n.getString(_shortDescriptionProperty, argsBuffer.toString());
  }
}
