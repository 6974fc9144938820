/*
 * Tests, row by row, whether a string operand's value belongs to a given collection, and describes
 * that test in localized text. getValue delegates to the collection's contains. Both description
 * methods feed the operand's long or short text into one shared formatter.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.I18n;

import java.util.Collection;
import java.util.Iterator;

public class SetMembership implements BooleanOperand {
    private StringOperand _operand;
    private Collection _set;

    public SetMembership(StringOperand operand, Collection set) {
        _operand = operand;
        _set = set;
    }

    /**
     * Picks a message by set size. An empty set ignores the operand text, and a single member is
     * passed as is. More members are quoted and joined, so {a, b} becomes "a", "b".
     */
    private String getDescription(String operandDescription) {
        if (_set.isEmpty())
            return I18n.getString("database.math.setmembership.empty");

        else if (_set.size() == 1)
            return I18n.getString("database.math.setmembership.single",
                    operandDescription,
                    _set.iterator().next());

        else {
            StringBuffer buffer = new StringBuffer();

            for (Iterator it = _set.iterator(); it.hasNext(); ) {
                buffer.append("\"" + it.next() + "\"");
                if (it.hasNext())
                    buffer.append(", ");
            }

            return I18n.getString("database.math.setmembership.multiple",
                    operandDescription,
                    buffer.toString());
        }
    }

    public boolean getValue(int row) {
        // Matching relies on the collection's contains, so whether a value is a member is decided
        // by its equals.
        return _set.contains(_operand.getValue(row));
    }

    public String getLongDescription() {
        String operandDescription = (_operand != null) ? _operand.getLongDescription()
                : I18n.getString("analysis.label.notselected");

        return getDescription(operandDescription);
    }

    public String getShortDescription() {
        String operandDescription = (_operand != null) ? _operand.getShortDescription()
                : I18n.getString("analysis.label.notselected");

        return getDescription(operandDescription);
    }
}
