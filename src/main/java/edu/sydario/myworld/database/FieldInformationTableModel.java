package edu.sydario.myworld.database;

import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.ReplaceableTableModel;
import edu.sydario.myworld.util.gui.RowHeaderModel;
import edu.sydario.myworld.util.gui.UnitEditorPanel;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table model showing the field information of a database, one column per
 * field and one row per property of the field.
 */
public final class FieldInformationTableModel
    extends AbstractTableModel
    implements DatabaseListener, ReplaceableTableModel
{
    /* ************************************************************************
     * Static members
     * ***********************************************************************/

    private static final String NOT_APPLICABLE =
        I18n.getString("database.fieldtablemodel.notapplicable");

    /**
     * These constants fix the row order, and every switch in the model, editor and renderer
     * depends on them. getRowCount returns IS_DISPLAYED_ROW + 1, so IS_DISPLAYED_ROW must stay the
     * highest index, and a new row needs a case in each switch.
     */
    private static final int NAME_ROW = 0;
    private static final int CATEGORY_ROW = 1;
    private static final int SUBCATEGORY_ROW = 2;
    private static final int FIELD_REAL_TYPE_ROW = 3;
    private static final int FIELD_EFFECTIVE_TYPE_ROW = 4;
    private static final int FORMAT_ROW = 5;
    private static final int REAL_UNITS_ROW = 6;
    private static final int DISPLAY_UNITS_ROW = 7;
    private static final int NAN_VALUE_ROW = 8;
    private static final int IS_DISPLAYED_ROW = 9;

    /**
     * One renderer instance is shared by every table built from this class, and it reuses a single
     * checkbox and a single label for every cell. Each call must therefore reset every property it
     * uses, or values from the previous cell will show through.
     */
    private static final TableCellRenderer CELL_RENDERER =
        new FieldInformationCellRenderer();


    /* ************************************************************************
     * Instance members
     * ***********************************************************************/

    private final Database _database;
    /**
     * Holds one FieldInformationImpl per database field, and column index equals field index.
     * setValueAt and replaceCellContents change only these objects; nothing in this class writes
     * them back to the database.
     */
    private final List _fields;
    private final TableCellEditor _cellEditor;


    /* ************************************************************************
     * Constructor and initialization
     * ***********************************************************************/

    /**
     * This is a table model which displays the fields in the database. It can
     * be used to get cell editors and renderers from it that will do the right
     * thing for each of the 10 rows that are used to describe each database
     * field.
     *
     * @param database The database whose fields will be displayed in the
     * table.
     */
    public FieldInformationTableModel(Database database)
    {
        _database = database;

        // Initialize our data
        _fields = new MyArrayList(database.getFieldCount());
        // Columns follow the database's field order.
        for (int i = 0; i < database.getFieldCount(); i++) {
            _fields.add(new FieldInformationImpl(
                database.getFieldInformation(i)));
        }

        // Create the table cell editor
        _cellEditor = new FieldInformationCellEditor();

        // Listen for changes to the database
        _database.addDatabaseListener(this);
    }


    /* ************************************************************************
     * Public interface
     * ***********************************************************************/

    /**
     * Get the table cell renderer which one should use to display the cells in
     * the table.
     *
     * @return The renderer to use.
     */
    public TableCellRenderer getRenderer()
    {
        return CELL_RENDERER;
    }

    /**
     * Get the table cell editor which one should use to edit the cells in the
     * table.
     *
     * @return The editor to use.
     */
    public TableCellEditor getEditor()
    {
        return _cellEditor;
    }

    /**
     * Get the field information for a particular database field.
     *
     * @param fieldIndex The index of the field whose information is requested.
     * @return A copy of the field information.
     */
    public FieldInformation getFieldInformation(int fieldIndex)
    {
        // Returns a clone, so changes made by the caller do not alter the table without an event
        // being fired.
        return (FieldInformation)
            ((FieldInformationImpl) _fields.get(fieldIndex)).clone();
    }

    /**
     * Dispose this object when we're done with it by no longer listening to
     * the database.
     */
    public void dispose()
    {
        _database.removeDatabaseListener(this);
    }

    /**
     * Get the model for the panel that will actually display the row names.
     * This method gets the model for the panel that will serve as the row
     * headers for a scroll pane that holds the table.
     *
     * @return The row name model.
     */
    public RowHeaderModel getRowHeaderModel()
    {
        // Each call returns a new row header model. Any row without a name gets an empty string.
        return new RowHeaderModel() {
            public String getRowName(int row) {
                if (row == NAME_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.name");
                } else if (row == CATEGORY_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.category");
                } else if (row == FIELD_REAL_TYPE_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.realtype");
                } else if (row == FIELD_EFFECTIVE_TYPE_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.effectivetype");
                } else if (row == FORMAT_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.format");
                } else if (row == REAL_UNITS_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.realunits");
                } else if (row == DISPLAY_UNITS_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.units");
                } else if (row == NAN_VALUE_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.nan");
                } else if (row == IS_DISPLAYED_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.display");
                } else if (row == SUBCATEGORY_ROW) {
                    return I18n.
                        getString("database.fieldtablemodel.label.subcategory");
                }
                return "";
            }
        };
    }


    /* ************************************************************************
     * AbstractTableModel implementation
     * ***********************************************************************/

    /**
     * Get the name of a column.
     *
     * @param columnIndex The index of the column, starting from 0.
     * @return The name of the column.
     */
    public String getColumnName(int columnIndex)
    {
        return ((FieldInformation) _fields.get(columnIndex)).getName();
    }

    /**
     * Get the class of the entries in the column.
     *
     * @param columnIndex The index of the column, starting from 0.
     * @return The class of the column's content.
     */
    public Class getColumnClass(int columnIndex)
    {
        // Returning Object for every column keeps JTable from choosing a type-based renderer or
        // editor, so the row-specific ones from getRenderer and getEditor are used instead.
        return Object.class;
    }

    /**
     * Get the number of rows.
     */
    public int getRowCount()
    {
        // Ten rows, from NAME_ROW (0) to IS_DISPLAYED_ROW (9).
        return IS_DISPLAYED_ROW + 1;
    }

    /**
     * Get the number of columns, one per field.
     */
    public int getColumnCount()
    {
        return _fields.size();
    }

    /**
     * Get the value stored in a cell.
     *
     * @param rowIndex The index of the row, starting from 0.
     * @param columnIndex The index of the column, starting from 0.
     * @return The value of the requested cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        FieldInformation information =
            (FieldInformation) _fields.get(columnIndex);

        // The three number-only rows show NOT_APPLICABLE for other field types. The displayed row
        // returns a Boolean for the renderer's checkbox.
        switch (rowIndex) {
            case NAME_ROW:
                return information.getName();
            case CATEGORY_ROW:
                return information.getCategory();
            case FIELD_REAL_TYPE_ROW:
                return information.getRealType().toString();
            case FIELD_EFFECTIVE_TYPE_ROW:
                return information.getType().toString();
            case FORMAT_ROW:
                return information.getFormat();
            case REAL_UNITS_ROW:
                if (information.getType() == FieldType.NUMBER) {
                    return information.getRealUnits() == null ?
                        "" : information.getRealUnits().getSymbol();
                } else {
                    return NOT_APPLICABLE;
                }
            case DISPLAY_UNITS_ROW:
                if (information.getType() == FieldType.NUMBER) {
                    return information.getUnits() == null ?
                        "" : information.getUnits().getSymbol();
                } else {
                    return NOT_APPLICABLE;
                }
            case NAN_VALUE_ROW:
                if (information.getType() == FieldType.NUMBER) {
                    return information.getNaNValue() == null ?
                        "" : I18n.formatObject(information.getNaNValue());
                } else {
                    return NOT_APPLICABLE;
                }
            case IS_DISPLAYED_ROW:
                return information.isDisplayed() ?
                    Boolean.TRUE : Boolean.FALSE;
            case SUBCATEGORY_ROW:
                return information.getSubcategory();
        }

        // Only reached for a row outside 0 to 9.
        throw new IllegalArgumentException(
            "invalid row index " + rowIndex);
    }

    /**
     * Determine whether the cell contents are editable by the user.
     *
     * @param rowIndex The row of the cell.
     * @param columnIndex The column of the cell.
     * @return True if the cell can be edited, false if not (it will only be
     * rendered, not edited).
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // The real type can never be edited. Both unit rows can be edited only for NUMBER fields,
        // and all other rows are always editable.
        if (rowIndex == FIELD_REAL_TYPE_ROW) {
            return false;
        } else if (rowIndex == REAL_UNITS_ROW
                    || rowIndex == DISPLAY_UNITS_ROW) {
            return ((FieldInformationImpl) _fields.get(columnIndex)).getType() ==
                    FieldType.NUMBER;
        } else {
            return true;
        }
    }

    /**
     * Set the contents of a cell.
     *
     * @param value The new value of the cell. It's up to the implementing
     * method to make sense of the value given to it and convert it as needed.
     * @param rowIndex The row of the cell.
     * @param columnIndex The column of the cell.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        FieldInformationImpl field =
            (FieldInformationImpl) _fields.get(columnIndex);

        // The value's type depends on the row and matches what
        // FieldInformationCellEditor.stopCellEditing produces. Text rows get a String, the type,
        // format and unit rows get a FieldType, DatabaseValueFormat or Unit, and the displayed row
        // gets a Boolean. Any other type throws ClassCastException.
        switch (rowIndex) {
            case NAME_ROW: {
                // A blank or whitespace-only name is stored as null.
                String name = ((String) value).trim();
                field.setName(name.length() > 0 ? name : null);
                break;
            }
            case CATEGORY_ROW: {
                field.setCategory((String) value);
                break;
            }
            case SUBCATEGORY_ROW: {
                field.setSubcategory((String) value);
                break;
            }
            case FIELD_EFFECTIVE_TYPE_ROW: {
                field.setEffectiveType((FieldType) value);
                break;
            }
            case FORMAT_ROW: {
                field.setFormat((DatabaseValueFormat) value);
                break;
            }
            case REAL_UNITS_ROW: {
                field.setRealUnits((Unit) value);
                break;
            }
            case DISPLAY_UNITS_ROW: {
                field.setUnits((Unit) value);
                break;
            }
            case NAN_VALUE_ROW:
                // Text that does not parse leaves the previous NaN value in place, but listeners
                // are still notified below.
                try {
                    field.setNaNValue(
                        new Double(I18n.parseDouble((String) value)));
                } catch (ParseException e) {
                    // Just leave the value unchanged
                }
                break;
            case IS_DISPLAYED_ROW:
                field.setDisplayed((Boolean) value);
                break;
        }

        // Tell our listeners that things have changed
        fireTableDataChanged();
    }


    /* ************************************************************************
     * DatabaseListener implementation
     * ***********************************************************************/

    /**
     * Called when fields in the database have changed (added, removed, have
     * changed, etc.).
     *
     * @param e Information about what has changed.
     */
    public void fieldsChanged(DatabaseEvent e)
    {
        // Any type other than INSERT, DELETE and UPDATE is ignored and fires no event.
        IntegerCollection fieldIndices = e.getFieldIndices();
        switch (e.getType()) {
            case DatabaseEvent.INSERT: // fields added
                // Each new entry is read from the database at the same index it is inserted at, so
                // the indices must be positions in the database after the addition.
                for (int i = 0; i < fieldIndices.size(); i++) {
                    _fields.add(fieldIndices.get(i), 
                        new FieldInformationImpl(
                            _database.getFieldInformation(
                                fieldIndices.get(i))));
                }

                // Adding or removing fields changes the column count, so a structure change is
                // needed rather than a data change.
                this.fireTableStructureChanged();
                break;
            case DatabaseEvent.DELETE: // fields deleted
                // Removes one entry at a time in the listed order. Each removal shifts later
                // columns left, so every index is applied to the list as already shortened by the
                // earlier removals.
                for (int i = 0; i < fieldIndices.size(); i++) {
                    _fields.remove(fieldIndices.get(i));
                }

                this.fireTableStructureChanged();
                break;
            case DatabaseEvent.UPDATE: // fields changed
                for (int i = 0; i < fieldIndices.size(); i++) {
                    // Replaces the whole entry with a fresh one from the database, so any edits
                    // held here for that field are discarded.
                    _fields.set(fieldIndices.get(i),
                        new FieldInformationImpl(
                            _database.getFieldInformation(
                                fieldIndices.get(i))));
                }

                // Can be the result of a name change, so tell our listeners
                this.fireTableDataChanged();
                break;
        }
    }

    /**
     * Called when records in the database have changed. Not relevant to this
     * model.
     *
     * @param e Information about what has changed.
     */
    public void recordsChanged(DatabaseEvent e)
    {
        // Do nothing
    }


    /* ************************************************************************
     * ReplaceableTableModel implementation
     * ***********************************************************************/

    /**
     * Determines whether or not the contents for a cell can be replaced.
     * 
     * @param row the row to check
     * @param col the column to check
     *
     * @return true if the contents can be replaced, false if not.
     */
    public boolean isCellReplaceable(int row, int col)
    {
        // The displayed row is never replaced by text. The units and NaN rows accept replacement
        // only for NUMBER fields.
        if (row == FIELD_REAL_TYPE_ROW || row == IS_DISPLAYED_ROW) {
            return false;
        } else if (row == REAL_UNITS_ROW || row == DISPLAY_UNITS_ROW ||
                row == NAN_VALUE_ROW) {
            return ((FieldInformationImpl) _fields.get(col)).getType() ==
                    FieldType.NUMBER;
        } else {
            return true;
        }
    }

    /**
     * Replaces the contents of a cell with the given contents. If the
     * replacement fails, the cell is left untouched and false is returned.
     * 
     * @param row the row to change the contents of
     * @param col the column to change the contents of
     * @param value the new value to put in the cell
     *
     * @return true if the cell contents were replaced or false if not.
     */
    public boolean replaceCellContents(int row, int col, String value)
    {
        FieldInformationImpl field = (FieldInformationImpl) _fields.get(col);

        switch (row) {
            case NAME_ROW:
                field.setName(value);
                fireTableDataChanged();
                return true;
            case CATEGORY_ROW:
                field.setCategory(value);
                fireTableDataChanged();
                return true;
            case SUBCATEGORY_ROW:
                field.setSubcategory(value);
                fireTableDataChanged();
                return true;
            case FIELD_EFFECTIVE_TYPE_ROW:
                // An unrecognised type name leaves the cell unchanged and reports failure.
                FieldType type = FieldType.find(value);
                if (type != null) {
                    field.setEffectiveType(type);
                    fireTableDataChanged();
                    return true;
                } else {
                    return false;
                }
            case FORMAT_ROW:
                DatabaseValueFormat format = DatabaseValueFormatList
                    .getInstance().find(value);
                if (format != null) {
                    field.setFormat(format);
                    fireTableDataChanged();
                    return true;
                } else {
                    return false;
                }
            case REAL_UNITS_ROW:
                // findOrCreate means any text is accepted as a unit, so these rows always succeed.
                field.setRealUnits(Unit.findOrCreate(value));
                fireTableDataChanged();
                return true;
            case DISPLAY_UNITS_ROW:
                field.setUnits(Unit.findOrCreate(value));
                fireTableDataChanged();
                return true;
            case NAN_VALUE_ROW:
                try {
                    field.setNaNValue(new Double(I18n.parseDouble(value)));
                    fireTableDataChanged();
                    return true;
                } catch (ParseException e) {
                    return false;
                }
        }

        // The real type and displayed rows, and any unknown row, end here without any change.
        return false;
    }


    /* ************************************************************************
     * TableCellEditor implementation
     * ***********************************************************************/

    /**
     * The actual TableCellEditor implementation for the FieldInformation
     * panel. This class is heavily dependent on the code in
     * FieldInformationTableModel and probably of no use outside it.
     */
    private class FieldInformationCellEditor
        extends AbstractCellEditor implements ActionListener, TableCellEditor
    {
        /**
         * Remembers which row is being edited, so stopCellEditing knows which kind of component to
         * read.
         */
        private int _row;
        private JComponent _editorComponent;
        /**
         * Holds the value read by the last stopCellEditing. It stays null until the first edit
         * finishes.
         */
        private Object _value = null;

        /*
         * Functions implementing the AbstractCellEditor class.
         */
        public Component getTableCellEditorComponent(JTable table, Object
            value, boolean isSelected, int row, int column)
        {
            _row = row;

            switch (_row) {
                case NAME_ROW:
                case CATEGORY_ROW:
                case SUBCATEGORY_ROW:
                case NAN_VALUE_ROW:
                    // A new component is built for every edit. Text fields commit on Enter through
                    // the action listener, or when focus is lost through ActionFocusLostListener.
                    _editorComponent = new JTextField();
                    ((JTextField) _editorComponent).setText(
                        I18n.formatObject(value));
                    ((JTextField) _editorComponent).addActionListener(this);
                    ((JTextField) _editorComponent).addFocusListener(
                        new ActionFocusLostListener(this,
                            _editorComponent));
                    _editorComponent.setBorder(
                        BorderFactory.createLineBorder(Color.black));
                    break;
                case FIELD_EFFECTIVE_TYPE_ROW:
                    _editorComponent =
                        new MyJComboBox(FieldType.getAllFieldTypes());
                    ((JComboBox) _editorComponent).setSelectedItem(value);
                    ((JComboBox) _editorComponent).addActionListener(this);
                    _editorComponent.putClientProperty(
                        "JComboBox.lightweightKeyboardNavigation", "Lightweight");
                    break;
                case FORMAT_ROW:
                    FieldInformation information = (FieldInformation)
                        _fields.get(column);
                    // Format choices come from the field's real type, not its effective type.
                    _editorComponent = new MyJComboBox(information.
                        getRealType().getAvailableFormats());
                    ((JComboBox) _editorComponent).setSelectedItem(value);
                    ((JComboBox) _editorComponent).addActionListener(this);
                    _editorComponent.putClientProperty(
                        "JComboBox.lightweightKeyboardNavigation",
                        "Lightweight");
                    break;
                case REAL_UNITS_ROW:
                    // The cell shows the unit's symbol, so the current unit is looked up again
                    // from that text.
                    _editorComponent = new UnitEditorPanel(
                        Unit.find(value.toString()), true);
                    ((UnitEditorPanel) _editorComponent).addActionListener(this);
                    _editorComponent.addFocusListener(new FocusListener() {
                        public void focusGained(FocusEvent e) {
                            // Do nothing
                        }
                        public void focusLost(FocusEvent e) {
                            // Stop editing only if the component lost focus to
                            // something other than a button.
                            if (!(e.getOppositeComponent() instanceof
                                    JButton)) {
                                FieldInformationCellEditor.this.
                                    stopCellEditing();
                            }
                        }
                    });
                    break;
                case DISPLAY_UNITS_ROW:
                    FieldInformation info = (FieldInformation)
                        _fields.get(column);
                    // Only units that can be converted from the field's real units are offered.
                    _editorComponent = new MyJComboBox(Unit.
                        getConvertableUnits(info.getRealUnits()));
                    ((JComboBox) _editorComponent).setSelectedItem(value);
                    ((JComboBox) _editorComponent).addActionListener(this);
                    _editorComponent.putClientProperty(
                        "JComboBox.lightweightKeyboardNavigation", "Lightweight");
                    break;
                case IS_DISPLAYED_ROW:
                    _editorComponent = new JCheckBox();
                    ((JCheckBox) _editorComponent).setSelected(
                        ((Boolean) value).booleanValue());
                    ((JCheckBox) _editorComponent).setHorizontalAlignment(
                        SwingConstants.CENTER);
                    ((JCheckBox) _editorComponent).addActionListener(this);
                    break;
           }

            return _editorComponent;
        }

        public boolean stopCellEditing()
        {
            switch (_row) {
                case NAME_ROW:
                case CATEGORY_ROW:
                case SUBCATEGORY_ROW:
                case NAN_VALUE_ROW:
                    _value = ((JTextField) _editorComponent).getText();
                    break;
                case FIELD_EFFECTIVE_TYPE_ROW:
                case FORMAT_ROW:
                case DISPLAY_UNITS_ROW:
                    _value = ((JComboBox) _editorComponent).getSelectedItem();
                    break;
                case REAL_UNITS_ROW:
                    _value =
                        ((UnitEditorPanel) _editorComponent).getUnits();
                    break;
                case IS_DISPLAYED_ROW:
                    _value = new Boolean(
                        ((JCheckBox) _editorComponent).isSelected());
                    break;
            }

            // JTable reacts to this by reading getCellEditorValue and passing it to setValueAt, so
            // _value has to be assigned before this call.
            fireEditingStopped();
            // Once this is cleared, actionPerformed ignores late events from the discarded
            // component, because its source no longer matches.
            _editorComponent = null;
            return true;
        }

        /*
         * Functions implementing the TableCellEditor interface
         */
        public boolean shouldSelectCell(EventObject anEvent)
        {
            if (_editorComponent instanceof JComboBox &&
                anEvent instanceof MouseEvent) {
                // Do not select the cell while the mouse is being dragged
                return ((MouseEvent) anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
            } else {
                return true;
            }
        }

        public boolean isCellEditable(EventObject anEvent)
        {
            if (_editorComponent instanceof JTextField
                    && anEvent instanceof MouseEvent) {
                // Require a double-click to edit this component
                return ((MouseEvent) anEvent).getClickCount() >= 2;
            } else {
                return true;
            }
        }

        public Object getCellEditorValue()
        {
            return _value;
        }

        // Stop editing when the editor component fires an action
        public void actionPerformed(ActionEvent evt)
        {
            // Only actions from the component currently being edited end the edit.
            if (evt.getSource() == _editorComponent) {
                stopCellEditing();
            }
        }
    }


    /* ************************************************************************
     * TableCellRenderer implementation
     * ***********************************************************************/

    /**
     * A table cell renderer to render cells of the field information table
     * model. This consists of only a JLabel, a JCheckBox for the IS_DISPLAYED
     * row and methods to set them up properly.
     */
    private static class FieldInformationCellRenderer
        implements TableCellRenderer
    {
        private JCheckBox _checkBox;
        private JLabel _label;
        /**
         * Reserves one pixel on each side, so the label keeps its inset when no focus border is
         * drawn.
         */
        private Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);


        /**
         * Create a new table cell renderer for the field information panel.
         */
        public FieldInformationCellRenderer()
        {
            _checkBox = new JCheckBox();
            _checkBox.setHorizontalAlignment(SwingConstants.CENTER);

            // Use a label to display other types of info
            _label = new JLabel();
            _label.setOpaque(true);
            _label.setBorder(noFocusBorder);
        }

        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The displayed row is drawn as a checkbox. A String value counts as checked only if
            // it equals "true", ignoring case, and any value that is neither a String nor a
            // Boolean shows unchecked.
            if (row == IS_DISPLAYED_ROW) {
                // Prepare the checkbox
                if (isSelected) { 
                    _checkBox.setForeground(table.getSelectionForeground());
                    _checkBox.setBackground(table.getSelectionBackground());
                } else {
                    _checkBox.setForeground(table.getForeground());
                    _checkBox.setBackground(table.getBackground());
                }
                if (value instanceof String) {
                    // Parse this string to get the boolean value
                    boolean val = ((String) value).equalsIgnoreCase("true");
                    _checkBox.setSelected(val);
                } else if (value instanceof Boolean) {
                    _checkBox.setSelected(((Boolean) value).booleanValue());
                } else {
                    _checkBox.setSelected(false);
                }

                return _checkBox;
            } else {
                // Prepare the label
                _label.setForeground(isSelected ?
                    table.getSelectionForeground() :
                    table.getForeground());
                _label.setBackground(isSelected ?
                    table.getSelectionBackground() :
                    table.getBackground());
                _label.setFont(table.getFont());

                // The focused cell gets the look-and-feel focus border, and the focus colours are
                // used only when that cell is editable.
                if (hasFocus) {
                    _label.setBorder(UIManager.getBorder(
                        "Table.focusCellHighlightBorder"));
                    if (table.isCellEditable(row, column)) {
                        _label.setForeground(UIManager
                            .getColor("Table.focusCellForeground"));
                        _label.setBackground(UIManager
                            .getColor("Table.focusCellBackground"));
                    }
                } else {
                    _label.setBorder(noFocusBorder);
                }

                _label.setText(I18n.formatObject(value));

                return _label;
            }
        }

    };

}
