package edu.sydario.myworld.database.math;

/**
 * Represents a constant string in an expression. {@link #getValue(int)}
 * always returns the same string.
 */
public class ConstantStringOperand implements StringOperand {

	/**
	 * The constant string value returned by {@link #getValue(int)}.
	 */
	private String _value;

	/**
	 * Constructs.
	 *
	 * @param  value  the constant value this operand returns
	 */
	public ConstantStringOperand(String value) {
		_value = value;
	}

	/**
	 * Returns the raw value, without the quotes used in the descriptions.
	 */
	public String toString() {
		return _value;
	}

	/**
	 * Returns the constant value.
	 *
	 * @param  participant a participant index (ignored)
	 * @return String the constant value
	 */
	public String getValue(int participant) {
		return _value;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		// The value is wrapped in double quotes, so abc is described as "abc". Quotes inside the
		// value are not escaped.
		return "\"" + _value + "\"";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		return "\"" + _value + "\"";
	}
}
