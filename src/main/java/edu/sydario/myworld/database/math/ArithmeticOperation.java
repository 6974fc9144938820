package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

/**
 * Represents a simple binary arithmetic operation (e.g., +,-,*,/).
 */
public abstract class ArithmeticOperation extends NumericOperation {

	/**
	 * Represents addition.
	 */
	public static final class Addition extends ArithmeticOperation {

		/**
		 * Constructs.
		 */
		public Addition() {
			// Multiplication and division share the computation type OTHER.
			super(I18n.getString("database.math.arithmeticoperation.addition.name"),
			    "+", ADDITION,
			    "database.math.arithmeticoperation.addition.longdescription",
			    "database.math.arithmeticoperation.addition.shortdescription");
		}

		/**
		 * {@inheritDoc}
		 */
		public Number getValue(int row) {
			Number value1 = getOperandValue(0, row);
			Number value2 = getOperandValue(1, row);
			// A missing operand value yields the shared unknown marker _nanValue rather than null.
			// For example, 3 + null gives _nanValue, not 3.
			if (value1 == null || value2 == null) {
				return _nanValue;
			}
			// The result is always a Double, so integer operands widen: 2 + 3 returns 5.0.
			return new Double(value1.doubleValue() + value2.doubleValue());
		}
	}

	/**
	 * Represents subtraction
	 */
	public static final class Subtraction extends ArithmeticOperation {

		/**
		 * Constructs.
		 */
		public Subtraction() {
			super(I18n.getString("database.math.arithmeticoperation.sbutraction.name"),
			    "-", SUBTRACTION,
			    "database.math.arithmeticoperation.subtraction.longdescription",
			    "database.math.arithmeticoperation.subtraction.shortdescription");
		}

		/**
		 * {@inheritDoc}
		 */
		public Number getValue(int row) {
			Number value1 = getOperandValue(0, row);
			Number value2 = getOperandValue(1, row);
			// The same missing-value rule as addition applies; operand 0 is the minuend and
			// operand 1 the subtrahend.
			if (value1 == null || value2 == null) {
				return _nanValue;
			}
			return new Double(value1.doubleValue() - value2.doubleValue());
		}
	}

	/**
	 * Represents multiplication.
	 */
	public static final class Multiplication extends ArithmeticOperation {

		/**
		 * Constructs.
		 */
		public Multiplication() {
			super(I18n.getString("database.math.arithmeticoperation.multiplication.name"),
			    "×", OTHER,
			    "database.math.arithmeticoperation.multiplication.longdescription",
			    "database.math.arithmeticoperation.multiplication.shortdescription");
		}

		/**
		 * {@inheritDoc}
		 */
		public Number getValue(int row) {
			Number value1 = getOperandValue(0, row);
			Number value2 = getOperandValue(1, row);

			if (value1 == null || value2 == null) {
				return _nanValue;
			}
			return new Double(value1.doubleValue() * value2.doubleValue());
		}

		/**
		 * {@inheritDoc}
		 */
		public Unit getUnits() {
			// With fewer than two operands no combined unit can be formed.
			if (getOperandCount() < 2) {
				return null;
			}

			Unit unit1 = getOperand(0).getUnits();
			Unit unit2 = getOperand(1).getUnits();
			if (unit1 == null || unit2 == null) {
				return null;
			}
			// The combined symbol is built as text, so units m and s give "m*s".
			return Unit.findOrCreate(unit1.getSymbol() + "*" + unit2.getSymbol());
		}
	}

	/**
	 * Represents division.
	 */
	public static final class Division extends ArithmeticOperation {

		/**
		 * Constructs.
		 */
		public Division() {
			super(I18n.getString("database.math.arithmeticoperation.division.name"),
			    "÷", OTHER,
			    "database.math.arithmeticoperation.division.longdescription",
			    "database.math.arithmeticoperation.division.shortdescription");
		}

		/**
		 * {@inheritDoc}
		 */
		public Number getValue(int row) {
			Number value1 = getOperandValue(0, row);
			Number value2 = getOperandValue(1, row);

			if (value1 == null || value2 == null) {
				return _nanValue;
			}

			// Division by zero does not throw; double arithmetic gives Infinity for 1/0 and NaN
			// for 0/0.
			return new Double(value1.doubleValue() / value2.doubleValue());
		}

		/**
		 * {@inheritDoc}
		 */
		public Unit getUnits() {
			if (getOperandCount() < 2) {
				return null;
			}

			Unit unit1 = getOperand(0).getUnits();
			Unit unit2 = getOperand(1).getUnits();
			if (unit1 == null || unit2 == null) {
				return null;
			}
			// Operand 0 is the numerator, so units m and s give "m/s".
			return Unit.findOrCreate(unit1.getSymbol() + "/" + unit2.getSymbol());
		}
	}

	/**
	 * The names of property values from which long translated descriptions of
	 * the operation are constructed.
	 *
	 * @see #getLongDescription()
	 */
	private final String _longDescriptionProperty;

	/**
	 * The names of property values from which short translated descriptions of
	 * the operation are constructed.
	 *
	 * @see #getShortDescription()
	 */
	private final String _shortDescriptionProperty;

	/**
	 * Constructs.
	 *
	 * @param  name  the name of the operation for display
	 * @param  symbol  the (generally single-character) symbol for the
	 *         operation
	 * @param  computationType  the computation type of the operation, one of
	 *         the NumberOperand codes
	 * @param  longprop  the name of a property containing a message format
	 *         string that builds the long description from the operands'
	 *         long descriptions
	 * @param  shortprop  the name of a property containing a message format
	 *         string that builds the short description from the operands'
	 *         short descriptions
	 */
	public ArithmeticOperation(String name, String symbol, int computationType,
	                           String longprop, String shortprop) {
		// Every arithmetic operation is fixed as binary.
		super(name, symbol, computationType, NumericOperation.BINARY);

		_longDescriptionProperty = longprop;
		_shortDescriptionProperty = shortprop;
	}

	/**
	 * {@inheritDoc}
	 */
	public DateValue.Type getDateType() {
		// The date type follows only the first operand. With no operands, or a null first operand,
		// it is DateValue.NONE.
		return getOperandCount() > 0 && getOperand(0) != null ?
		       getOperand(0).getDateType() : DateValue.NONE;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		// Operands 0 and 1 fill the first and second arguments of the message format.
		return I18n.getString(_longDescriptionProperty,
		                      getOperandLongDescription(0),
		                      getOperandLongDescription(1));
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		return I18n.getString(_shortDescriptionProperty,
		                      getOperandShortDescription(0),
		                      getOperandShortDescription(1));
	}
}
