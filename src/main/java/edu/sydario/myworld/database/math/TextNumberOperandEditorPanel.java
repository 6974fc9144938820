/*
 * Swing editor for a constant number operand: a text field holding a formatted default value,
 * followed by an optional unit label. Each edit is reported through the inherited change support.
 * getOperand parses the current text into a constant operand that carries the panel's units.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class TextNumberOperandEditorPanel extends NumberOperandEditorPanel {

  private Unit _units;
  private JTextField _valueField;

  public TextNumberOperandEditorPanel(Database database, 
                                      double defaultValue) {
    // Without units, the label is created with empty text.
    this(database, defaultValue, null);
  }

  public TextNumberOperandEditorPanel(Database database, 
                                      double defaultValue, 
                                      Unit units) {
    super(database);
    _units = units;
    _valueField = new JTextField(I18n.format(defaultValue));
    // The field has unlimited width but its preferred height, so it stretches sideways and not
    // vertically.
    _valueField.setMaximumSize(new Dimension(Short.MAX_VALUE, _valueField.getPreferredSize().height));
    _valueField.getDocument().addDocumentListener(new DocumentChangeListener(_valueField, _changeSupport));
    JLabel unitsField = new JLabel(units == null ? "" : units.toString());
    // Gives the label the text field's font so the unit reads as part of the value.
    unitsField.setFont(UIManager.getFont("TextField.font"));
    add(_valueField);
    add(Box.createRigidArea(new Dimension(4, 0)));
    add(unitsField);
    add(Box.createHorizontalGlue());
  }
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    // Copies the panel's resulting enabled state onto the field, its only input.
    _valueField.setEnabled(isEnabled());
  }
  public NumberOperand getOperand() {
    try {
      // Builds a fresh operand on every call. Text that fails to parse returns null rather than
      // throwing, so callers must check for null.
      double value = I18n.parseDouble(_valueField.getText());
      return new ConstantNumberOperand(new Double(value),
                                       DateValue.NONE,
                                       _units);
    } catch (ParseException e) {
      // TODO: have some indicating that's a bogus value.
      return null;
    }
  }
}
