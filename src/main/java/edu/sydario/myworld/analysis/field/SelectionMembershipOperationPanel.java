/*
 * Builds the options panel for creating a field that marks each record of a selection's layer as a
 * member or a nonmember of that selection. A type menu picks STRING or NUMBER, and its listener
 * shows the matching pair of text fields or number editors and hides the other pair. Type changes
 * and edits in the inputs call fireChange. getWorker reads the pair that matches the chosen type
 * and passes it, with the selection and field name, to a SelectionMembershipWorker.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for selecting an attribute field (a string or numeric field)
 * that identifies the membership of a record with respect to a selection.
 */
public class SelectionMembershipOperationPanel
  extends      AnalysisOperationPanel
  implements   ActionListener, ChangeListener {

  /** The selection used to create the membership indicators . */
  private final Selection _selection;
  /** The menu for selecting the field value type. */
  private JComboBox                 _valueTypeMenu;
  /** The field for entering membership values. */
  private JTextField                _memberTextValueField;
  /** The field for entering membership values. */
  private DoubleValueEditorPanel    _memberNumberValueField;
  /** The field for entering nonmembership values. */
  private JTextField                _nonmemberTextValueField;
  /** The field for entering nonmembership values. */
  private DoubleValueEditorPanel    _nonmemberNumberValueField;

  /**
   * Sole constructor.
   */
  public SelectionMembershipOperationPanel(Selection selection) {
    // Rows are stacked vertically: the type row, then the member row, then the nonmember row, with
    // 12-pixel gaps between them.
    super(BoxLayout.Y_AXIS);
    _selection = selection;

    // Create the value type menu.
    Box valueTypeBox = new Box(BoxLayout.LINE_AXIS);
    JLabel label = new JLabel(I18n.getString("createfield.selectionmembership.label.fieldtype"));
    _valueTypeMenu = new MyJComboBox(new Object[] { FieldType.STRING, FieldType.NUMBER });
    // The menu is cleared before its listener is added, so selecting STRING at the end of the
    // constructor counts as a change.
    _valueTypeMenu.setSelectedItem(null);
    // The listener is added here, but its handler reads all four value inputs, so it must not run
    // before they exist.
    _valueTypeMenu.addActionListener(this);
    valueTypeBox.add(label);
    valueTypeBox.add(Box.createRigidArea(new Dimension(6, 0)));
    valueTypeBox.add(_valueTypeMenu);
    valueTypeBox.add(Box.createHorizontalGlue());

    Box memberBox = new Box(BoxLayout.LINE_AXIS);
    label = new JLabel(I18n.getString("createfield.selectionmembership.label.membervalue"));
    _memberTextValueField = new JTextField(I18n.getString("createfield.selectionmembership.defaultmembertextvalue"));
    // Keeps the field's preferred height but allows any width, so the box layout stretches it
    // across the row without making it taller.
    _memberTextValueField.setMaximumSize(new Dimension(Short.MAX_VALUE, _memberTextValueField.getPreferredSize().height));
    // Passes the text field and this panel to a DocumentChangeListener on the field's document, in
    // parallel with the change listener on the number editor.
    _memberTextValueField.getDocument().addDocumentListener(new DocumentChangeListener(_memberTextValueField, this));
    // Numeric member value defaults to 1.0 and may be any finite double.
    _memberNumberValueField = new DoubleValueEditorPanel(1.0, -Double.MAX_VALUE, Double.MAX_VALUE);
    _memberNumberValueField.addChangeListener(this);
    memberBox.add(label);
    memberBox.add(Box.createRigidArea(new Dimension(6, 0)));
    memberBox.add(_memberTextValueField);
    memberBox.add(_memberNumberValueField);
    memberBox.add(Box.createHorizontalGlue());

    Box nonmemberBox = new Box(BoxLayout.LINE_AXIS);
    label = new JLabel(I18n.getString("createfield.selectionmembership.label.nonmembervalue"));
    _nonmemberTextValueField = new JTextField(I18n.getString("createfield.selectionmembership.defaultnonmembertextvalue"));
    _nonmemberTextValueField.setMaximumSize(new Dimension(Short.MAX_VALUE, _nonmemberTextValueField.getPreferredSize().height));
    _nonmemberTextValueField.getDocument().addDocumentListener(new DocumentChangeListener(_nonmemberTextValueField, this));
    // Numeric nonmember value defaults to 0.0, so the NUMBER defaults give 1 for members and 0 for
    // nonmembers.
    _nonmemberNumberValueField = new DoubleValueEditorPanel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
    _nonmemberNumberValueField.addChangeListener(this);
    nonmemberBox.add(label);
    nonmemberBox.add(Box.createRigidArea(new Dimension(6, 0)));
    nonmemberBox.add(_nonmemberTextValueField);
    nonmemberBox.add(_nonmemberNumberValueField);
    nonmemberBox.add(Box.createHorizontalGlue());

    add(valueTypeBox);
    add(Box.createRigidArea(new Dimension(0, 12)));
    add(memberBox);
    add(Box.createRigidArea(new Dimension(0, 12)));
    add(nonmemberBox);
    // Vertical glue takes up the spare height so the three rows stay at the top; the border adds a
    // 12-pixel left indent.
    add(Box.createVerticalGlue());
    setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

    // This change fires actionPerformed, which shows the text fields and hides the number editors.
    // Both pairs are added to their rows, so this is the step that decides which pair is shown.
    _valueTypeMenu.setSelectedItem(FieldType.STRING);
  }


  public boolean isSelectOperation() {
    return false;
  }


  public boolean alwaysUseDefaultName() {
    return false;
  }


  /**
   * Always true, since the selection is fixed when the panel is constructed and nothing on the
   * panel can make it invalid.
   */
  public boolean isSelectionValid() {
    return true;
  }


  /**
   * The layer name and the selection name fill the message arguments in that order; the short
   * result description below uses only the selection name.
   */
  public String getActionDescription() {
    return I18n.getString("createfield.selectionmembership.actiondescription",
                          _selection.getLayer().getName(), _selection.getName());
  }


  public String getResultDescription() {
    return I18n.getString("createfield.selectionmembership.resultdescription",
                          _selection.getLayer().getName(), _selection.getName());
  }


  public String getShortResultDescription() {
    return I18n.getString("createfield.selectionmembership.shortresultdescription", _selection.getName());
  }


  public Worker getWorker(String fieldName, boolean isOverwrite) {
    // The type comes from the menu when the worker is requested, not from the type that was
    // selected when the panel was built.
    FieldType valueType = (FieldType) _valueTypeMenu.getSelectedItem();
    Object memberValue = null;
    Object nonmemberValue = null;

    // If no type is selected, neither branch runs and both values stay null.
    if (valueType == FieldType.STRING) {
      memberValue = _memberTextValueField.getText();
      nonmemberValue = _nonmemberTextValueField.getText();
    }
    else if (valueType == FieldType.NUMBER) {
      // The double from the editor is narrowed to a Float, so for example 1.0 becomes 1.0f and 0.0
      // becomes 0.0f.
      memberValue = new Float((float) _memberNumberValueField.getValue());
      nonmemberValue = new Float((float) _nonmemberNumberValueField.getValue());
    }

    return new SelectionMembershipWorker(fieldName, _selection, valueType,
                                         memberValue, nonmemberValue);
  }


  public void copySettings(AnalysisOperationPanel copyFrom) {
    // The cast throws ClassCastException unless copyFrom is a panel of this class.
    SelectionMembershipOperationPanel copyFromPanel = (SelectionMembershipOperationPanel) copyFrom;
    _memberTextValueField.setText(copyFromPanel._memberTextValueField.getText());
    _nonmemberTextValueField.setText(copyFromPanel._nonmemberTextValueField.getText());
    // Both pairs are copied, whichever one is showing, so switching the type later still shows the
    // copied values.
    _memberNumberValueField.setValue(copyFromPanel._memberNumberValueField.getValue());
    _nonmemberNumberValueField.setValue(copyFromPanel._nonmemberNumberValueField.getValue());
    // The membership field type is not copied.
  }


  public void actionPerformed(ActionEvent evt) {
    // Visibility is updated only when the event comes from the type menu; exactly one pair is
    // visible for STRING or NUMBER.
    if (evt.getSource() == _valueTypeMenu) {
      FieldType valueType = (FieldType) _valueTypeMenu.getSelectedItem();
      _memberTextValueField.setVisible(valueType == FieldType.STRING);
      _nonmemberTextValueField.setVisible(valueType == FieldType.STRING);
      _memberNumberValueField.setVisible(valueType == FieldType.NUMBER);
      _nonmemberNumberValueField.setVisible(valueType == FieldType.NUMBER);
    }

    // Runs for every action event, including ones not from the menu.
    fireChange();
  }


  public void stateChanged(ChangeEvent evt) {
    // A change in either number editor notifies listeners through fireChange.
    fireChange();
  }
}
