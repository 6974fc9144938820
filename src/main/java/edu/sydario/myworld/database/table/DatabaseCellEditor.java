package edu.sydario.myworld.database.table;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that picks its component from the column's field type: a true/false combo box
 * for booleans, a link dialog for HTML and a text field otherwise. It converts the entered text
 * into the typed value kept in _value, which the table reads back through getCellEditorValue.
 */
public class DatabaseCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

	private FieldType _fieldType;
	private String _fieldName;

	private int _row, _column;
	/**
	 * Non-null only while an edit is open, since stopCellEditing clears it, so it also serves as
	 * the editing flag.
	 */
	private JComponent _editorComponent;
	private Object _value = null;

	public boolean isEditing() {
		return (_editorComponent != null);
	}

	public int getRow() {
		return _row;
	}

	public int getColumn() {
		return _column;
	}

	/**
	 * Both listener-carrying branches detach this listener before the programmatic change and
	 * reattach it after, so setting a value does not fire actionPerformed and end the edit early;
	 * HTML cells keep their value in _value instead.
	 */
	public void setCellEditorValue(Object value) {
		if (_fieldType == FieldType.BOOLEAN) {
			((JComboBox)_editorComponent).removeActionListener(this);
			if (value != null) ((JComboBox)_editorComponent).setSelectedItem(((Boolean)value).toString());
			((JComboBox)_editorComponent).addActionListener(this);
		} else if (_fieldType == FieldType.HTML) {
		} else {
			((JTextField)_editorComponent).removeActionListener(this);
			((JTextField)_editorComponent).setText(I18n.formatObject(value));
			((JTextField)_editorComponent).addActionListener(this);
		}
	}

	public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected,
																		 int row, int viewColumn) {
		_row = row;
		// The view column is mapped to its model index, so the field type and name stay right
		// after columns are reordered.
		_column = table.getColumnModel().getColumn(viewColumn).getModelIndex();

		DatabaseTableModel model = (DatabaseTableModel)table.getModel();
		_fieldType = model.getColumnFieldInformation(_column).getType();
		_fieldName = model.getColumnName(_column);

		if (_fieldType == FieldType.BOOLEAN) {
			// Items are the strings "true" and "false", which stopCellEditing turns back into a
			// Boolean.
			_editorComponent = new MyJComboBox(new Object[] { Boolean.TRUE.toString(), Boolean.FALSE.toString() });
			if (value != null) ((MyJComboBox)_editorComponent).setSelectedItem(((Boolean)value).toString());
			((JComboBox)_editorComponent).addActionListener(this);
			_editorComponent.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
		} else if (_fieldType == FieldType.HTML) {
			// The label is only a placeholder while the edit runs in a modal dialog opened after
			// this method returns, once the label is installed in the table.
			_editorComponent = new JLabel(I18n.getString("database.tableeditor.editinglink.label"));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					LinkEditorPanel panel = new LinkEditorPanel((HTMLTagValue)value);

					String[] options = new String[] {
						I18n.getString("dialog.button.ok"),
						I18n.getString("database.tableeditor.editinglink.option.delete"),
						I18n.getString("dialog.button.cancel")
					};
					int option = WindowManager.getInstance().showOptionDialog(
							panel, I18n.getString("database.tableeditor.editinglink.frametitle"), JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

					// Choice 0 (OK) keeps the panel's link, 1 (delete) stores null, and anything
					// else, including closing the dialog (-1), cancels.
					if (option == 0) {
						_value = panel.getValue();
						stopCellEditing();
					} else if (option == 1) {
						// delete the link
						_value = null;
						stopCellEditing();
					} else {
						cancelCellEditing();
					}
				}
			});
			// Queued after the dialog task, so it runs once the dialog has closed and redraws the
			// cell.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_editorComponent.revalidate();
					table.repaint();
				}
			});
		} else {
			_editorComponent = new JTextField();
			((JTextField)_editorComponent).setText(I18n.formatObject(value));
			((JTextField)_editorComponent).addActionListener(this);
			((JTextField)_editorComponent).addFocusListener(new ActionFocusLostListener(this, _editorComponent) {
				// A temporary loss, such as opening the Edit menu, keeps the edit so Edit > Paste reaches it.
				public void focusLost(FocusEvent e) {
					if (!e.isTemporary()) super.focusLost(e);
				}
			});
			// Registering the field lets clipboard commands act on it while it is being edited.
			SciViz.getInstance().getClipboardManager().registerTarget((JTextField)_editorComponent);
			_editorComponent.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		return _editorComponent;
	}

	public boolean stopCellEditing() {
		String label = "";
		try {
			// The date check comes first, so a date field is parsed as a date whatever else its
			// type is. HTML fields match no branch and keep the _value set by the link dialog.
			if (_fieldType.getDateType() != DateValue.NONE) {
				label = ((JTextField)_editorComponent).getText();
				_value = I18n.parseDate(label, _fieldType.getDateType());
			} else if (_fieldType == FieldType.BOOLEAN) {
				label = (String)((JComboBox)_editorComponent).getSelectedItem();
				// Any text other than "true" (ignoring case) gives false.
				_value = new Boolean(label);
			} else if (_fieldType == FieldType.STRING) {
				label = ((JTextField)_editorComponent).getText();
				_value = label;
			} else if (_fieldType == FieldType.NUMBER) {
				label = ((JTextField)_editorComponent).getText();
				_value = new Float(I18n.parseFloat(label));
			}
			// Cleared before firing, so listeners reacting to the stop already see the editor as
			// not editing.
			_editorComponent = null;
			fireEditingStopped();
			return true;
		} catch (ParseException e) {
			// While the error dialog is open, _editorComponent is null, so actionPerformed ignores
			// events from this field.
			JComponent component = _editorComponent;
			_editorComponent = null;
			component.setBorder(BorderFactory.createLineBorder(Color.red));
			Object[] options = new Object[] {
				I18n.getString("database.tableeditor.parseerror.button.fix"),
				I18n.getString("database.tableeditor.parseerror.button.leaveblank")
			};
			int option = WindowManager.getInstance().showOptionDialog(
								I18n.getString("database.tableeditor.parseerror.message", _fieldName, _fieldType, label), 
								I18n.getString("database.tableeditor.parseerror.frametitle"), JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			// NO_OPTION is 1, which is the second button, "leave blank": the cell is stored as
			// null and the edit ends. "Fix" (0) or closing the dialog (-1) restores the field and
			// returns false, keeping the edit open with its red border.
			if (option == JOptionPane.NO_OPTION) {
				component.setBorder(BorderFactory.createLineBorder(Color.black));
				_value = null;
				fireEditingStopped();
				return true;
			} else {
				_editorComponent = component;
				return false;
			}
		}
	}

	public boolean shouldSelectCell(EventObject e) {
		if (_editorComponent instanceof JComboBox && e instanceof MouseEvent) {
			// Dragging the mouse over a combo box editor does not change the table's selection;
			// every other event does.
			return (((MouseEvent)e).getID() != MouseEvent.MOUSE_DRAGGED);
		} else {
			return true;
		}
	}

	public boolean isCellEditable(EventObject e) {
		// mouse clicks only start editing in a row that is already selected
		if (e instanceof MouseEvent) {
			JTable source = (JTable)e.getSource();
			return source.isRowSelected(source.rowAtPoint(((MouseEvent)e).getPoint()));
		}
		// Non-mouse events, such as typing, always start an edit.
		return true;
	}

	public Object getCellEditorValue() {
		return _value;
	}

	public void actionPerformed(ActionEvent e) {
		// Only events from the current editor end the edit, so events from an earlier editor
		// component are ignored.
		if (e.getSource() == _editorComponent) {
			stopCellEditing();
		}
	}

}
