/*
 * Lets the user choose a numeric operand: either a numeric database field, or, when the constant
 * entry is offered, a fixed value from a constant editor. A combo box lists only fields that pass
 * FILTER. Choosing CONSTANT_VALUE hides the field label and shows the constant editor; choosing a
 * field does the reverse. Every combo action fires a change, and getOperand turns the current
 * choice into an operand.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FieldNumberOperandEditorPanel extends NumberOperandEditorPanel implements ActionListener {

	/**
	 * A marker entry that is compared by identity with the selected item, so this one instance is
	 * both what the model offers and what is tested for.
	 */
	private static final FieldInformation CONSTANT_VALUE
	    = new FieldInformationImpl(I18n.getString("database.math.numberoperandeditor.constantvalue"),
	                               FieldType.NUMBER);

	private static final ListFilter FILTER = new ListFilter() {

		public boolean accept(Object o) {
			return o instanceof FieldInformation
			       && ((FieldInformation) o).getType().isNumeric();
		}
	};

	private boolean _showFieldLabel = true;

	private JLabel _fieldLabel = new JLabel(I18n.getString("database.math.numberoperandeditor.fielddesignator"));

	private JComboBox _fieldMenu;

	private NumberOperandEditorPanel _constantValueEditor;

	public FieldNumberOperandEditorPanel(Database database) {
		this(database, DateValue.NONE);
	}

	public FieldNumberOperandEditorPanel(Database database, DateValue.Type dateType) {
		super(database);

		_fieldLabel.setVisible(_showFieldLabel);

		DatabaseFieldComboBoxModel model = new DatabaseFieldComboBoxModel(database);
		model.setFilter(FILTER);

		_fieldMenu  = new MyJComboBox(model);
		_fieldMenu.addActionListener(this);

		// DateValue.NONE gives a text entry that starts at 0.0. Any other date type gives a date
		// editor seeded with a new DateValue of that type.
		if (dateType == DateValue.NONE) {
			_constantValueEditor = new TextNumberOperandEditorPanel(database, 0.0);
		} else {
			_constantValueEditor = new DateNumberOperandEditorPanel(database, new DateValue(dateType));
		}
		_constantValueEditor.addChangeListener(_changeSupport);

		add(_fieldLabel);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(_fieldMenu);

		add(Box.createRigidArea(new Dimension(10, 0)));
		add(_constantValueEditor);

		// The listener is already attached here, so the action event JComboBox fires on selection
		// runs actionPerformed and sets the starting visibility.
		_fieldMenu.setSelectedIndex(0);
	}

	public int getFieldIndex() {
		return _database.getFieldIndex(_fieldMenu.getSelectedItem());
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children get isEnabled() rather than the argument, so they follow whatever state the
		// superclass settled on.
		_fieldMenu.setEnabled(isEnabled());
		if (_constantValueEditor != null) {
			_constantValueEditor.setEnabled(isEnabled());
		}
	}

	/**
	 * This only swaps the model's extra entry; the label and the constant editor are not re-shown
	 * until the next combo action.
	 */
	public void setAllowConstantValue(boolean enabled) {
		DatabaseFieldComboBoxModel model = (DatabaseFieldComboBoxModel) _fieldMenu.getModel();
		if (enabled) {
			model.setNoFieldObject(CONSTANT_VALUE);
		} else {
			model.setNoFieldObject(null);
		}
	}

	public void setShowFieldLabel(boolean show) {
		// The flag is kept even while the constant entry is selected, and actionPerformed applies
		// it once a field is chosen.
		_showFieldLabel = show;
		if (_fieldMenu.getSelectedItem() != CONSTANT_VALUE) {
			_fieldLabel.setVisible(_showFieldLabel);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public NumberOperand getOperand() {
		if (_fieldMenu.getSelectedItem() == null) {
			return null;
		}

		if (_fieldMenu.getSelectedItem() == CONSTANT_VALUE) {
			return _constantValueEditor.getOperand();
		} else {
			int index = _database.getFieldIndex(_fieldMenu.getSelectedItem());
			// An entry the database cannot map to a field gives no operand.
			if (index < 0) {
				return null;
			}

			// The field's own NaN value is passed on, so readings equal to it come back as
			// unknown.
			Number nanValue = _database.getFieldInformation(index).getNaNValue();
			return new FieldNumberOperand(_database, index, nanValue);
		}
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == _fieldMenu) {
			if (_fieldMenu.getSelectedItem() == CONSTANT_VALUE) {
				_fieldLabel.setVisible(false);
				_constantValueEditor.setVisible(true);
			} else {
				_fieldLabel.setVisible(_showFieldLabel);
				_constantValueEditor.setVisible(false);
			}
		}

		_changeSupport.fireChange();
	}
}
