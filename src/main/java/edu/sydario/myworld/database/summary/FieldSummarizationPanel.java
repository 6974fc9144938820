package edu.sydario.myworld.database.summary;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * Lets the user pick the fields of a layer to summarize, and the summary operation for each. One
 * row per field holds a check box with the field name and a menu of the operations that suit the
 * field's type. The field the records are grouped by is left out.
 *
 * @see FieldSummaryOperation
 */
public class FieldSummarizationPanel extends Box implements ActionListener {

  private final DatabaseLayer _layer;
  private final ChangeSupport _changeSupport = new ChangeSupport(this);

  /** Indexed by field; the check box of each field, and its menu of operations. */
  private final JCheckBox[] _fieldBoxes;
  private final JComboBox[] _operationMenus;
  private final Box[] _rows;

  private int _summaryFieldIndex = -1;

  public FieldSummarizationPanel(DatabaseLayer layer) {
    super(BoxLayout.Y_AXIS);
    _layer = layer;

    Box labelBox = new Box(BoxLayout.LINE_AXIS);
    JLabel label = new JLabel(I18n.getString("database.summary.label.fields"));
    labelBox.add(label);
    labelBox.add(Box.createHorizontalGlue());

    Box rowsBox = new Box(BoxLayout.Y_AXIS);
    int fieldCount = _layer.getFieldCount();
    _fieldBoxes = new JCheckBox[fieldCount];
    _operationMenus = new JComboBox[fieldCount];
    _rows = new Box[fieldCount];
    for (int i = 0; i < fieldCount; i++) {
      _fieldBoxes[i] = new JCheckBox(_layer.getFieldInformation(i).getName());
      _fieldBoxes[i].addActionListener(this);
      _operationMenus[i] =
        new MyJComboBox(FieldSummaryOperation.getOperations(_layer.getFieldInformation(i).getType()));
      // A menu is only in use while its field is checked.
      _operationMenus[i].setEnabled(false);
      _operationMenus[i].addActionListener(this);
      ComponentUtils.reduceFontsize(_operationMenus[i]);

      _rows[i] = new Box(BoxLayout.LINE_AXIS);
      _rows[i].add(_fieldBoxes[i]);
      _rows[i].add(Box.createHorizontalGlue());
      _rows[i].add(Box.createRigidArea(new Dimension(6, 0)));
      _rows[i].add(_operationMenus[i]);
      rowsBox.add(_rows[i]);
    }
    rowsBox.add(Box.createVerticalGlue());
    // The menus share one width, so that they line up.
    int menuWidth = 0;
    for (int i = 0; i < fieldCount; i++) {
      menuWidth = Math.max(menuWidth, _operationMenus[i].getPreferredSize().width);
    }
    for (int i = 0; i < fieldCount; i++) {
      Dimension size = new Dimension(menuWidth, _operationMenus[i].getPreferredSize().height);
      _operationMenus[i].setPreferredSize(size);
      _operationMenus[i].setMaximumSize(size);
    }

    JScrollPane scrollPane = new JScrollPane(rowsBox);
    scrollPane.setPreferredSize(new Dimension(
      Math.max(260, rowsBox.getPreferredSize().width + 24),
      Math.min(160, rowsBox.getPreferredSize().height + 8)));

    add(labelBox);
    add(Box.createRigidArea(new Dimension(0, 4)));
    add(scrollPane);
  }

  /**
   * Sets the field the records are grouped by; it is taken off the list, since summarizing it
   * would only repeat it. -1 leaves every field on the list.
   */
  public void setSummaryFieldIndex(int fieldIndex) {
    if (_summaryFieldIndex >= 0) {
      _rows[_summaryFieldIndex].setVisible(true);
    }
    _summaryFieldIndex = fieldIndex;
    if (_summaryFieldIndex >= 0) {
      _fieldBoxes[_summaryFieldIndex].setSelected(false);
      _operationMenus[_summaryFieldIndex].setEnabled(false);
      _rows[_summaryFieldIndex].setVisible(false);
    }
    revalidate();
    _changeSupport.fireChange();
  }

  /**
   * Returns the summaries of the checked fields, in field order.
   */
  public FieldSummaryOperation[] getFieldSummaries() {
    List summaries = new MyArrayList(_fieldBoxes.length);
    for (int i = 0; i < _fieldBoxes.length; i++) {
      if (_fieldBoxes[i].isSelected()) {
        summaries.add(new FieldSummaryOperation(_layer, i,
          (FieldSummaryOperation.SummaryOperation)_operationMenus[i].getSelectedItem()));
      }
    }
    return (FieldSummaryOperation[])summaries.toArray(new FieldSummaryOperation[summaries.size()]);
  }

  public int getFieldSummaryCount() {
    int count = 0;
    for (int i = 0; i < _fieldBoxes.length; i++) {
      if (_fieldBoxes[i].isSelected()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Checks the same fields, with the same operations, as the given panel of the same layer.
   */
  public void copySettings(FieldSummarizationPanel panel) {
    for (int i = 0; i < _fieldBoxes.length && i < panel._fieldBoxes.length; i++) {
      if (i != _summaryFieldIndex) {
        _fieldBoxes[i].setSelected(panel._fieldBoxes[i].isSelected());
        _operationMenus[i].setSelectedItem(panel._operationMenus[i].getSelectedItem());
        _operationMenus[i].setEnabled(_fieldBoxes[i].isSelected());
      }
    }
    _changeSupport.fireChange();
  }

  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }

  public void actionPerformed(ActionEvent event) {
    for (int i = 0; i < _fieldBoxes.length; i++) {
      if (event.getSource() == _fieldBoxes[i]) {
        _operationMenus[i].setEnabled(_fieldBoxes[i].isSelected());
      }
    }
    _changeSupport.fireChange();
  }
}
