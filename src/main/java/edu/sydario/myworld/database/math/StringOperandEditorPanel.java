/*
 * Base Swing panel for editing a string operand. It keeps the database and change support for
 * subclasses, which build the actual operand in getOperand.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.event.ChangeSupport;

import javax.swing.JPanel;

public abstract class StringOperandEditorPanel extends JPanel {

  protected final Database      _database;
  protected final ChangeSupport _changeSupport;

  public StringOperandEditorPanel(Database database, ChangeSupport changeSupport) {
    super();
    _database = database;
    _changeSupport = changeSupport;
  }

  public abstract StringOperand getOperand();

}
