package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.I18n;

/**
 * Represents a boolean operations, such as AND and OR.
 *
 */
public abstract class BooleanOperation implements BooleanOperand {

	/**
	 * Represents the AND operation. {@link #getValue(int)} returns true
	 * if the values returned by both named operands are true.
	 */
	public static final class And extends BooleanOperation {

		/**
		 * Constructs.
		 *
		 * @param  op1  the first operand in the AND operation
		 * @param  op2  the second operand in the AND operation
		 */
		public And(BooleanOperand op1, BooleanOperand op2) {
			super("database.math.booleanoperation.and", op1, op2);
		}

		/**
		 * Returns true if the values returned by both named operands are true.
		 *
		 * @param  row  the row against which to evaluate the operation
		 * @return boolean  true if the values returned by both named operands
		 *   are true, false otherwise
		 */
		public boolean getValue(int row) {
			// && short-circuits, so when the first operand is false the second is never evaluated
			// for that row.
			return _operand1.getValue(row) && _operand2.getValue(row);
		}
	}

	/**
	 * Represents the logical OR operation. {@link #getValue(int)} returns true
	 * if the values returned by either named operand are true.
	 */
	public static final class Or extends BooleanOperation {

		/**
		 * Constructs.
		 *
		 * @param  op1  the first operand in the OR operation
		 * @param  op2  the second operand in the OR operation
		 */
		public Or(BooleanOperand op1, BooleanOperand op2) {
			super("database.math.booleanoperation.or", op1, op2);
		}

		/**
		 * Returns true if the value returned by either named operand is true.
		 *
		 * @param  row  the row against which to evaluate the operation
		 * @return boolean  true if the values returned by either named operands
		 *   are true, false otherwise
		 */
		public boolean getValue(int row) {
			// || short-circuits, so the second operand is evaluated only when the first is false.
			return _operand1.getValue(row) || _operand2.getValue(row);
		}
	}

	/**
	 * Represents the NOT operation. {@link #getValue(int)} returns true
	 * if the value returned by the unary operands is false and returns
	 * false if the value returned by the operand is true.
	 */
	public static final class Not extends BooleanOperation {

		/**
		 * Constructs.
		 *
		 * @param  op  the operand (both parts of this unary operation
		 *         when represented as a binary operation)
		 */
		public Not(BooleanOperand op) {
			// The same operand fills both slots, so the two-argument description format still
			// applies to a unary operation.
			super("database.math.booleanoperation.not", op, op);
		}

		/**
		 * Returns true if the value returned by the operand is false;
		 * returns false if the value returned by the operand is true.
		 *
		 * @param  row  the row against which to evaluate the operation
		 * @return boolean  true if the value returned by the operand is false;
		 *         false if the value returned by the operand is true.
		 */
		public boolean getValue(int row) {
			// Only the first operand is read; the second is the same object.
			return !_operand1.getValue(row);
		}
	}

	/**
	 * Represents the constant value FALSE. {@link #getValue(int)} returns
	 * false for all input values.
	 */
	public static final class False extends BooleanOperation {

		/**
		 * Constructs.
		 */
		public False() {
			// With no operands, both description arguments fall back to the not-selected label.
			super("database.math.booleanoperation.false", null, null);
		}

		/**
		 * Returns false.
		 *
		 * @param  row  the row against which to evaluate the operation
		 * @return boolean  false
		 */
		public boolean getValue(int row) {
			return false;
		}
	}

	/**
	 * The name of the property containing the message format string from
	 * which descriptions of the operation are built.
	 *
	 * @see #getLongDescription()
	 * @see #getShortDescription()
	 */
	private final String _descriptionProperty;

	/**
	 * The first operand in this binary boolean operation, or null. This field
	 * will be equal to the second field if this is a unary operation.
	 */
	protected final BooleanOperand _operand1;

	/**
	 * The second operand in this binary boolean operation, or null. This field
	 * will be equal to the first field if this is a unary operation.
	 */
	protected final BooleanOperand _operand2;

	/**
	 * Constructs.
	 *
	 * @param  property  the name of the property containing the message
	 *         format string for descriptions of the operation
	 * @param  op1  the first operand in the binary operation
	 * @param  op2  the second operand in the binary operation
	 */
	public BooleanOperation(String property, BooleanOperand op1,
	                        BooleanOperand op2) {
		_descriptionProperty = property;
		_operand1 = op1;
		_operand2 = op2;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		// A null operand is described with the not-selected label instead of failing, so an
		// incomplete expression can still be displayed.
		return I18n.getString(
		    _descriptionProperty,
		    _operand1 != null ? _operand1.getLongDescription() :
		    I18n.getString("analysis.label.notselected"),
		    _operand2 != null ? _operand2.getLongDescription() :
		    I18n.getString("analysis.label.notselected"));
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		// This uses the same null handling as getLongDescription, but with short descriptions.
		return I18n.getString(
		    _descriptionProperty,
		    _operand1 != null ? _operand1.getShortDescription() :
		    I18n.getString("analysis.label.notselected"),
		    _operand2 != null ? _operand2.getShortDescription() :
		    I18n.getString("analysis.label.notselected"));
	}
}
