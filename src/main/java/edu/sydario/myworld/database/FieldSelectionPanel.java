package edu.sydario.myworld.database;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Allows a user to select one or more fields from a database.
 */
public class FieldSelectionPanel extends Box
	implements ActionListener, DatabaseListener
{
    /**
     * Displays the panel's fields in the table, one row per visible field, and is notified of
     * field inserts, deletes and updates.
     */
    private final Database                 _database;
    private ListFilter                     _fieldFilter;
    /**
     * Database field indices of the visible rows: row r shows field _filteredFieldIndices.get(r).
     * Holds only displayed fields that pass the filter.
     */
    private final IntegerList              _filteredFieldIndices;
    /**
     * Holds database field indices, not table row indices, in no particular order.
     * getSelectedFieldIndices sorts a copy.
     */
    private final IntegerList              _selectedFieldIndices;
    private final JTable                   _table;
    private final FieldSelectionTableModel _tableModel;
    private final JButton                  _selectAllButton;
    private final JButton                  _deselectAllButton;
    private final ChangeSupport            _changeSupport;

    /**
     * Create a new <code>FieldSelectionPanel</code> for a specified
     * database.  The panel can be used as is to select any number of fields.
     */
    public FieldSelectionPanel(final Database database)
    {
        super(BoxLayout.Y_AXIS);

        _database             = database;
        _fieldFilter          = null;
        _filteredFieldIndices = new IntegerList(_database.getFieldCount());
        _selectedFieldIndices = new IntegerList(_database.getFieldCount());
        _tableModel           = new FieldSelectionTableModel();
        _changeSupport        = new ChangeSupport(this);

        // Create a Table For Selecting the Fields

        _table = new CorrectScrollingTable(_tableModel);
        // Row, column and cell selection are all off, so the only way to interact with the table
        // is the check box column.
        _table.setRowSelectionAllowed   (false);
        _table.setColumnSelectionAllowed(false);
        _table.setCellSelectionEnabled  (false);
        // With auto-resize off, the widths set by ComponentUtils.sizeColumns in filterFields are
        // kept.
        _table.setAutoResizeMode        (JTable.AUTO_RESIZE_OFF);

        // Create the Select All / Deselect All Buttons

        Box buttonPanel = new Box(BoxLayout.LINE_AXIS);

        _selectAllButton = new JButton(I18n.getString("database.math.fieldmultiplenumberoperands.button.selectall"));
        ComponentUtils.reduceFontsize(_selectAllButton);
        _selectAllButton.addActionListener(this);

        _deselectAllButton = new JButton(I18n.getString("database.math.fieldmultiplenumberoperands.button.deselectall"));
        ComponentUtils.reduceFontsize(_deselectAllButton);
        _deselectAllButton.addActionListener(this);

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(_selectAllButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(2, 0)));
        buttonPanel.add(_deselectAllButton);

        // Assemble Everything

        add(new JScrollPane(_table));
        add(Box.createRigidArea(new Dimension(0, 2)));
        add(buttonPanel);

        // Sort out the list of available fields

        filterFields();
    }


    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeListener(listener);
    }

    /**
     * Set a field filter so that only fields that pass the filter are
     * displayed and allowed to be selected
     *
     * @param filter  The field filter to use or null to use no filter
     */
    public void setFilter(final ListFilter filter)
    {
        _fieldFilter = filter;
        filterFields();

        for (int i = _selectedFieldIndices.size() - 1; i >= 0; i--)
            if (!_filteredFieldIndices.contains(_selectedFieldIndices.get(i)))
                _selectedFieldIndices.remove(_selectedFieldIndices.get(i));
    }

    /**
     * Get the count of all currently selected fields
     */
    public int getSelectedFieldCount()
    {
        return _selectedFieldIndices.size();
    }

    /**
     * Get an array of all currently selected field indices sorted in
     * ascending order
     *
     * @return An array of integers sorted in ascending order where
     *   each element in the array is a 0 based index identifying one
     *   of the currently selected fields
     */
    public int[] getSelectedFieldIndices()
    {
        int[] fieldIndices = _selectedFieldIndices.toArray();
        Arrays.sort(fieldIndices);

        return fieldIndices;
    }

    /**
     * Set the currently selected fields
     *
     * NOTE: Any fields that do not pass the current table filter will
     *       not be selected.
     *
     * @param fieldIndices  An array of 0 based field indices to be
     *   set as the selected fields
     */
    public void setSelectedFieldIndices(final int[] fieldIndices)
    {
        _selectedFieldIndices.clear();

        // Indices of fields that are not visible are dropped. Unlike the buttons and cell edits,
        // this does not fire a change event.
        for (int i = 0; i < fieldIndices.length; i++)
            if (_filteredFieldIndices.contains(fieldIndices[i]))
                _selectedFieldIndices.add(fieldIndices[i]);

        _tableModel.fireTableDataChanged();
    }

    /**
     * Filter the list of available fields and updated the table.
     */
    private void filterFields()
    {
        // Check for filtering based on the current field filter

        _filteredFieldIndices.clear();

        // A field becomes a row only if it is displayed and, when a filter is set, the filter
        // accepts it. A null filter accepts every displayed field.
        for (int i = 0; i < _database.getFieldCount(); i++)
        {
            FieldInformation fieldInfo = _database.getFieldInformation(i);

            if (fieldInfo.isDisplayed())
                if (_fieldFilter == null || _fieldFilter.accept(fieldInfo))
                    _filteredFieldIndices.add(i);
        }

        // Update the table display for the right fields / column width

        _tableModel.fireTableStructureChanged();

        // Column sizing must follow the structure change, because that change rebuilds the table's
        // columns.
        ComponentUtils.sizeColumns(_table, 0);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == _selectAllButton)
        {
            // Select All: Add all filtered fields to the selected field list

            _selectedFieldIndices.clear();
            // Replaces the selection with every visible field. Fields hidden by the filter are
            // never selected here.
            _selectedFieldIndices.addAll(_filteredFieldIndices);

            // The table is refreshed before listeners are told, so listeners see the check boxes
            // already updated.
            _tableModel.fireTableDataChanged();

            _changeSupport.fireChange();
        }
        else if (e.getSource() == _deselectAllButton)
        {
            // Deselect All: Clear the selected field list

            _selectedFieldIndices.clear();

            _tableModel.fireTableDataChanged();

            _changeSupport.fireChange();
        }
    }

    public void fieldsChanged(DatabaseEvent event)
    {
        IntegerCollection fieldIndices = event.getFieldIndices();

        // Only inserts, deletes and updates are handled.
        if (event.getType() == DatabaseEvent.INSERT)
        {
            // Field(s) Inserted: Adjust our selected fields accordingly

            // Maybe a little confusing, but the selected field indices need to be
            // increased if and only if the inserted field index is less than or
            // equal to the selected index

		    for (int i = 0; i < fieldIndices.size(); i++)
                for (int j = 0; j < _selectedFieldIndices.size(); j++)
                    if (_selectedFieldIndices.get(j) >= fieldIndices.get(i))
                        _selectedFieldIndices.set(j, _selectedFieldIndices.get(j) + 1);

            // Database indices have shifted, so the visible rows are rebuilt. For example,
            // selected {2, 5} with a field inserted at 3 becomes {2, 6}; an insert at 2 gives {3,
            // 6}. Each inserted index is applied in turn to the already shifted values.
            filterFields();
        }
        else if (event.getType() == DatabaseEvent.DELETE)
        {
            // Field(s) Deleted: Adjust our selected fields accordingly

            // Maybe a little confusing, but the selected field indices need to be
            // decreased if the deleted field index is less than the selected index,
            // and removed if it is equal

		    for (int i = 0; i < fieldIndices.size(); i++)
                for (int j = _selectedFieldIndices.size() - 1; j >= 0; j--)
                    if (_selectedFieldIndices.get(j) > fieldIndices.get(i))
                        _selectedFieldIndices.set(j, _selectedFieldIndices.get(j) - 1);
                    else if (_selectedFieldIndices.get(j) >= fieldIndices.get(i))
                        _selectedFieldIndices.remove(_selectedFieldIndices.get(j));

            // For example, selected {2, 5} with field 3 deleted becomes {2, 4}.
            filterFields();
        }
        else if (event.getType() == DatabaseEvent.UPDATE)
        {
            // Field(s) Updated: Update any visible cells accordingly

            int minVisibleIndex = _tableModel.getRowCount();
            // Min starts at the row count and max at 0, so the loop narrows them to one range
            // covering every updated row. Updates at rows 4 and 1 repaint rows 1 through 4.
            int maxVisibleIndex = 0;

            for (int i = 0; i < fieldIndices.size(); i++)
            {
                int visibleIndex = _filteredFieldIndices.indexOf(fieldIndices.get(i));

                if (visibleIndex < 0)
                    continue;

                if (visibleIndex < minVisibleIndex)
                    minVisibleIndex = visibleIndex;

                if (visibleIndex > maxVisibleIndex)
                    maxVisibleIndex = visibleIndex;
            }

            _tableModel.fireTableRowsUpdated(minVisibleIndex, maxVisibleIndex);
        }
    }

    /**
     * The table shows only field names and the selection, so record changes leave it untouched.
     */
    public void recordsChanged (DatabaseEvent e)
    {
        // Nothing Should Happen if Records Change
    }



    /**
     * A <code>FieldSelectionTableModel</code> sits behind the table in
     * this panel.  The table is used to select fields and requires very
     * little functionality beyond a simple array of true / false values.
     */
	private class FieldSelectionTableModel extends AbstractTableModel
    {
        public FieldSelectionTableModel()
        {
            super();
        }

        /**
         * Column 0 is the field name and column 1 the selection flag. Declaring Boolean makes
         * JTable render and edit column 1 as a check box.
         */
        public Class getColumnClass(int column)
        {
            switch (column)
            {
				case 0:
                    return String.class;

                case 1:
                    return Boolean.class;

                default:
                    throw new IllegalArgumentException("invalid column index " + column);
            }
        }

        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    return I18n.getString("database.math.fieldmultiplenumberoperands.column.field");

                case 1:
                    return I18n.getString("database.math.fieldmultiplenumberoperands.column.selected");

                default:
                    throw new IllegalArgumentException("invalid column index " + column);
            }
        }

        public int getRowCount()
        {
            return _filteredFieldIndices.size();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public Object getValueAt(int row, int column)
        {
            switch (column)
            {
                case 0:
                    return _database.getFieldInformation(_filteredFieldIndices.get(row)).getName();

                case 1:
                    // A row is checked when its database field index is in the selection, whatever
                    // order the selection is kept in.
                    return new Boolean(_selectedFieldIndices.contains(_filteredFieldIndices.get(row)));

                default:
                    throw new IllegalArgumentException("invalid column index " + column);
            }
        }

        public boolean isCellEditable(int row, int column)
        {
            // Only the check box column is editable, so setValueAt always receives a Boolean.
            return column == 1;
        }

        public void setValueAt(Object value, int row, int column)
        {
            // Converts the table row into the database field index, which is the value the
            // selection stores.
            int fieldIndex = _filteredFieldIndices.get(row);

            if (!((Boolean)(value)).booleanValue())
            {
                // Deselect A Field: Remove the Field Index If Present

                if (_selectedFieldIndices.contains(fieldIndex))
                    _selectedFieldIndices.remove(fieldIndex);
            }
            else
            {
                // Select A Field: Add the Field Index If Not Already Present

                if (!_selectedFieldIndices.contains(fieldIndex))
                    _selectedFieldIndices.add(fieldIndex);
            }

            _changeSupport.fireChange();
        }
	}
}
