/*
 * Lets the user choose one of six text tests from a menu and a right-hand operand from an editor,
 * then builds the matching string comparison of the field operand against it. The two negative
 * choices are built as Not wrapped around Contains or Equals. Menu changes fire through the
 * inherited change support. That same change support is handed to the operand editor's
 * constructor.
 */
package edu.sydario.myworld.database.query;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.database.math.BooleanOperation;
import edu.sydario.myworld.database.math.FieldStringOperandEditorPanel;
import edu.sydario.myworld.database.math.StringComparison;
import edu.sydario.myworld.database.math.StringOperand;
import edu.sydario.myworld.database.math.StringOperandEditorPanel;
import edu.sydario.myworld.database.math.TextStringOperandEditorPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

public class StringComparisonEditorPanel
	extends OperandEditorPanel
	implements ActionListener
{
	/**
	 * getOperand compares the selected item to these labels by identity, so the menu must hold
	 * these exact String objects.
	 */
	private static final String CONTAINS = I18n.getString("database.query.stringcomparison.contains");
	private static final String DOES_NOT_CONTAIN = I18n.getString("database.query.stringcomparison.doesnotcontain");
	private static final String STARTS_WITH = I18n.getString("database.query.stringcomparison.startswith");
	private static final String ENDS_WITH = I18n.getString("database.query.stringcomparison.endswith");
	private static final String EQUALS = I18n.getString("database.query.stringcomparison.equals");
	private static final String DOES_NOT_EQUAL = I18n.getString("database.query.stringcomparison.doesnotequal");
	
	private StringOperand _operand1;
	private JComboBox _comparisonTypeMenu;
	private StringOperandEditorPanel _operand2Panel;
	
	
	
	/**
	 * Creates a resizable panel allowing the user to construct a boolean
	 * expression.
	 */
	public StringComparisonEditorPanel(StringOperand operand,
	                                   Database database,
	                                   boolean allowComparison)
	{
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		_operand1 = operand;
		// The order here sets the menu order; the first entry, CONTAINS, is the initial choice.
		_comparisonTypeMenu = new MyJComboBox(new String[] {CONTAINS,
		                                                DOES_NOT_CONTAIN,
		                                                STARTS_WITH,
		                                                ENDS_WITH,
		                                                EQUALS,
		                                                DOES_NOT_EQUAL });
		_comparisonTypeMenu.addActionListener(this);
		// In comparison mode the right-hand side is another field; otherwise it is typed text.
		if (allowComparison) {
			_operand2Panel = new FieldStringOperandEditorPanel(database,
			                                                   _changeSupport,
			                                                   false);
		} else {
			_operand2Panel = new TextStringOperandEditorPanel(database, _changeSupport);
		}
		
		add(_comparisonTypeMenu);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(_operand2Panel);
		add(Box.createHorizontalGlue());
	}
	
	
	
	/**
	 * Returns a boolean operand as specified by the user.
	 */
	public BooleanOperand getOperand() {
		// Identity comparison works because the combo box returns the same objects it was built
		// with, even if two translated labels read the same.
		if (_comparisonTypeMenu.getSelectedItem() == CONTAINS) {
			return new StringComparison.Contains(_operand1, _operand2Panel.getOperand());
		} else if (_comparisonTypeMenu.getSelectedItem() == DOES_NOT_CONTAIN) {
			// "Does not contain" is built as Not of Contains, not as its own comparison.
			return new BooleanOperation.Not(new StringComparison.Contains(_operand1, _operand2Panel.getOperand()));
		} else if (_comparisonTypeMenu.getSelectedItem() == STARTS_WITH) {
			return new StringComparison.StartsWith(_operand1, _operand2Panel.getOperand());
		} else if (_comparisonTypeMenu.getSelectedItem() == ENDS_WITH) {
			return new StringComparison.EndsWith(_operand1, _operand2Panel.getOperand());
		} else if (_comparisonTypeMenu.getSelectedItem() == EQUALS) {
			return new StringComparison.Equals(_operand1, _operand2Panel.getOperand());
		} else if (_comparisonTypeMenu.getSelectedItem() == DOES_NOT_EQUAL) {
			// "Does not equal" is likewise Not of Equals.
			return new BooleanOperation.Not(new StringComparison.Equals(_operand1, _operand2Panel.getOperand()));
		} else {
			// Reached only when the selected item is none of the six label objects, for example
			// when nothing is selected.
			throw new IllegalStateException("invalid comparison type " + _comparisonTypeMenu.getSelectedItem());
		}
	}
	
	
	
	// ---------- ActionListener interface ----------
	
	public void actionPerformed(ActionEvent evt) {
		// Any menu action fires a change, because the chosen test changes the operand that
		// getOperand builds.
		_changeSupport.fireChange();
	}
}
