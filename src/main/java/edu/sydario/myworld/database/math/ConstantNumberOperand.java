package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

/**
 * Represents a constant number in a math expression. {@link #getValue(int)}
 * always returns the same number.
 */
public class ConstantNumberOperand implements NumberOperand {

	/**
	 * The constant number value returned by {@link #getValue(int)}.
	 */
	private final Number _value;

	/**
	 * The date type from this operation.
	 */
	private final DateValue.Type _dateType;

	/**
	 * The units in which the constant value is measured.
	 */
	private final Unit _units;

	/**
	 * Constructs.
	 *
	 * @param  value  the constant value this operand returns
	 * @param  type  the date type for this operand
	 * @param  units  the units in which the constant value is measured
	 */
	public ConstantNumberOperand(Number value, DateValue.Type type, Unit units) {
		_value = value;
		_dateType = type;
		_units = units;
	}

	/**
	 * Returns the units in which this operand returns values.
	 *
	 * @return Unit  the units in which this operand returns values
	 */
	public Unit getUnits() {
		return _units;
	}

	/**
	 * Returns the computation type of this operand.
	 *
	 * @return int  always NONE
	 */
	public int getComputationType() {
		return NONE;
	}

	/**
	 * Returns the date type for this numeric operand.
	 *
	 * @return DateValue.Type the date type for this numeric operand
	 */
	public DateValue.Type getDateType() {
		return _dateType;
	}

	/**
	 * Returns the constant value.
	 *
	 * @param  row a participant index (ignored)
	 * @return Number the constant value
	 */
	public Number getValue(int row) {
		// The row is ignored, and every row gets the same Number instance.
		return _value;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		// The long form appends a space and the unit symbol, so a value in km reads as the
		// formatted value followed by " km". Without units it is just the formatted value.
		String desc = I18n.formatObject(_value);
		if (_units != null) {
			desc = desc + " " + _units.getSymbol();
		}
		return desc;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		// The short form never includes units.
		return I18n.formatObject(_value);
	}
}
