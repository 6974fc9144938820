/*
 * A grid-editor panel for choosing a categorical value: a two-column table lists each category's
 * color and value, and beside it a label shows the chosen color and value above buttons to edit
 * that color or add a category. The constructor first splits any category holding more than one
 * value, because getValue, setValue, rowSelected and the table model read only the first value of
 * each row. Selection changes go from the table's selection model through valueChanged to
 * rowSelected, which refreshes the label and the edit button. Color edits in the table are written
 * back to the shared CategoryDataMap and announced through the inherited change support.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.CategoryDataMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.table.LinkEditorPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.ColorUtils;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.FixedSizeIcon;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CategoricalValueSelectorPanel extends GridValueSelectorPanel
        implements ActionListener, ListSelectionListener {

    /**
     * Header labels, in the same order as COLUMN_CLASSES; the model indexes both arrays by column
     * number, so they must stay the same length.
     */
    private static final String[] COLUMN_NAMES = {
            I18n.getString("layer.grid.editor.categorical.label.color"),
            I18n.getString("layer.grid.editor.categorical.label.value")
            };

    /**
     * Column 0 holds the category's result color and column 1 its value as text; getColumnCount
     * takes the column count from this array's length.
     */
    private static final Class[] COLUMN_CLASSES = {
            Color.class,
            String.class
            };

    /**
     * Row i of the table is category i of this map, which the table model reads and writes
     * directly.
     */
    private CategoryDataMap _colorMap;

    private JTable _colorTable;
    private JLabel _colorLabel;
    private JLabel _valueLabel;
    private JButton _editColorButton;
    private JButton _newCategoryButton;

    public CategoricalValueSelectorPanel(GridLayer layer,
                                         AppearanceMap appearanceMap) {
        super(layer, appearanceMap);

        // The cast requires the appearance map's color map to be a CategoryDataMap; any other type
        // throws ClassCastException here.
        _colorMap = (CategoryDataMap) _appearanceMap.getMap(ColorResultType.class);

        // getClassCount is re-read on each pass, so if a split raises the count, the added
        // categories are checked too.
        for (int i = 0; i < _colorMap.getClassCount(); i++) {
            if (_colorMap.getCategoryValues(i).size() > 1) _colorMap.splitCategory(i);
        }

        // Two equal halves side by side: the table on the left, the info label and buttons on the
        // right.
        setLayout(new GridLayout(1,2));

        Box table = new Box(BoxLayout.Y_AXIS);

        // color/value table

        _colorTable = new CorrectScrollingTable(new CategoryTableModel());
        _colorTable.setRowSelectionAllowed(true);
        _colorTable.setColumnSelectionAllowed(false);
        // Single selection makes getSelectedRow the one chosen category for getValue and the edit
        // button.
        _colorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change, whether from a click, setValue or a new category, reaches
        // rowSelected through valueChanged.
        _colorTable.getSelectionModel().addListSelectionListener(this);
        // The color column's renderer and editor come from the map's result type, so the cell
        // shows and edits the kind of result this map produces.
        _colorTable.getColumnModel().getColumn(0).setCellRenderer(_colorMap.getResultType().getTableCellRenderer(_colorMap));
        _colorTable.getColumnModel().getColumn(0).setCellEditor(_colorMap.getResultType().getTableCellEditor(_colorMap));
        _colorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        _colorTable.setCursor(ImageFactory.getImageCursor(ImageFactory.GRID_EYEDROPPER_CURSOR, "gridEyedropper"));

        ComponentUtils.sizeColumns(_colorTable, 1);

        table.add(new JScrollPane(_colorTable));
        table.add(Box.createVerticalGlue());

        // Info panel

        Box infoPanel = new Box(BoxLayout.Y_AXIS);

        // color/value panel

        Box categoryPanel = new Box(BoxLayout.LINE_AXIS);

        JLabel eyedropperIcon = new JLabel(ImageFactory.getImageIcon("tools/Eyedropper24.gif"));

        // With nothing selected, the label shows the legend icon for the result the map gives a
        // null datum; the cast requires the result type to return a FixedSizeIcon.
        Icon legendIcon = _colorMap.getResultType().getLegendIcon(_colorMap.mapDatum(null));
        ((FixedSizeIcon) legendIcon).setSize(new Dimension(16, 16));
        _colorLabel = new JLabel(legendIcon);
        _colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));

        _valueLabel = new JLabel("");

        categoryPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        categoryPanel.add(eyedropperIcon);
        categoryPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        categoryPanel.add(_colorLabel);
        categoryPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        categoryPanel.add(_valueLabel);
        categoryPanel.add(Box.createHorizontalGlue());

        // button panel

        Box buttonPanel = new Box(BoxLayout.LINE_AXIS);

        _editColorButton = new JButton(I18n.getString("layer.grid.editor.categorical.button.editcolor"));
        ComponentUtils.reduceFontsize(_editColorButton);
        // Disabled until a row is selected; rowSelected turns it on and off.
        _editColorButton.setEnabled(false);
        _editColorButton.addActionListener(this);

        _newCategoryButton = new JButton(I18n.getString("layer.grid.editor.categorical.button.newcategory"));
        ComponentUtils.reduceFontsize(_newCategoryButton);
        _newCategoryButton.addActionListener(this);

        buttonPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        buttonPanel.add(_editColorButton);

        // Boolean fields get no new-category button, so no categories can be added to them here.
        if (layer.getFieldInformation(_appearanceMap.getSelectedFieldIndex(0)).getType() != FieldType.BOOLEAN) {
            buttonPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            buttonPanel.add(_newCategoryButton);
        }

        buttonPanel.add(Box.createHorizontalGlue());

        infoPanel.add(categoryPanel);
        infoPanel.add(Box.createVerticalGlue());
        infoPanel.add(buttonPanel);

        // add components

        add(table);
        add(infoPanel);

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    /**
     * Refreshes the right-hand label for a row: its color icon, its first value as text and the
     * edit button. A negative row, which getSelectedRow returns when nothing is selected, resets
     * the label to the null-datum color and empty text and disables the button.
     */
    protected void rowSelected(int row) {
        if (row >= 0) {
            Icon legendIcon = _colorMap.getResultType().getLegendIcon(_colorMap.getCategoryResultValue(row));
            ((FixedSizeIcon) legendIcon).setSize(new Dimension(16, 16));
            _colorLabel.setIcon(legendIcon);
            _valueLabel.setText(_colorMap.getCategoryValues(row).get(0).toString());
            // Scrolls the row into view, which matters when the selection comes from setValue or a
            // new category rather than a click.
            _colorTable.scrollRectToVisible(_colorTable.getCellRect(row, 0, true));
            _editColorButton.setEnabled(true);
        } else {
            Icon legendIcon = _colorMap.getResultType().getLegendIcon(_colorMap.mapDatum(null));
            ((FixedSizeIcon) legendIcon).setSize(new Dimension(16, 16));
            _colorLabel.setIcon(legendIcon);
            _valueLabel.setText("");
            _editColorButton.setEnabled(false);
        }
    }

    /**
     * For HTML fields a new category is asked for as a link through a LinkEditorPanel, and for
     * other fields as text. A cancelled dialog or empty text adds nothing; otherwise the category
     * is added with a random color, the table is told a row was inserted, and that row is
     * selected.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _newCategoryButton) {
            Object newCategory = null;
            if (_layer.getFieldInformation(_appearanceMap.getSelectedFieldIndex(0)).getType() == FieldType.HTML) {
                LinkEditorPanel anchorEditor = new LinkEditorPanel(new HTMLTagValue.Anchor(URI.create(""), ""));
                int option = WindowManager.getInstance().showConfirmDialog(
                    anchorEditor,
                    I18n.getString("database.tableeditor.editinglink.frametitle"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
                if (option == JOptionPane.OK_OPTION)
                    newCategory = anchorEditor.getValue();
            } else {
                newCategory = (String) WindowManager.getInstance().showInputDialog(
                    I18n.getString("layer.grid.editor.categorical.dialog.newcategory.message"),
                    I18n.getString("layer.grid.editor.categorical.dialog.newcategory.title"),
                    JOptionPane.PLAIN_MESSAGE,
                    null, null, "");
                // Empty text is treated like a cancel, so no category with an empty value can be
                // added this way.
                if ("".equals(newCategory)) newCategory = null;
            }
            if (newCategory != null) {
                // The count before adding is used as the new category's row; for example, with 3
                // categories the new row index is 3.
                int row = _colorMap.getClassCount();
                _colorMap.addCategory(newCategory.toString(), newCategory, ColorUtils.randomColor());
                ((CategoryTableModel) _colorTable.getModel()).fireTableRowsInserted(row, row);
                ComponentUtils.sizeColumns(_colorTable, 1);
                // Clearing and then adding the one row leaves only the new category selected and
                // fires valueChanged, so the label shows it.
                _colorTable.clearSelection();
                _colorTable.addRowSelectionInterval(row, row);
            }
        } else if (e.getSource() == _editColorButton) {
            // The button is only enabled while a row is selected, so this opens the color editor
            // on a real row.
            _colorTable.editCellAt(_colorTable.getSelectedRow(), 0);
        }
    }

    /**
     * Returns the first value of the selected category, or null when no row is selected.
     */
    public Object getValue() {
        int row = _colorTable.getSelectedRow();
        if (row >= 0) {
            return _colorMap.getCategoryValues(row).get(0);
        } else {
            return null;
        }
    }

    /**
     * Selects the row whose first category value equals the given value; null or an unmatched
     * value clears the selection. The selection is only touched when the row differs from the
     * current one, so setting the current value again fires no selection event.
     */
    public void setValue(Object value) {
        int row = -1;

        if (value != null) {
            // Linear search; if two categories share a first value, the lower row wins.
            for (int i = 0; i < _colorMap.getClassCount(); i++) {
                if (value.equals(_colorMap.getCategoryValues(i).get(0))) {
                    row = i;
                    break;
                }
            }
        }

        if (row != _colorTable.getSelectedRow()) {
            _colorTable.clearSelection();
            if (row >= 0) {
                _colorTable.addRowSelectionInterval(row, row);
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        rowSelected(_colorTable.getSelectedRow());
    }

    // ***********************************************************************
    // Color table model
    // ***********************************************************************
    private class CategoryTableModel extends AbstractTableModel {

        public CategoryTableModel() { }

        public Class getColumnClass(int column) {
            return COLUMN_CLASSES[column];
        }

        public int getColumnCount() {
            return COLUMN_CLASSES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public int getRowCount() {
            return _colorMap.getClassCount();
        }

        /**
         * Column 1 shows toString of the first value, the same text rowSelected puts in the value
         * label.
         */
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return _colorMap.getCategoryResultValue(row);
                case 1:
                    return _colorMap.getCategoryValues(row).get(0).toString();
                default:
                    throw new IllegalArgumentException("invalid column index " + column);
            }
        }

        /**
         * Only column 0 is editable, so the value is a new color result for the row. It is stored
         * in the map, change listeners are notified, the row is repainted, and the label is
         * refreshed to show the new color.
         */
        public void setValueAt(Object value, int row, int column) {
            _colorMap.setCategoryResultValue(row, value);
            _changeSupport.fireChange();
            fireTableRowsUpdated(row, row);
            rowSelected(row);
        }

        /**
         * Only the color column can be edited; a category's value stays fixed once added.
         */
        public boolean isCellEditable(int row, int column) {
            return (column == 0);
        }
    }
}
