package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;

/**
 * Represents a string operand whose values come from a database field.
 */
public class FieldStringOperand implements StringOperand {

	private Database _database;

	private int _fieldIndex;

	/**
	 * Constructs.
	 *
	 * @param  database  the database whose values this operand returns
	 * @param  field  the index of the field in the database whose values
	 *         this operand returns
	 */
	public FieldStringOperand(Database database, int field) {
		_database = database;
		_fieldIndex = field;
	}

	/**
	 * toString and both descriptions show the field's text unquoted, unlike constant operands.
	 */
	public String toString() {
		return _database.getFieldInformation(_fieldIndex).toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getValue(int row) {
		Object value = _database.getValue(_fieldIndex, row);
		// A missing value becomes the empty string, so callers never receive null.
		return value == null ? "" : value.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		return _database.getFieldInformation(_fieldIndex).toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		return _database.getFieldInformation(_fieldIndex).toString();
	}
}
