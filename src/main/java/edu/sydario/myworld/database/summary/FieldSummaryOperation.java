package edu.sydario.myworld.database.summary;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.FieldStatistics;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;

/**
 * One summary of a database field: the field, and the operation that reduces its values over a
 * group of records to a single value of the field's own type. The statistics come from the
 * database.stats package, so missing and NaN values are left out as they are there.
 *
 * @see FieldSummarizationPanel
 */
public class FieldSummaryOperation {

  /**
   * A way of reducing a field's values over a group of records to one value. Its string form
   * names it in menus and in the names of the result fields.
   */
  public static abstract class SummaryOperation {
    private final String _nameProperty;

    SummaryOperation(String nameProperty) {
      _nameProperty = nameProperty;
    }

    /**
     * Returns the summary of the field over the records, or null when they hold no value.
     */
    abstract Object summarize(Database database, int fieldIndex, IntegerList records);

    public String toString() {
      return I18n.getString(_nameProperty);
    }
  }

  /**
   * An operation computed from the numeric statistics of the records.
   */
  private static abstract class NumericSummaryOperation extends SummaryOperation {
    NumericSummaryOperation(String nameProperty) {
      super(nameProperty);
    }

    Object summarize(Database database, int fieldIndex, IntegerList records) {
      NumericFieldStatistics stats = new NumericFieldStatistics(database, fieldIndex, records);
      if (stats.getCount() == 0) {
        return null;
      }
      double value = getValue(stats);
      // A standard deviation of one value is NaN; it is left empty like a missing value.
      return Double.isNaN(value) ? null : new Double(value);
    }

    abstract double getValue(NumericFieldStatistics stats);
  }

  public static final SummaryOperation SUM =
    new NumericSummaryOperation("database.statistics.row.sum") {
      double getValue(NumericFieldStatistics stats) { return stats.getSum(); }
    };

  public static final SummaryOperation MEAN =
    new NumericSummaryOperation("database.statistics.row.mean") {
      double getValue(NumericFieldStatistics stats) { return stats.getMean(); }
    };

  public static final SummaryOperation MEDIAN =
    new NumericSummaryOperation("database.statistics.row.median") {
      double getValue(NumericFieldStatistics stats) { return stats.getMedian(); }
    };

  public static final SummaryOperation MINIMUM =
    new NumericSummaryOperation("database.statistics.row.min") {
      double getValue(NumericFieldStatistics stats) { return stats.getMin(); }
    };

  public static final SummaryOperation MAXIMUM =
    new NumericSummaryOperation("database.statistics.row.max") {
      double getValue(NumericFieldStatistics stats) { return stats.getMax(); }
    };

  public static final SummaryOperation STDEV =
    new NumericSummaryOperation("database.statistics.row.stdev") {
      double getValue(NumericFieldStatistics stats) { return stats.getStdev(); }
    };

  /**
   * The most frequent value, for any type of field. It is null when no value occurs more often
   * than once and there is more than one.
   */
  public static final SummaryOperation MODE =
    new SummaryOperation("database.statistics.row.mode") {
      Object summarize(Database database, int fieldIndex, IntegerList records) {
        FieldStatistics stats = StatsFactory.getFieldStatistics(database, fieldIndex, records);
        if (stats instanceof NumericFieldStatistics) {
          return ((NumericFieldStatistics)stats).getMode();
        } else {
          return ((CategoricalFieldStatistics)stats).getMode();
        }
      }
    };

  /**
   * Returns the operations that give a value of the given type: all of them for numbers, no sum
   * or standard deviation for dates and times, and only the mode for other values.
   */
  public static SummaryOperation[] getOperations(FieldType type) {
    if (!type.isNumeric()) {
      return new SummaryOperation[] { MODE };
    } else if (type.getDateType() != DateValue.NONE) {
      return new SummaryOperation[] { MEAN, MEDIAN, MINIMUM, MAXIMUM, MODE };
    } else {
      return new SummaryOperation[] { SUM, MEAN, MEDIAN, MINIMUM, MAXIMUM, STDEV, MODE };
    }
  }

  private final Database _database;
  private final int _fieldIndex;
  private final SummaryOperation _operation;

  public FieldSummaryOperation(Database database, int fieldIndex, SummaryOperation operation) {
    _database = database;
    _fieldIndex = fieldIndex;
    _operation = operation;
  }

  /**
   * Returns the index of the summarized field in the database.
   */
  public int getFieldIndex() {
    return _fieldIndex;
  }

  public SummaryOperation getSummaryOperation() {
    return _operation;
  }

  /**
   * Summarizes the field over the given records of the database. The result has the field's own
   * type, so that it can go into a field copied from the source field; a date field gives a
   * date. It is null when the records hold no value.
   */
  public Object summarize(IntegerList records) {
    Object value = _operation.summarize(_database, _fieldIndex, records);
    return (value == null) ? null : _database.getFieldInformation(_fieldIndex).getType().coerce(value);
  }
}
