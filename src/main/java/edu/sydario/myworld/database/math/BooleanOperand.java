package edu.sydario.myworld.database.math;

/**
 * Represents an operand in a boolean operation, which returns boolean values.
 */
public interface BooleanOperand extends Operand {
	/**
	 * Evaluates this operand against a single row.
	 */
	boolean getValue(int row);
}
