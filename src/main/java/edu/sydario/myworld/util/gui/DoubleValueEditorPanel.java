/*
 * Edits a double in one Swing row made of a label, a text field, a second label and an optional
 * units combo box, and keeps it clamped between a minimum and a maximum. Committed text is parsed
 * through I18n and sent to setValue, and a unit chosen in the combo box is sent to setUnits, which
 * converts both bounds into the new unit. A change to the value or the unit notifies the
 * registered ChangeListeners. The field text is rewritten from the stored number after each
 * change.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MiscUtils;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

public class DoubleValueEditorPanel extends JPanel implements ActionListener {

	/**
	 * Passed to I18n.format as the decimal-place count until setDecimalPlaces replaces it.
	 */
	private static final int	DEFAULT_DECIMAL_PLACES	= -1;

	private double						_value;
	private double						_min;
	private double						_max;
	private int								_decimalPlaces;

	private Unit							_currentUnits;

	private JLabel						_leftLabel;
	private JLabel						_rightLabel;
	private JTextField				_field;
	private JComboBox					_unitsMenu;

	private ChangeSupport			_changeSupport;

	public DoubleValueEditorPanel(double value, double min, double max) {
		this(value, min, max, LinearUnit.METER);
	}

	public DoubleValueEditorPanel(double value, double min, double max, Unit units) {
		this(value, min, max, units, null);
	}

	public DoubleValueEditorPanel(double value, double min, double max, Unit units, Unit[] selectableUnits) {
		// The bounds themselves are not checked, so when min exceeds max the result is min. For
		// example, min 5, max 3 and value 4 give min(3, 4) = 3, then max(5, 3) = 5.
		_value = Math.max(min, Math.min(max, value));
		_min = min;
		_max = max;
		_decimalPlaces = DEFAULT_DECIMAL_PLACES;
		_currentUnits = units;
		
		_changeSupport = new ChangeSupport(this);

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		_leftLabel = new JLabel();
		// The column count is the ceiling of MiscUtils.log(max, 10) plus four, held between 0 and
		// 10 so that a very large maximum cannot make the field arbitrarily wide.
		_field = new JTextField(Math.max(0, Math.min((int) Math.ceil(MiscUtils.log(max, 10)) + 4, 10)));
		_leftLabel.setLabelFor(_field);

		// Capping the maximum size at the preferred size stops BoxLayout from stretching the field
		// across the spare width of the row.
		_field.setMaximumSize(_field.getPreferredSize());
		_field.addActionListener(this);
		_field.addFocusListener(new ActionFocusLostListener(this, _field));
		_field.setText(I18n.format(_value, _decimalPlaces));

		_rightLabel = new JLabel();
		if (selectableUnits != null) {
			_unitsMenu = new MyJComboBox(selectableUnits);
			// The initial unit is selected before this panel listens to the menu, so construction
			// never runs setUnits or fires a change.
			_unitsMenu.setSelectedItem(units);
			_unitsMenu.addActionListener(this);
		} else {
			_unitsMenu = null;
		}

		add(_leftLabel);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(_field);
		add(Box.createRigidArea(new Dimension(1, 0)));
		add(_rightLabel);
		if (_unitsMenu != null) {
			add(Box.createRigidArea(new Dimension(6, 0)));
			add(_unitsMenu);
		}
	}

	public double getValue() {
		return _value;
	}
	
	public double getValue(Unit targetUnit) {
		// Converts the stored number from the current unit into targetUnit; the stored value and
		// unit are left unchanged.
		return targetUnit.convert(_value, _currentUnits);
	}
	
	public void setValue(double value) {
		double clamped = Math.max(_min, Math.min(_max, value));
		// showValue runs even when nothing changed, so clamped or reformatted input is still
		// rewritten. With max 10 and a stored value of 10, typing 15 fires no event but resets the
		// field to the formatted 10.
		boolean changed = clamped != _value;
		_value = clamped;
		showValue();
		if(changed) {
			_changeSupport.fireChange();
		}
	}
	
	public void setValue(double value, Unit unit) {
		setValue(_currentUnits.convert(value, unit));
	}

	public Unit getUnits() {
		return _currentUnits;
	}
	
	public void setUnits(Unit units) {
		Unit oldUnits = _currentUnits;
		// Units are compared by identity, so reselecting the same instance does nothing.
		if(units != oldUnits) {
			_currentUnits = units;
			if (_unitsMenu != null) {
				_unitsMenu.setSelectedItem(units);
			}
			// Both bounds are converted from the old unit to the new one before the value is
			// clamped against them.
			_min = units.convert(_min, oldUnits);
			_max = units.convert(_max, oldUnits);
			_value = Math.max(_min, Math.min(_max, _value));
			showValue();
			_changeSupport.fireChange();
		}
	}

	public int getDecimalPlaces() {
		return _decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		_decimalPlaces = decimalPlaces;
		showValue();
	}

	private void showValue() {
		String s = I18n.format(_value, _decimalPlaces);
		// Skipping setText when the text already matches avoids needless document events on the
		// field.
		if(!s.equals(_field.getText())) {
			_field.setText(s);
		}
	}

	public double getMinimum() {
		return _min;
	}
	
	public void setMinimum(double minimum) {
		_min = minimum;
		// Raising the maximum keeps min <= max. Routing through setValue fires listeners if the
		// clamp moves the value.
		if(_max < minimum) _max = minimum;
		setValue(Math.max(_min, Math.min(_max, _value)));
	}
	
	public double getMaximum() {
		return _max;
	}

	public void setMaximum(double maximum) {
		_max = maximum;
		// Lowers the minimum to keep min <= max, mirroring setMinimum.
		if(_min > maximum) _min = maximum;
		setValue(Math.max(_min, Math.min(_max, _value)));
	}

	public JLabel getLeftLabel() {
		return _leftLabel;
	}

	public JLabel getRightLabel() {
		return _rightLabel;
	}

	public JTextField getField() {
		return _field;
	}

	public JComboBox getUnitsMenu() {
		return _unitsMenu;
	}

	public boolean isEnabled() {
		// Disabling only the field through getField still makes the whole panel report itself as
		// disabled.
		return super.isEnabled() && _field.isEnabled();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		_field.setEnabled(b);
		if (_unitsMenu != null) {
			_unitsMenu.setEnabled(b);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _field) {
			try {
				// Unparsable text is ignored, leaves the value as it was and stays in the field
				// until the next showValue.
				setValue(I18n.parseDouble(_field.getText()));
			} catch (ParseException ex) { }

		} else if (e.getSource() == _unitsMenu) {
			// Reached only when a units menu exists, because the field and the menu are the only
			// sources this panel listens to.
			setUnits((Unit) _unitsMenu.getSelectedItem());
		}
	}

}
