package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.unit.Unit;

/**
 * Interface of an operand that provides numeric information. The data of a numeric operand is
 * represented by Number objects. Besides the values, this interface provides extra information
 * about the operand, e.g. whether it represents dates/times or in which units it is stored.
 */
public interface NumberOperand extends Operand {
    /**
     * Codes returned by getComputationType. NONE and OTHER lie outside the named operations.
     */
    public static final int NONE = 0;

    public static final int ADDITION = 1;

    public static final int SUBTRACTION = 2;

    public static final int AVERAGE = 3;

    public static final int MINIMUM = 4;

    public static final int MAXIMUM = 5;

    public static final int OTHER = 1000;

    /**
     * Returns the units of the numbers provided by this operand.
     * @return the units of the numbers provided by this operand or null if the units are unknown
     * or if the operand does not represent a numeric quantity.
     */
    Unit getUnits();

    /**
     * Returns one of the constants above, telling how this operand's values were computed.
     */
    int getComputationType();

    /**
     * Returns whether the values of this numeric operand represent some time information, e.g. a
     * date with or without time information, or if they represent some other quantity.
     * @return the type of the times represented by this operand or NONE if it does
     * not represent time information.
     */
    DateValue.Type getDateType();

    /**
     * Returns the value given by this operand.
     * @param row the index of the row for which to return the value provided by the operand.
     * @return the value stored in this operand for the desired row or null
     * if the value is unknown.
     */
    Number getValue(int row);
}
