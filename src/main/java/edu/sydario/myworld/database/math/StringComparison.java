package edu.sydario.myworld.database.math;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.StringUtils;

/**
 * A true/false test on two string operands, evaluated one row at a time.
 */
public abstract class StringComparison implements BooleanOperand {

  /**
   * Returns true if one string contains another as a sub-string 
   * in either case.
   * For example, the string "The Quick Brown Dog" contains "Quick" 
   * and "QUICK", but not "Barking".
   * <p>
   * The second string must be entirely contained within
   * the first.
   */
  public static final class Contains extends StringComparison {
    public Contains(StringOperand operand1, StringOperand operand2) {
      super("database.math.stringcomparison.contains", operand1, operand2);
    }
    /**
     * Both operands must be non-null when this is called. Only the descriptions handle unset
     * operands.
     */
    public boolean getValue(int row) {
      return StringUtils.hasSubstring(_operand1.getValue(row), 
                                      _operand2.getValue(row),
                                      true);
    }
  }

  /**
   * Returns true if one string starts with another in either case.
   * For example, the string "Quick Brown Dog" starts with "Quick" 
   * and "QUICK", but not "Brown".
   */
  public static final class StartsWith extends StringComparison {
    public StartsWith(StringOperand operand1, StringOperand operand2) {
      super("database.math.stringcomparison.startswith", operand1, operand2);
    }
    public boolean getValue(int row) {
      return StringUtils.startsWithIgnoreCase(_operand1.getValue(row), 
                                              _operand2.getValue(row));
    }
  }

  /**
   * Returns true if one string ends with another in either case.
   * For example, the string "The Quick Brown Dog" ends with "dog" 
   * and "Dog", but not "Quick".
   */
  public static final class EndsWith extends StringComparison {
    public EndsWith(StringOperand operand1, StringOperand operand2) {
      super("database.math.stringcomparison.endswith", operand1, operand2);
    }
    public boolean getValue(int row) {
      return StringUtils.endsWithIgnoreCase(_operand1.getValue(row), 
                                            _operand2.getValue(row));
    }
  }

  /**
   * Returns true if two strings are equal in either case. 
   * For example, "The Quick Brown Dog" is equal to "THE qUIck 
   * brown Dog".
   */
  public static final class Equals extends StringComparison {
    public Equals(StringOperand operand1, StringOperand operand2) {
      super("database.math.stringcomparison.equals", operand1, operand2);
    }
    public boolean getValue(int row) {
      // Operand 1's value must not be null, or this throws. A null value from operand 2 just gives
      // false.
      return _operand1.getValue(row).equalsIgnoreCase(_operand2.getValue(row));
    }
  }

  /**
   * Message key that takes the two operand descriptions as arguments.
   */
  private final String _descriptionProperty;
  protected final StringOperand _operand1;
  protected final StringOperand _operand2;
  public StringComparison(String descriptionProperty, 
                          StringOperand operand1, 
                          StringOperand operand2) {
    _descriptionProperty = descriptionProperty;
    _operand1 = operand1;
    _operand2 = operand2;
  }
  /**
   * The descriptions accept unset operands and show the "not selected" label. getValue does not,
   * and needs both operands set.
   */
  public String getLongDescription() {
    return I18n.getString(_descriptionProperty,
       _operand1 != null ? _operand1.getLongDescription()    : I18n.getString("analysis.label.notselected"),
       _operand2 != null ? _operand2.getLongDescription()    : I18n.getString("analysis.label.notselected"));
  }
  public String getShortDescription() {
    return I18n.getString(_descriptionProperty,
       _operand1 != null ? _operand1.getShortDescription()    : I18n.getString("analysis.label.notselected"),
       _operand2 != null ? _operand2.getShortDescription()    : I18n.getString("analysis.label.notselected"));
  }
}
