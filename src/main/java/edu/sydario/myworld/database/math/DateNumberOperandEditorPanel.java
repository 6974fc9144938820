/*
 * Edits a numeric operand given as a fixed date. The date editor, seeded with the given date, is
 * placed in this panel and reports its changes to the panel's change support.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.gui.DateEditorPanel;

import javax.swing.Box;

public class DateNumberOperandEditorPanel extends NumberOperandEditorPanel {

	private DateEditorPanel _dateEditor;

	public DateNumberOperandEditorPanel(Database database, DateValue date) {
		super(database);

		_dateEditor = new DateEditorPanel(date);
		_dateEditor.addChangeListener(_changeSupport);
		add(_dateEditor);

		add(Box.createHorizontalGlue());
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_dateEditor.setEnabled(isEnabled());
	}

	/**
	 * {@inheritDoc}
	 */
	public NumberOperand getOperand() {
		DateValue d = _dateEditor.getDate();
		// Each call builds a new constant operand from the date now shown, typed by that date and
		// carrying no units.
		return new ConstantNumberOperand(d, d.getType(), null);
	}
}
