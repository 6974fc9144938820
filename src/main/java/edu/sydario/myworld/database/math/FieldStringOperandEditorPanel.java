/*
 * A combo box lists string, boolean and HTML fields, with the CONSTANT_VALUE entry ahead of them
 * when constants are allowed. Selecting that entry hides the field label and shows a text field
 * whose edits fire changes through the change support; selecting a field does the reverse. The
 * visibility rule runs once at the end of construction and again on every combo action, and each
 * action also fires a change. getOperand turns the selection into a constant or field string
 * operand.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Editor for a string operand, chosen either as a database field or as a
 * constant text value.
 */
public class FieldStringOperandEditorPanel extends StringOperandEditorPanel implements ActionListener {

	/**
	 * A marker compared by identity with the selected item, never treated as a real database
	 * field.
	 */
	private static final FieldInformation CONSTANT_VALUE
	    = new FieldInformationImpl(I18n.getString("database.math.stringoperandeditor.constantvalue"),
	                               FieldType.STRING);

	private static final ListFilter FILTER = new ListFilter() {

		public boolean accept(Object o) {
			return o instanceof FieldInformation
			       && (((FieldInformation) o).getType() == FieldType.STRING
			           || ((FieldInformation) o).getType() == FieldType.BOOLEAN
			           || ((FieldInformation) o).getType() == FieldType.HTML);
		}
	};

	private JLabel _fieldLabel;

	private JComboBox _fieldMenu;

	private JTextField _valueField;

	public FieldStringOperandEditorPanel(Database database,
	                                     ChangeSupport change,
	                                     boolean constValueAllowed) {
		super(database, change);

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		_fieldLabel = new JLabel(I18n.getString("database.math.stringoperandeditor.label.fielddesignator"));

		DatabaseFieldComboBoxModel model = new DatabaseFieldComboBoxModel(database);
		// Without this entry only fields can be chosen, and the text field stays hidden.
		if (constValueAllowed) {
			model.setNoFieldObject(CONSTANT_VALUE);
		}
		model.setFilter(FILTER);

		_fieldMenu = new MyJComboBox(model);
		// The selection is made before the listener is attached, so no change fires during
		// construction; the visibility is set by hand at the end instead.
		_fieldMenu.setSelectedIndex(0);
		_fieldMenu.addActionListener(this);

		_valueField = new JTextField();
		// Capping the height at the preferred height lets BoxLayout stretch the text field only
		// sideways.
		_valueField.setMaximumSize(new Dimension(Short.MAX_VALUE, _valueField.getPreferredSize().height));
		_valueField.getDocument().addDocumentListener(
		    new DocumentChangeListener(_valueField, _changeSupport));

		add(_fieldLabel);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(_fieldMenu);

		add(Box.createRigidArea(new Dimension(10, 0)));
		add(_valueField);

		add(Box.createHorizontalGlue());

		_fieldLabel.setVisible(_fieldMenu.getSelectedItem() != CONSTANT_VALUE);
		_valueField.setVisible(_fieldMenu.getSelectedItem() == CONSTANT_VALUE);
	}

	public StringOperand getOperand() {
		if (_fieldMenu.getSelectedItem() == null) {
			return null;
		}

		if (_fieldMenu.getSelectedItem() == CONSTANT_VALUE) {
			// The text is read at call time, so an empty field gives an empty constant.
			return new ConstantStringOperand(_valueField.getText());
		} else {
			return new FieldStringOperand(_database, _database.getFieldIndex(_fieldMenu.getSelectedItem()));
		}
	}

	public void actionPerformed(ActionEvent event) {
		// Reapplies the constructor's visibility rule for whatever entry is now selected, before
		// listeners are notified.
		_fieldLabel.setVisible(_fieldMenu.getSelectedItem() != CONSTANT_VALUE);
		_valueField.setVisible(_fieldMenu.getSelectedItem() == CONSTANT_VALUE);
		_changeSupport.fireChange();
	}
}
