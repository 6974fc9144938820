/*
 * Operand whose per-row value is a string, read through getValue(row).
 */
package edu.sydario.myworld.database.math;

public interface StringOperand extends Operand {

  public String getValue(int row);

}
