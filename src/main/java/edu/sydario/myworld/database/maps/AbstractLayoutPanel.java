/*
 * Base Swing component for a layout panel tied to one database field and one map result type. The
 * constructor lays children out top to bottom and adds a heading row first, so subclasses add
 * their rows below it.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.ComponentUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class AbstractLayoutPanel extends JComponent {

  protected final MapResultType _resultType;
  protected final Database _database;
  protected final int _fieldIndex;

  public AbstractLayoutPanel(MapResultType resultType, 
                Database database,
                int fieldIndex)
  {
    super();
    _resultType = resultType;
    _database = database;
    _fieldIndex = fieldIndex;
    
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    Box row = new Box(BoxLayout.LINE_AXIS);
    FieldInformation info = database.getFieldInformation(fieldIndex);
    JLabel lbl = new JLabel("");
    // A numeric field with units shows its unit symbol in parentheses; any other field shows just
    // its label, shrunk and pushed left by the glue.
    if (info.getType().isNumeric() && info.getUnits() != null) {
      lbl.setText(info.toString() + " (" + info.getUnits().getSymbol() + ")");
    }
    else {
      lbl.setText(info.toString());
    }
    ComponentUtils.reduceFontsize(lbl);
    row.add(lbl);
    row.add(Box.createHorizontalGlue());
    add(row);
  }
  
  public MapResultType getResultType() {
    return _resultType;
  }
  
}
