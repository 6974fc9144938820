package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldSelectionPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * The panel used for the appearance copy action. It show a panel with the information on the
 * source of the appearance and a field selection panel used to select fields from the database.
 * These fields allow the transfer of the appearance settings of the currently selected field to them.
 *
 */
public class CopyAppearancePanel extends Box {

  private FieldSelectionPanel _fieldPanel; // The field selection panel

  /**
   * Creates a panel that contains the field selection panel and a message that describes the
   * source of the appearance. The selection is filtered in order to keep only the numeric fields,
   * excluding the one that is the source of the appearance information to be used.
   *
   *
   * @param database the database that contains the field
   * @param map the appearance map object the given field belongs to
   * @param resultTypeIndex the result type index within the given appearance map object
   * @param fieldIndex the field index in the given database
   */
  public CopyAppearancePanel(final Database database, AppearanceMap map, int resultTypeIndex, final int fieldIndex) {
    super(BoxLayout.Y_AXIS);
    Box messagePanel = new Box(BoxLayout.LINE_AXIS);
    // The message names the source result type and the source field.
    messagePanel.add(new JLabel(I18n.getString("layer.dialog.copyappearance.label.source",
      map.getResultType(resultTypeIndex).getName(), database.getFieldInformation(fieldIndex))));
    messagePanel.add(Box.createHorizontalGlue());

    _fieldPanel = new FieldSelectionPanel(database);
    _fieldPanel.setFilter(new ListFilter() {
      public boolean accept(Object field) {
        // Accepts only numeric FieldInformation entries and never the source field itself. Entries
        // of any other type are rejected.
        return (field instanceof FieldInformation) &&
               ((FieldInformation)field).getType().isNumeric() && database.getFieldIndex(field) != fieldIndex;
      }
    });

    add(messagePanel);
    add(Box.createRigidArea(new Dimension(0, 8)));
    add(_fieldPanel);

    // Limits the preferred height to 600 pixels while keeping the preferred width.
    if (getPreferredSize().height > 600)
      setPreferredSize(new Dimension(getPreferredSize().width, 600));
  }

  /**
   * Attaches the given change listener to the field selection panel.
   *
   * @param changeListener a change listener
   */
  public void addChangeListener(ChangeListener changeListener) {
    _fieldPanel.addChangeListener(changeListener);
  }

  /**
   * Removes the given change listener.
   *
   * @param changeListener a change listener
   */
  public void removeChangeListener(ChangeListener changeListener) {
    _fieldPanel.removeChangeListener(changeListener);
  }

  /**
   * Returns the number of fields that the appearance of the source field is to be copied to.
   *
   * @return the number of target fields
   */
  public int getTargetFieldCount() {
    return _fieldPanel.getSelectedFieldCount();
  }

  /**
   * Returns the target field indices.
   *
   * @return the fields to whose appearance settings are to be modified
   */
  public int[] getTargetFieldIndices() {
    // The indices refer to fields of the database passed to the constructor.
    return _fieldPanel.getSelectedFieldIndices();
  }
}
