package edu.sydario.myworld.database.math;

/**
 * Interface of an operand that provides information. Users can read information from e.g. fields,
 * columns, or other operands and then create new operands by applying arithmetic operations to
 * them.
 */
public interface Operand {
    /**
     * Comparisons and operations embed these texts in their own descriptions.
     */
    String getLongDescription();

    String getShortDescription();
}
