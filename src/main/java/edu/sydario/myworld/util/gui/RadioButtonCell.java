/*
 * Provides one shared object that both edits and renders Boolean table cells as radio buttons.
 * Clicks on the editor button come back through actionPerformed, which ends editing so the table
 * reads the value from getCellEditorValue. Rendering uses a separate button, so painting other
 * cells never disturbs a cell being edited. Both buttons take the table's selection colors or
 * normal colors before they are returned.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell editor and renderer that displays a radio button.
 */

public class RadioButtonCell extends AbstractCellEditor implements
                                                       ActionListener, TableCellEditor, TableCellRenderer {
    /**
     * Created on the first call to getInstance and then shared by every table that asks for it.
     */
    private static RadioButtonCell _instance = null;
    
    /** A radio button that skips validation and repaints, for use as a renderer. */
    private class RendererRadioButton extends JRadioButton {
        public void validate() {
        }

        public void revalidate() {
        }

        /**
         * The renderer's repaint and validate overrides do nothing, so setting its selection and
         * colors for each cell requests no layout or repaint.
         */
        public void repaint(long tm, int x, int y, int width, int height) {
        }

        public void repaint(Rectangle r) {
        }
    }

    private JRadioButton _editorButton;

    private JRadioButton _rendererButton;

    /**
     * * Returns the singleton instance of RadioButtonCell, which is used for
     * * all tables with radio components as data items.
     */
    public static RadioButtonCell getInstance() {
        // The first call builds the instance, and later calls return the same object.
        if (_instance == null) {
            _instance = new RadioButtonCell();
        }
        return _instance;
    }

    /** Private constructor for singleton class. */
    private RadioButtonCell() {
        _editorButton = new JRadioButton();
        _editorButton.addActionListener(this);

        _rendererButton = new RendererRadioButton();
    }

    /**
     * Because the button is forced back on before editing stops, every committed click yields a
     * value of true.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // a click never unselects the radio button
            if (!_editorButton.isSelected()) {
                _editorButton.setSelected(true);
            }
            stopCellEditing();
        } catch (IllegalArgumentException ex) {
            System.err.println("got stupid JDK bug");
        }
    }

    public Object getCellEditorValue() {
        return new Boolean(_editorButton.isSelected());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                 int column) {
        if (isSelected) {
            _editorButton.setForeground(table.getSelectionForeground());
            _editorButton.setBackground(table.getSelectionBackground());
        } else {
            _editorButton.setForeground(table.getForeground());
            _editorButton.setBackground(table.getBackground());
        }
        // Here the value must be a non-null Boolean, since it is cast and unboxed directly.
        _editorButton.setSelected(((Boolean) value).booleanValue());
        return _editorButton;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        if (isSelected) {
            _rendererButton.setForeground(table.getSelectionForeground());
            _rendererButton.setBackground(table.getSelectionBackground());
        } else {
            _rendererButton.setForeground(table.getForeground());
            _rendererButton.setBackground(table.getBackground());
        }
        // A null cell value is shown as an unselected button.
        if (value != null) {
            _rendererButton.setSelected(((Boolean) value).booleanValue());
        } else {
            _rendererButton.setSelected(false);
        }
        return _rendererButton;
    }
}
