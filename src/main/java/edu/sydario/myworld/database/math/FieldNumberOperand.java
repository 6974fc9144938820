package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

/**
 * Represents a numeric operand whose values come from a database field.
 */
public class FieldNumberOperand implements NumberOperand {

	/**
	 * The database that contains the field with the values returned
	 * by {@link #getValue(int)}.
	 */
	private Database _database;

	/**
	 * The index of the field in the database whose values are returned
	 * by {@link #getValue(int)}.
	 */
	private int _fieldIndex;

	/**
	 * Numbers with this value returned by {@link #getValue(int)} are
	 * treated as if unknown and are handled by this class as if null.
	 */
	private Number _nanValue;

	/**
	 * Constructs.
	 *
	 * @param  database  the database that contains the field with the values
	 *         returned by {@link #getValue(int)}
	 * @param  field the index of the field in the database whose values
	 *         are returned by {@link #getValue(int)}
	 * @param  nan  the value treated as unknown
	 */
	public FieldNumberOperand(Database database, int field, Number nan) {
		_database = database;
		_fieldIndex = field;
		_nanValue = nan;
	}

	/**
	 * Returns the units in which this operand returns values.
	 *
	 * @return Unit  the units in which this operand returns values
	 */
	public Unit getUnits() {
		return _database.getFieldInformation(_fieldIndex).getUnits();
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
		return _database.getFieldInformation(_fieldIndex).getType().getDateType();
	}

	/**
	 * {@inheritDoc}
	 */
	public Number getValue(int row) {
		// The cast requires the field to hold Number values; a null entry is reported as unknown.
		Number value = (Number) _database.getValue(_fieldIndex, row);
		if (value == null) {
			return null;
		}

		// The comparison is done as floats, so a marker of -99.9 matches a stored double -99.9
		// because both round to the same float. Any value within float rounding of the marker also
		// counts as unknown.
		if (_nanValue != null && value.floatValue() == _nanValue.floatValue()) {
			return null;
		}

		// A NaN stored in the field is reported as unknown (null) as well.
		if (Double.isNaN(value.doubleValue()) ||
		        Float.isNaN(value.floatValue())) {
			return null;
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		// The long description names the field and shows its unknown marker, formatted with the
		// field's own format.
		return I18n.getString("database.math.fieldnumberoperand",
		                      _database.getFieldInformation(_fieldIndex),
		                      _database.getFieldInformation(_fieldIndex).getFormat().format(_nanValue));
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		return _database.getFieldInformation(_fieldIndex).toString();
	}
}
