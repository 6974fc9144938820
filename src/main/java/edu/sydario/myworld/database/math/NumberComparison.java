/*
 * Compares two numeric operands row by row and describes the comparison in localized text; each
 * nested subclass is a BooleanOperand for one relation (=, <, <=, >, >=). A subclass passes four
 * message keys to the constructor. The description methods pick the time or scalar pair of keys
 * from operand 1's date type and fill in both operand descriptions. Each getValue reads both
 * operands for the same row and yields false when either value is null. Otherwise it tests the
 * sign of DatabaseUtils.compare.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;

public abstract class NumberComparison implements BooleanOperand {
    /**
     * Left-hand side of the comparison. It may be null for descriptions, which then show the
     * not-selected label. It alone decides whether the time or the scalar message keys are used.
     */
    protected final NumberOperand _operand1;

    /**
     * Right-hand side, which may also be null for descriptions. Its date type is never consulted.
     */
    protected final NumberOperand _operand2;

    /**
     * Message key that takes the two operand descriptions as arguments, used when operand 1 has no
     * date type. The other three keys play the same role for the time and short variants.
     */
    private final String _scalarLongDescriptionProperty;

    private final String _timeLongDescriptionProperty;

    private final String _scalarShortDescriptionProperty;

    private final String _timeShortDescriptionProperty;

    public NumberComparison(NumberOperand operand1, NumberOperand operand2,
                            String scalarLongDescriptionProperty, String timeLongDescriptionProperty,
                            String scalarShortDescriptionProperty,
                            String timeShortDescriptionProperty) {
        _operand1 = operand1;
        _operand2 = operand2;
        _scalarLongDescriptionProperty = scalarLongDescriptionProperty;
        _timeLongDescriptionProperty = timeLongDescriptionProperty;
        _scalarShortDescriptionProperty = scalarShortDescriptionProperty;
        _timeShortDescriptionProperty = timeShortDescriptionProperty;
    }

    /**
     * Null operands are shown with the not-selected label, so an unfinished condition can still be
     * described. If operand 1 is null, the scalar key is used even when operand 2 holds dates.
     */
    public String getLongDescription() {
        String operand1Description = (_operand1 != null)
                ? _operand1.getLongDescription() : I18n.getString("analysis.label.notselected");
        String operand2Description = (_operand2 != null)
                ? _operand2.getLongDescription() : I18n.getString("analysis.label.notselected");

        if ((_operand1 != null) && (_operand1.getDateType() != DateValue.NONE))
            return I18n.getString(_timeLongDescriptionProperty, operand1Description,
                    operand2Description);
        else
            return I18n.getString(_scalarLongDescriptionProperty, operand1Description,
                    operand2Description);
    }

    /**
     * Uses the same key selection as getLongDescription but with the short keys. The operand texts
     * are still taken from each operand's getLongDescription.
     */
    public String getShortDescription() {
        String operand1Description = (_operand1 != null)
                ? _operand1.getLongDescription() : I18n.getString("analysis.label.notselected");
        String operand2Description = (_operand2 != null)
                ? _operand2.getLongDescription() : I18n.getString("analysis.label.notselected");

        if ((_operand1 != null) && (_operand1.getDateType() != DateValue.NONE))
            return I18n.getString(_timeShortDescriptionProperty, operand1Description,
                    operand2Description);
        else
            return I18n.getString(_scalarShortDescriptionProperty, operand1Description,
                    operand2Description);
    }

    public static final class Equal extends NumberComparison {
        public Equal(NumberOperand operand1, NumberOperand operand2) {
            // Keys are passed in the order the base constructor expects: scalar long, time long,
            // scalar short, time short.
            super(operand1, operand2, "database.math.numbercomparison.equal.longdescription.scalar",
                    "database.math.numbercomparison.equal.longdescription.time",
                    "database.math.numbercomparison.equal.shortdescription.scalar",
                    "database.math.numbercomparison.equal.shortdescription.time");
        }

        /**
         * Holds when both row values exist and DatabaseUtils.compare returns 0, for example 4
         * against 4.
         */
        public boolean getValue(int row) {
            // The Number values are cast to Comparable for DatabaseUtils.compare. The null checks
            // below short-circuit before the comparison, so it never receives null.
            Comparable value1 = (Comparable) _operand1.getValue(row);
            Comparable value2 = (Comparable) _operand2.getValue(row);
            return ((value1 != null) && (value2 != null)
                    && (DatabaseUtils.compare(value1, value2) == 0));
        }
    }

    public static final class LessThan extends NumberComparison {
        public LessThan(NumberOperand operand1, NumberOperand operand2) {
            super(operand1, operand2, "database.math.numbercomparison.lessthan.longdescription.scalar",
                    "database.math.numbercomparison.lessthan.longdescription.time",
                    "database.math.numbercomparison.lessthan.shortdescription.scalar",
                    "database.math.numbercomparison.lessthan.shortdescription.time");
        }

        /**
         * Example: 3 against 5 gives a negative compare result, so true; 5 against 3 and 5 against
         * 5 give false. A null on either side gives false, so LessThan and GreaterThanOrEqual are
         * not complements for a row with a missing value.
         */
        public boolean getValue(int row) {
            Comparable value1 = (Comparable) _operand1.getValue(row);
            Comparable value2 = (Comparable) _operand2.getValue(row);
            return ((value1 != null) && (value2 != null)
                    && (DatabaseUtils.compare(value1, value2) < 0));
        }
    }

    public static final class LessThanOrEqual extends NumberComparison {
        public LessThanOrEqual(NumberOperand operand1, NumberOperand operand2) {
            super(operand1, operand2, "database.math.numbercomparison.lessthanorequal.longdescription.scalar",
                    "database.math.numbercomparison.lessthanorequal.longdescription.time",
                    "database.math.numbercomparison.lessthanorequal.shortdescription.scalar",
                    "database.math.numbercomparison.lessthanorequal.shortdescription.time");
        }

        /**
         * True for a negative or zero compare result, for example 5 against 5, and false whenever
         * a row value is null.
         */
        public boolean getValue(int row) {
            Comparable value1 = (Comparable) _operand1.getValue(row);
            Comparable value2 = (Comparable) _operand2.getValue(row);
            return ((value1 != null) && (value2 != null)
                    && (DatabaseUtils.compare(value1, value2) <= 0));
        }
    }

    public static final class GreaterThan extends NumberComparison {
        public GreaterThan(NumberOperand operand1, NumberOperand operand2) {
            super(operand1, operand2, "database.math.numbercomparison.greaterthan.longdescription.scalar",
                    "database.math.numbercomparison.greaterthan.longdescription.time",
                    "database.math.numbercomparison.greaterthan.shortdescription.scalar",
                    "database.math.numbercomparison.greaterthan.shortdescription.time");
        }

        /**
         * True only for a positive compare result, for example 7 against 2.
         */
        public boolean getValue(int row) {
            Comparable value1 = (Comparable) _operand1.getValue(row);
            Comparable value2 = (Comparable) _operand2.getValue(row);
            return ((value1 != null) && (value2 != null)
                    && (DatabaseUtils.compare(value1, value2) > 0));
        }
    }

    public static final class GreaterThanOrEqual extends NumberComparison {
        public GreaterThanOrEqual(NumberOperand operand1, NumberOperand operand2) {
            super(operand1, operand2, "database.math.numbercomparison.greaterthanorequal.longdescription.scalar",
                    "database.math.numbercomparison.greaterthanorequal.longdescription.time",
                    "database.math.numbercomparison.greaterthanorequal.shortdescription.scalar",
                    "database.math.numbercomparison.greaterthanorequal.shortdescription.time");
        }

        /**
         * True for zero or positive compare results. As with every relation here, a null value
         * gives false.
         */
        public boolean getValue(int row) {
            Comparable value1 = (Comparable) _operand1.getValue(row);
            Comparable value2 = (Comparable) _operand2.getValue(row);
            return ((value1 != null) && (value2 != null)
                    && (DatabaseUtils.compare(value1, value2) >= 0));
        }
    }
}
