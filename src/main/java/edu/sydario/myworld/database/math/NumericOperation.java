/*
 * Base for numeric operations that are themselves NumberOperands. A subclass fixes a display name,
 * a symbol, a computation-type constant and an arity, and reads its inputs through the protected
 * helpers. The operand list is sized by arity at construction, replaced wholesale by setOperands
 * and checked by isComplete. Absent operands become null values or the not-selected label, and
 * units are reported only when all operands agree.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.Unit;

import java.util.List;

public abstract class NumericOperation implements Cloneable, NumberOperand {
    /**
     * Arity marker compared by identity against UNARY, BINARY and N_ARY. Its name is used only by
     * toString.
     */
    public static final class Type {
        private final String _name;

        protected Type(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

    }

    public static final Type UNARY = new Type("Unary");

    public static final Type BINARY = new Type("Binary");

    public static final Type N_ARY = new Type("N-ary");

    private final String _name;
    private final String _symbol;
    private final int _computationType; // constant, e.g. NumberOperand.ADDITION, NumberOperand.MAXIMUM
    private final Type _type;
    /**
     * Holds NumberOperand entries, any of which may be null. Unary and binary operations start
     * with one or two null slots, so getOperandCount is 1 or 2 before any operand is chosen.
     */
    private final List _operands;
    protected final Number _nanValue = null;

    protected NumericOperation(String name, String symbol, int computationType, Type type) {
        _name = name;
        _symbol = symbol;
        _computationType = computationType;
        _type = type;

        // Create new list to store operands that is large enough to store the number of operands
        // required for this operation.
        if (_type == UNARY) {
            _operands = new MyArrayList(1);
            _operands.add(null);
        } else if (_type == BINARY) {
            _operands = new MyArrayList(2);
            _operands.add(null);
            _operands.add(null);
        } else {
            _operands = new MyArrayList();
        }
    }

    public Type getType() {
        return _type;
    }

    public String toString() {
        return _name;
    }

    public String getSymbol() {
        return _symbol;
    }

    /**
     * Unary needs slot 0 filled, and binary needs slots 0 and 1. Any other arity counts as
     * complete once one non-null operand exists; an empty list is incomplete.
     */
    public boolean isComplete() {
        if (_type == UNARY) {
            return ((getOperandCount() > 0) && (getOperand(0) != null));
        } else if (_type == BINARY) {
            return ((getOperandCount() > 1) && (getOperand(0) != null))
                    && (getOperand(1) != null);
        } else {
            for (int i = 0; i < getOperandCount(); i++)
                if (getOperand(i) != null)
                    return true;

            return false;
        }
    }

    /**
     * Replaces the whole list, so afterwards the count equals operands.size() whatever the arity.
     */
    public void setOperands(List operands) {
        _operands.clear();
        _operands.addAll(operands);
    }

    public int getOperandCount() {
        return _operands.size();
    }

    public NumberOperand getOperand(int index) {
        return (NumberOperand) _operands.get(index);
    }

    /**
     * Returns null for an index beyond the list or for an empty slot, so subclasses treat a
     * missing operand like an unknown value.
     */
    protected Number getOperandValue(int index, int row) {
        return (_operands.size() > index && (_operands.get(index) != null)) ? getOperand(index).getValue(row) : null;
    }

    protected String getOperandLongDescription(int index) {
        return (_operands.size() > index && (_operands.get(index) != null)) ? getOperand(index).getLongDescription()
                : I18n.getString("analysis.label.notselected");
    }

    protected String getOperandShortDescription(int index) {
        return (_operands.size() > index && (_operands.get(index) != null)) ? getOperand(index).getShortDescription()
                : I18n.getString("analysis.label.notselected");
    }

    /**
     * Returns the shared unit only when every operand is present and reports equal units. Metres
     * with metres give metres, metres with seconds give null, and an empty list also gives null.
     */
    public Unit getUnits() {
        Unit units = null;
        for (int i = 0; i < getOperandCount(); i++) {
            Unit operandUnits = (getOperand(i) == null) ? null : getOperand(i).getUnits();
            if (operandUnits == null)
                return null;
            if (units == null) {
                units = operandUnits;
            } else if (!units.equals(operandUnits)) {
                return null;
            }
        }
        return units;
    }

    public int getComputationType() {
        return _computationType;
    }

    /**
     * super.clone() copies fields one by one, so the copy refers to the same operand list object
     * as this operation.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            InternalError error = new InternalError("this should never happen");
            error.initCause(e);
            throw error;
        }
    }
}
