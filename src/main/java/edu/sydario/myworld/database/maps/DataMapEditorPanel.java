package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The abstract superclass of data map editors, which are simple forms meant to be 
 * used as interfaces for making changes to a data map in a user-interface.  Data
 * map editors provide a UI for setting the value filter and value factory of a data
 * map and for, if possible, editing the values of a data map directly.
 */
public abstract class DataMapEditorPanel extends JPanel implements ChangeListener, PropertyChangeListener {

    private DataMap _model;
    private MapValueFilterEditorPanel _filterEditorPanel;
    private MapValueFactoryEditorPanel _factoryEditorPanel;
    private JComponent _tablePanel;
    private JTable _table;
    
    /**
     * @param model The model that this editor panel will edit.
     */
    public DataMapEditorPanel(DataMap model) {
        super();
        
        _model = model;
        // The panel listens to the model's property changes for as long as it is registered.
        _model.addPropertyChangeListener(this);
        
        _filterEditorPanel = model.getResultType().getValueFilterEditor();
        // A result type may return null editors, as the dash pattern type does. Those sections are
        // then left out.
        if (_filterEditorPanel != null) {
            // The selection is set before the change listener is added, so the initial selection
            // is not echoed back into the model.
            _filterEditorPanel.setSelectedFilter(model.getValueFilter());
            _filterEditorPanel.addChangeListener(this);
        }
        
        _factoryEditorPanel = model.getResultType().getValueFactoryEditor();
        if (_factoryEditorPanel != null) {
            _factoryEditorPanel.setSelectedFactory(model.getValueFactory());
            _factoryEditorPanel.addChangeListener(this);
        }
        
        // make a scrolling equivalent of the table editor
        _tablePanel = new Box(BoxLayout.LINE_AXIS);
        _table = new CorrectScrollingTable(model);
        _table.setRowSelectionAllowed(false);
        _table.setColumnSelectionAllowed(false);
        _table.setCellSelectionEnabled(false);
        // Column 0 holds the map values. Its renderer and editor come from the result type so each
        // value kind is drawn and edited in its own way.
        _table.getColumnModel().getColumn(0).setCellRenderer(model.getResultType().getTableCellRenderer(model));
        _table.getColumnModel().getColumn(0).setCellEditor(model.getResultType().getTableCellEditor(model));
        // Auto-resize is off so the widths set by sizeColumns are kept instead of being spread
        // over the viewport.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ComponentUtils.sizeColumns(_table, -1);
        
        JScrollPane scrollPane = new JScrollPane(_table);
        _tablePanel.add(Box.createHorizontalGlue());
        _tablePanel.add(scrollPane);
        _tablePanel.add(Box.createHorizontalGlue());
    }
    
    /**
     * The model that is edited by this editor panel.
     */
    public DataMap getModel() {
        return _model;
    }
    
    /**
     * Returns a panel with the filter and factory selectors. 
     */
    protected JComponent getResultEditorPanel() {
        Box box = new Box(BoxLayout.Y_AXIS);
        if (_factoryEditorPanel != null) {
            box.add(_factoryEditorPanel);
        }
        // The spacer is added only when both selectors are present.
        if (_filterEditorPanel != null && _factoryEditorPanel != null) {
            box.add(Box.createRigidArea(new Dimension(0, 8)));
        }
        if (_filterEditorPanel != null) {
            box.add(_filterEditorPanel);
        }
        return box;
    }
    
    /**
     * Returns a panel with the values in a table.
     */
    protected JComponent getTablePanel() {
        return _tablePanel;
    }
    
    /**
     * The table that actually displays the values. 
     */
    protected JTable getTable() {
        return _table;
    }
    
    /**
     * Passes a changed filter or factory selection on to the model.
     */
    public void stateChanged(ChangeEvent event) {
        // The source is matched by identity; events from any other source are ignored.
        if (event.getSource() == _filterEditorPanel) {
            _model.setValueFilter(_filterEditorPanel.getSelectedFilter());
        } else if (event.getSource() == _factoryEditorPanel) {
            _model.setValueFactory(_factoryEditorPanel.getSelectedFactory());
        }
    }
}
