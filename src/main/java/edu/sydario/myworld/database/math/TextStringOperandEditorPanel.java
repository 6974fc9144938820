/*
 * Swing editor for a constant string operand: one horizontally stretching text field whose edits
 * are reported through the change support.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.DocumentChangeListener;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class TextStringOperandEditorPanel extends StringOperandEditorPanel {

  private JTextField _valueField;
  public TextStringOperandEditorPanel(Database database, ChangeSupport changeSupport) {
    super(database, changeSupport);
    // Lays children out left to right so the glue after the field takes any leftover space.
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    _valueField = new JTextField();
    _valueField.setMaximumSize(new Dimension(Short.MAX_VALUE, _valueField.getPreferredSize().height));
    _valueField.getDocument().addDocumentListener(new DocumentChangeListener(_valueField, _changeSupport));
    add(_valueField);
    add(Box.createHorizontalGlue());
  }
  public StringOperand getOperand() {
    // Builds a new operand from the text as typed on each call, with no parsing, so unlike the
    // number editor this never returns null.
    return new ConstantStringOperand(_valueField.getText());
  }
}
