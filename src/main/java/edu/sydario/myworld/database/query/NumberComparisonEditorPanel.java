/*
 * Builds a two-row editor that limits a numeric or date operand from below (greater than or equal)
 * and from above (less than), and turns the ticked limits into a boolean comparison. Each row
 * pairs a checkbox with a number operand editor. Ticking a checkbox enables its editor, and both
 * checkbox toggles and editor edits are passed on through the inherited change support. When
 * comparison is allowed, the editors pick another field; otherwise they take typed or date values
 * seeded from the field's statistics. getOperand reads both rows and returns an And of two
 * comparisons, a single comparison, or False.
 */
package edu.sydario.myworld.database.query;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.database.math.BooleanOperation;
import edu.sydario.myworld.database.math.DateNumberOperandEditorPanel;
import edu.sydario.myworld.database.math.FieldNumberOperandEditorPanel;
import edu.sydario.myworld.database.math.NumberComparison;
import edu.sydario.myworld.database.math.NumberOperand;
import edu.sydario.myworld.database.math.NumberOperandEditorPanel;
import edu.sydario.myworld.database.math.TextNumberOperandEditorPanel;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class NumberComparisonEditorPanel
	extends OperandEditorPanel
	implements ActionListener
{
	/**
	 * Left-hand side of every comparison that getOperand builds.
	 */
	private NumberOperand _operand1;
	private Database _database;
	
	/**
	 * Ticked means the upper limit takes part in the query.
	 */
	private JCheckBox _lessThanButton;
	private NumberOperandEditorPanel _lessThanOperandEditor;
	
	/**
	 * Ticked means the lower limit takes part in the query.
	 */
	private JCheckBox _greaterThanOrEqualButton;
	private NumberOperandEditorPanel _greaterThanOrEqualOperandEditor;
	
	
	
	/**
	 * Creates a resizable panel allowing the user to construct a boolean
	 * expression.
	 */
	public NumberComparisonEditorPanel(NumberOperand operand, NumericFieldStatistics operand1Stats, Unit operand1Units,
	                                   Database database, boolean allowComparison) {
		_operand1 = operand;
		_database = database;
		
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		Box box = new Box(BoxLayout.Y_AXIS);
		
		Box row = new Box(BoxLayout.LINE_AXIS);
		row.setAlignmentX(0f);
		// A date type of NONE means a plain number, so the label uses the scalar wording rather
		// than the time wording.
		if (operand.getDateType() == DateValue.NONE) {
			_lessThanButton = new JCheckBox(I18n.getString("database.query.numbercomparison.checkbox.lessthan.scalar"));
		} else {
			_lessThanButton = new JCheckBox(I18n.getString("database.query.numbercomparison.checkbox.lessthan.time"));
		}
		_lessThanButton.addActionListener(this);
		// In comparison mode the limit is another field, and constant values are turned off so
		// only a field can be chosen.
		if (allowComparison) {
			FieldNumberOperandEditorPanel panel = new FieldNumberOperandEditorPanel(_database, operand.getDateType());
			panel.setAllowConstantValue(false);
			panel.setShowFieldLabel(true);
			_lessThanOperandEditor = panel;
		} else {
			if (operand.getDateType() == DateValue.NONE) {
				// The upper limit starts at the field's statistical maximum and the lower limit at
				// its minimum. For example, stats spanning 3 to 17 seed this editor with 17 and
				// the lower one with 3.
				_lessThanOperandEditor = new TextNumberOperandEditorPanel(_database, operand1Stats.getMax(), operand1Units);
			} else {
				// The maximum is cast to long to build a DateValue of the operand's date type, so
				// any fractional part is dropped.
				_lessThanOperandEditor = new DateNumberOperandEditorPanel(_database, new DateValue(operand.getDateType(), (long)operand1Stats.getMax()));
			}
		}
		// Edits in the limit editor are routed into this panel's change support, so they reach
		// this panel's own listeners.
		_lessThanOperandEditor.addChangeListener(_changeSupport);
		row.add(_lessThanButton);
		row.add(Box.createRigidArea(new Dimension(2, 0)));
		row.add(_lessThanOperandEditor);
		row.add(Box.createHorizontalGlue());
		// A new checkbox starts unticked, so the editor starts disabled until the user ticks its
		// box.
		_lessThanOperandEditor.setEnabled(_lessThanButton.isSelected());
		
		Box row2 = new Box(BoxLayout.LINE_AXIS);
		row2.setAlignmentX(0f);
		if (operand.getDateType() == DateValue.NONE) {
			_greaterThanOrEqualButton = new JCheckBox(I18n.getString("database.query.numbercomparison.checkbox.greaterthanorequal.scalar"));
		} else {
			_greaterThanOrEqualButton = new JCheckBox(I18n.getString("database.query.numbercomparison.checkbox.greaterthanorequal.time"));
		}
		_greaterThanOrEqualButton.addActionListener(this);
		if (allowComparison) {
			FieldNumberOperandEditorPanel panel = new FieldNumberOperandEditorPanel(_database, operand.getDateType());
			panel.setAllowConstantValue(false);
			panel.setShowFieldLabel(true);
			_greaterThanOrEqualOperandEditor = panel;
		} else {
			if (operand.getDateType() == DateValue.NONE) {
				_greaterThanOrEqualOperandEditor = new TextNumberOperandEditorPanel(_database, operand1Stats.getMin(), operand1Units);
			} else {
				_greaterThanOrEqualOperandEditor = new DateNumberOperandEditorPanel(_database, new DateValue(operand.getDateType(), (long)operand1Stats.getMin()));
			}
		}
		_greaterThanOrEqualOperandEditor.addChangeListener(_changeSupport);
		row2.add(_greaterThanOrEqualButton);
		row2.add(Box.createRigidArea(new Dimension(2, 0)));
		row2.add(_greaterThanOrEqualOperandEditor);
		row2.add(Box.createHorizontalGlue());
		_greaterThanOrEqualOperandEditor.setEnabled(_greaterThanOrEqualButton.isSelected());
		
		box.add(row);
		
		// Six-pixel vertical gap between the upper-limit row and the lower-limit row.
		box.add(Box.createRigidArea(new Dimension(0, 6)));
		
		box.add(row2);
		
		add(box);
		
		// Trailing glue keeps the column of rows at the leading edge when the panel is wider than
		// needed.
		add(Box.createHorizontalGlue());
	}
	
	
	
	/**
	 * Returns a boolean operand as specified by the user.
	 */
	public BooleanOperand getOperand() {
		// A bound counts only when its box is ticked and its editor holds a valid value.
		NumberOperand lower = _greaterThanOrEqualButton.isSelected() ? _greaterThanOrEqualOperandEditor.getOperand() : null;
		NumberOperand upper = _lessThanButton.isSelected() ? _lessThanOperandEditor.getOperand() : null;
		// For example, lower 3 and upper 17 give operand >= 3 And operand < 17, a half-open range.
		if ((lower != null)
		    && (upper != null))
		{
			// With both bounds present, they are joined into one range with And. The lower
			// bound comes first.
			return new BooleanOperation.And(
				new NumberComparison.GreaterThanOrEqual(_operand1, lower),
				new NumberComparison.LessThan(_operand1, upper));
		} else if (lower != null) {
			// Only the lower limit is ticked.
			return new NumberComparison.GreaterThanOrEqual(_operand1,
			                              lower);
		} else if (upper != null) {
			// Only the upper limit is ticked.
			return new NumberComparison.LessThan(_operand1, upper);
		} else {
			// With no usable bound, a False operand is returned rather than null, so callers
			// always get an operand.
			return new BooleanOperation.False();
		}
	}
	
	
	
	// ---------- ActionListener interface ----------
	
	public void actionPerformed(ActionEvent e) {
		// The event source tells which checkbox changed. Its editor's enabled state follows the
		// tick, and a change is fired because the resulting operand now differs.
		if (e.getSource() == _greaterThanOrEqualButton) {
			_greaterThanOrEqualOperandEditor.setEnabled(_greaterThanOrEqualButton.isSelected());
			_changeSupport.fireChange();
		} else if (e.getSource() == _lessThanButton) {
			_lessThanOperandEditor.setEnabled(_lessThanButton.isSelected());
			_changeSupport.fireChange();
		}
	}
}
