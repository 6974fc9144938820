/*
 * Lists every distinct value of a categorical field in a two-column table with a checkbox per
 * value, and builds a set-membership test of the string operand against the ticked values. The
 * inner table model reads values from the field statistics by row index and keeps the ticked
 * strings in a list shared with the panel. Each tick or untick updates that list and fires a
 * change. getOperand wraps a clone of the list.
 */
package edu.sydario.myworld.database.query;

import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.database.math.SetMembership;
import edu.sydario.myworld.database.math.StringOperand;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;

import java.awt.Dimension;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SetMembershipEditorPanel
	extends OperandEditorPanel
{
	/**
	 * The Boolean class on the second column makes the table render and edit that column as
	 * checkboxes.
	 */
	private static final Class[] COLUMN_CLASSES = {String.class, Boolean.class};
	private static final String[] COLUMN_NAMES = {
		I18n.getString("database.query.setmembership.table.column.value"),
		I18n.getString("database.query.setmembership.table.column.selected")
	};
	
	private StringOperand _operand;
	private CategoricalFieldStatistics _values;
	/**
	 * Holds ticked values as strings, not row indices.
	 */
	private List _selectedValues;
	
	
	
	/**
	 * Creates a resizable panel containing a table that lets the
	 * user specify a set of strings to be used in a set membership test.
	 */
	public SetMembershipEditorPanel(StringOperand operand, CategoricalFieldStatistics values) {
		_operand = operand;
		_values = values;
		_selectedValues = new MyArrayList();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		Box row = new Box(BoxLayout.LINE_AXIS);
		row.add(new JLabel(I18n.getString("database.query.setmembership.label")));
		row.add(Box.createHorizontalGlue());
		
		Box tableRow = new Box(BoxLayout.LINE_AXIS);
		JTable table = new CorrectScrollingTable(new SetTableModel());
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		ComponentUtils.sizeColumns(table, 0);
		tableRow.add(Box.createRigidArea(new Dimension(12, 0)));
		tableRow.add(new JScrollPane(table));
		tableRow.add(Box.createHorizontalGlue());
		tableRow.add(Box.createHorizontalGlue());
		
		add(row);
		add(Box.createRigidArea(new Dimension(0, 8)));
		add(tableRow);
	}

	
	
	public BooleanOperand getOperand() {
		// A clone of the list is passed rather than the list itself, so later ticks do not go
		// straight into an operand already returned.
		return new SetMembership(_operand,
		                         (Collection)((MyArrayList)_selectedValues).clone());
	}
	
	
	
	private class SetTableModel
		extends AbstractTableModel
	{
		public String getColumnName(int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}
		
		public Class getColumnClass(int columnIndex) {
			return COLUMN_CLASSES[columnIndex];
		}
		
		public int getColumnCount() {
			return 2;
		}
		
		public int getRowCount() {
			return _values.size();
		}
		
		public Object getValueAt(int row, int column) {
			String value = _values.getValueAsString(row);
			switch (column) {
			case 0:
				return value;
			case 1:
				// A row shows ticked when its string is in the list, so the tick state is looked
				// up by value each time the cell is drawn.
				return _selectedValues.contains(value) ? Boolean.TRUE : Boolean.FALSE;
			default:
				throw new IllegalArgumentException("invalid column index "+column);
			}
		}
		
		public boolean isCellEditable(int row, int column) {
			// Only the checkbox column is editable; the value column is read-only.
			return (column == 1);
		}
		
		public void setValueAt(Object value, int row, int column) {
			// A true value from the checkbox adds the row's string and a false value removes it;
			// either way listeners are told the operand changed.
			if (((Boolean)value).booleanValue()) {
				_selectedValues.add(_values.getValueAsString(row));
			} else {
				_selectedValues.remove(_values.getValueAsString(row));
			}
			_changeSupport.fireChange();
		}
	}
}
