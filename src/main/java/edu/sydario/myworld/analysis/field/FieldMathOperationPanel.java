package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.math.NumericOperationEditorPanel;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>FieldMathOperationPanel</code> is an implementation of
 * <code>AnalysisOperationPanel</code> that allows the user to select
 * the parameters to a simple mathematical operation on a database field.
 * It supports applying the operation to the entire database, or just
 * a subset of the records, and the result can be written out to a new
 * field or copied into an existing field.
 */
public class FieldMathOperationPanel extends AnalysisOperationPanel
                         implements ActionListener, ChangeListener {
    /**
     * The <code>SelectionComboBoxModel</code> class implements
     * <code>InternalComboBoxModel</code> to keep a combo box up to date
     * with the selections in a given selection list. The first item of
     * the combo box is a special item standing for all records.
     */
    private class SelectionComboBoxModel extends AbstractListModel
                          implements InternalComboBoxModel, ListStructureListener {
        /**
         * The selection list backing this model. Its entries appear shifted down by one to make
         * room for the all-records entry.
         */
        private SelectionList _selections;
        /**
         * Holds either ALL_RECORDS_ITEM or an element of _selections. The panel tells them apart
         * by identity, not equality.
         */
        private Object _selectedItem;

        /**
         * Constructs a new combo box model for the given selection list.
         *
         * @param list the backing list of selections
         */
        public SelectionComboBoxModel(SelectionList list) {
            _selections = list;
            // A new model starts on all records, so getWorker has a record set before the user
            // picks anything.
            _selectedItem = ALL_RECORDS_ITEM;
        }

        /**
         * Returns the number of elements in this list. Since the contents
         * of this model are always derived from an underlying list model, and
         * since there is always an extra element for "all records", this returns
         * the count of underlying list elements plus one.
         *
         * @return the size of this list
         */
        public int getSize() {
            // An empty selection list still gives one entry, the all-records item. For example, 3
            // selections give 4 menu entries.
            return _selections.getSize() + 1;
        }

        /**
         * Returns the value at the given position in the list. This simply
         * returns the object at the adjusted position in the underlying list.
         * Position zero is an extra, reserved element for "all records".
         *
         * @param index the position to return
         */
        public Object getElementAt(int index) {
            // Entry 0 is reserved, and entry n maps to selection n - 1. For example, menu entry 2
            // is selection 1.
            if (index == 0) {
                return ALL_RECORDS_ITEM;
            } else {
                return _selections.getElementAt(index - 1);
            }
        }

        /**
         * Returns the currently-selected item in the list.
         *
         * @return the currently-selected item
         */
        public Object getSelectedItem() {
            return _selectedItem;
        }

        /**
         * Sets the object to be selected in this list.
         *
         * @param item the newly-selected object
         */
        public void setSelectedItem(Object item) {
            _selectedItem = item;
            // The -1, -1 range marks a change of the selected item rather than of any list entry.
            fireContentsChanged(this, -1, -1);
        }

        /**
         * Notifies the model that it is being bound to a combo box.
         * This causes the model to start listening to the selection list
         * to keep up to date.
         */
        public void addNotify() {
            // Every entry is refreshed because the list may have changed while no listener was
            // registered. The upper index is one past the last entry.
            fireContentsChanged(this, 0, _selections.getSize() + 1);
            _selections.addListStructureListener(this);
        }

        /**
         * Notifies the model that it is no longer being bound to a
         * combo box. Ceases to listen to the selection list and resets
         * the selected item to "all records".
         */
        public void removeNotify() {
            // Stops listening so the selection list no longer holds this model. The choice also
            // falls back to all records, so no stale selection is kept for the next binding.
            _selections.removeListStructureListener(this);
            _selectedItem = ALL_RECORDS_ITEM;
            fireContentsChanged(this, -1, -1);
        }

        /**
         * Updates the model when the underlying selection list
         * changes. This fires combo box events to ensure
         * that the contents stay in sync with the contents of the
         * selection list. If the selected item is the one affected
         * by a DELETE event, this resets the selected item to
         * "all records".
         *
         * @param event the selection list change event
         */
        public void listStructureChanged(ListStructureEvent event) {
            // Event indices refer to the selection list, so each is shifted by one past the
            // all-records entry.
            switch (event.getType()) {
                case ListStructureEvent.INSERT:
                    fireContentsChanged(this, event.getIndex() + 1, event.getIndex() + 1);
                    break;
                case ListStructureEvent.DELETE:
                    // If a DELETE event concerns the selected selection (compared by identity),
                    // the choice falls back to all records before the entry is refreshed.
                    if (_selectedItem == _selections.getSelection(event.getIndex())) {
                        setSelectedItem(ALL_RECORDS_ITEM);
                    }
                    fireContentsChanged(this, event.getIndex() + 1, event.getIndex() + 1);
                    break;
                case ListStructureEvent.MOVE:
                    // Refresh the range between the old and new positions
                    fireContentsChanged(this, Math.min(event.getIndex(), event.getNewIndex()) + 1,
                                        Math.max(event.getIndex(), event.getNewIndex()) + 1);
                    break;
            }
        }
    }

    /** Special item for "all records" */
    private static final String ALL_RECORDS_ITEM = I18n.getString("createfield.mathoperation.menuitem.allrecords");

    /** The layer this panel is operating on */
    private final DatabaseLayer _layer;
    /** Panel used to define the actual operation to perform */
    private NumericOperationEditorPanel _operationPanel;
    /** Menu used to select what set of records to operate on */
    private JComboBox _selectionMenu;
    /** Check box for controlling whether result is copied into another field */
    private JCheckBox _targetFieldCheckBox;
    /** Menu used to select the field the result should be written to */
    private JComboBox _targetFieldMenu;

    /**
     * Constructs a new panel for selecting what operation to apply to a given
     * layer of data.
     *
     * @param layer the database layer to which the operation will be applied
     */
    public FieldMathOperationPanel(DatabaseLayer layer) {
        super(BoxLayout.Y_AXIS);

        _layer = layer;

        _operationPanel = new NumericOperationEditorPanel(_layer);
        _operationPanel.addChangeListener(this);

        Box selectionPanel = new Box(BoxLayout.LINE_AXIS);
        JLabel selectionLabel = new JLabel(I18n.getString("createfield.mathoperation.label.selection"));
        // The model follows the layer's selection list, so the menu tracks selections that change
        // later.
        _selectionMenu = new MyJComboBox(new SelectionComboBoxModel(_layer.getSelections()));
        // Changing the record set fires a panel change, so the descriptions follow it.
        _selectionMenu.addActionListener(this);
        selectionLabel.setLabelFor(_selectionMenu);
        selectionPanel.add(selectionLabel);
        selectionPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        selectionPanel.add(_selectionMenu);
        selectionPanel.add(Box.createHorizontalGlue());

        Box targetFieldPanel = new Box(BoxLayout.LINE_AXIS);
        _targetFieldCheckBox = new JCheckBox(I18n.getString("createfield.mathoperation.button.copyintofield"));
        _targetFieldCheckBox.addActionListener(this);
        _targetFieldMenu = new MyJComboBox(new DatabaseFieldComboBoxModel(_layer));
        _targetFieldMenu.addActionListener(this);
        // The target menu starts in step with the check box. From then on, only actionPerformed
        // keeps the two matched.
        _targetFieldMenu.setEnabled(_targetFieldCheckBox.isSelected());
        targetFieldPanel.add(_targetFieldCheckBox);
        targetFieldPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        targetFieldPanel.add(_targetFieldMenu);
        targetFieldPanel.add(Box.createHorizontalGlue());

        add(_operationPanel);
        add(Box.createRigidArea(new Dimension(0, 24)));
        add(selectionPanel);
        add(Box.createRigidArea(new Dimension(0, 12)));
        add(targetFieldPanel);

        setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
    }

    // Analysis operation panel implementation

    /**
     * Returns whether this operation produces a selection.
     *
     * @return false
     */
    public boolean isSelectOperation() {
        return false;
    }

    /**
     * Returns whether the default result name must always be used.
     *
     * @return false
     */
    public boolean alwaysUseDefaultName() {
        return false;
    }

    /**
     * Returns whether this operation panel represents a valid state.
     *
     * @return true if the numeric operation is complete
     */
    public boolean isSelectionValid() {
        // Only the operation editor decides validity. The record set and target field are not
        // checked here.
        return _operationPanel.isComplete();
    }

    /**
     * Returns a string briefly describing what action will be performed
     * by this operation.
     *
     * @return a <code>String</code> describing this operation
     */
    public String getActionDescription() {
        if (_targetFieldCheckBox.isSelected()) {
            // The copy wording is chosen only when the box is checked. It names the target field
            // even though the record set may be a subset.
            return I18n.getString("createfield.mathoperation.actiondescription.copy",
                                  _targetFieldMenu.getSelectedItem(),
                                  _layer, _operationPanel.getActionDescription());
        } else {
            return I18n.getString("createfield.mathoperation.actiondescription.newfield",
                                  _layer, _operationPanel.getActionDescription());
        }
    }

    /**
     * Gets a description of the result of this operation.
     *
     * @return a detailed <code>String</code> result description
     */
    public String getResultDescription() {
        // For all records the layer itself is named, not the placeholder string. Otherwise the
        // chosen selection is passed to the message.
        return I18n.getString("createfield.mathoperation.resultdescription",
                              (_selectionMenu.getSelectedItem() == ALL_RECORDS_ITEM ?
                                   _layer : _selectionMenu.getSelectedItem()),
                              _operationPanel.getResultDescription());
    }

    /**
     * Gets a shorter, more readable version of the detailed result description.
     *
     * @return the basic <code>String</code> result description
     */
    public String getShortResultDescription() {
        if (_targetFieldCheckBox.isSelected()) {
            // A copy into an existing field is described by that field alone, whatever the record
            // set.
            return _targetFieldMenu.getSelectedItem().toString();
        } else if (_selectionMenu.getSelectedItem() == ALL_RECORDS_ITEM) {
            return _operationPanel.getShortResultDescription();
        } else {
            return I18n.getString("createfield.mathoperation.shortresultdescription.selection",
                                  _operationPanel.getShortResultDescription(),
                                  _selectionMenu.getSelectedItem());
        }
    }

    /**
     * Returns a default name for the result of this operation. In this
     * case, if there is a target field, the suggested name is the
     * target field name. Otherwise, it calls the superclass implementation.
     *
     * @return the default name, based on the parameters of this result
     */
    public String getEditableResultName() {
        if (_targetFieldCheckBox.isSelected()) {
            // When copying into a field, that field's name is offered as the result name.
            return _targetFieldMenu.getSelectedItem().toString();
        } else {
            return super.getEditableResultName();
        }
    }

    /**
     * Creates a new worker for performing the math operation configured in
     * this panel.
     *
     * @param resultName the name to give the result of this operation
     * @param append not used by this panel
     * @return a <code>Worker</code> for performing the operation
     */
    public Worker getWorker(String resultName, boolean append) {
        IntegerCollection records = null;
        // The identity test against ALL_RECORDS_ITEM chooses between a collection over every layer
        // record and the chosen selection's own records.
        if (_selectionMenu.getSelectedItem() == ALL_RECORDS_ITEM) {
            records = new DatabaseCollection.AllRecords(_layer);
        } else {
            records = ((Selection)_selectionMenu.getSelectedItem()).getRecords();
        }
        // -1 tells FieldMathWorker and FieldResult to create a new field instead of writing into
        // an existing one.
        int targetField = -1;
        if (_targetFieldCheckBox.isSelected()) {
            // Converts the chosen field descriptor into its index within the layer.
            targetField = _layer.getFieldIndex(_targetFieldMenu.getSelectedItem());
        }
        return new FieldMathWorker(_layer, resultName, _operationPanel.getOperation(),
                                   _operationPanel.getSourceFieldIndex(), records, targetField);
    }

    /**
     * Copies settings from another panel. This panel copies nothing.
     *
     * @param panel the panel of the original item, may be of a different type
     */
    public void copySettings(AnalysisOperationPanel panel) {
    }

    // Implementation of the ActionListener interface

    /**
     * Handles action performed events. This method ensures that editor panel
     * states are synchronized.
     *
     * @param event the information about the action
     */
    public void actionPerformed(ActionEvent event) {
        // Only the check box toggles the target menu. Every action, including menu changes, fires
        // a change so validity and descriptions are recomputed.
        if (event.getSource() == _targetFieldCheckBox) {
            _targetFieldMenu.setEnabled(_targetFieldCheckBox.isSelected());
        }
        fireChange();
    }

    // Implementation of the ChangeListener interface

    /**
     * Handles state change events. This method fires change events when the
     * operation editor panel changes.
     *
     * @param event the information about the event
     */
    public void stateChanged(ChangeEvent event) {
        // Passes editor changes on, so listeners see them as changes of this panel.
        fireChange();
    }
}
