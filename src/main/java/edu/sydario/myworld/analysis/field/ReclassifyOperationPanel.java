package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.database.maps.DataMapEditorPanel;
import edu.sydario.myworld.database.maps.MapFactory;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.database.maps.StringResultType;
import edu.sydario.myworld.database.math.ClassificationOperand;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * <code>ReclassifyOperationPanel</code> is an implementation of
 * <code>AnalysisOperationPanel</code> that allows the user to select
 * the parameters to a reclassification operation on a field.
 * It supports using an existing map editor to classify fields in
 * a database.
 */
public class ReclassifyOperationPanel extends AnalysisOperationPanel
                                      implements ActionListener {
    /** Map result type for reclassification appearance */
    private static final MapResultType CATEGORY_RESULT = new StringResultType(I18n.getString("createfield.reclassify.resultname"),
                                                                              "class");

    /** The initial number of categories to create for numeric classifications */
    private static final int DEFAULT_NUMERIC_CATEGORY_COUNT = 3;

    static {
        // Set once in the static initializer, so every panel shares the same non-reversible result
        // type.
        CATEGORY_RESULT.setReversible(false);
    }

    /** The database the new field will be added to */
    private final Database _database;
    /** Menu used for selecting the field to reclassify */
    private JComboBox _fieldMenu;
    /** Container for the data map editor */
    private JComponent _dataMapEditorContainer;
    /** Editor component to use for defining the map */
    private DataMapEditorPanel _dataMapEditor;

    /**
     * Constructs a new panel for reclassifying just one field in a database.
     *
     * @param database the database to add a new field to
     */
    public ReclassifyOperationPanel(Database database) {
        super(BoxLayout.Y_AXIS);

        _database = database;

        Box fieldPanel = new Box(BoxLayout.LINE_AXIS);
        JLabel fieldLabel = new JLabel(I18n.getString("createfield.reclassify.label.field"));
        _fieldMenu = new MyJComboBox(new DatabaseFieldComboBoxModel(_database));
        // Choosing another field rebuilds the map editor in actionPerformed.
        _fieldMenu.addActionListener(this);
        fieldLabel.setLabelFor(_fieldMenu);
        fieldPanel.add(fieldLabel);
        fieldPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        fieldPanel.add(_fieldMenu);
        fieldPanel.add(Box.createHorizontalGlue());

        // The container stays in the layout even when empty, so an editor can be swapped in later
        // without rebuilding the panel.
        _dataMapEditorContainer = new Box(BoxLayout.LINE_AXIS);
        _dataMapEditorContainer.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        // The editor is null when no field is found. The container is then left empty, and
        // isSelectionValid reports false.
        _dataMapEditor = createDataMapEditor();
        if (_dataMapEditor != null) {
            _dataMapEditorContainer.add(_dataMapEditor);
            _dataMapEditorContainer.add(Box.createHorizontalGlue());
        }

        add(fieldPanel);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(_dataMapEditorContainer);

        // Vertical glue keeps the controls at the top when the editor is small or absent.
        add(Box.createVerticalGlue());

        setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
    }

    /**
     * Creates a new data map editor for the selected field and returns it.
     * The created map and editor are the result of the
     * <code>CATEGORY_RESULT</code> mapping and are initialized with the
     * current field statistics.
     *
     * @return an editor for the selected field, or null if no field is selected
     */
    private DataMapEditorPanel createDataMapEditor() {
        DataMapEditorPanel dataMapEditor = null;
        FieldInformation fieldInformation = (FieldInformation)_fieldMenu.getSelectedItem();
        // A negative index means the selected item is not a field of this database, and null is
        // returned.
        int fieldIndex = _database.getFieldIndex(fieldInformation);
        if (fieldIndex >= 0) {
            // The map kind follows the field's type. Only numeric maps get a class count and a NaN
            // setting.
            DataMap dataMap = MapFactory.getMap(CATEGORY_RESULT, fieldInformation);
            dataMap.setFieldInformation(fieldInformation, StatsFactory.getFieldStatistics(_database, fieldIndex));
            // Numeric maps start with three classes and no NaN class. getWorker revises the NaN
            // setting from the field.
            if (dataMap instanceof NumericDataMap) {
                ((NumericDataMap)dataMap).setClassCount(DEFAULT_NUMERIC_CATEGORY_COUNT);
                ((NumericDataMap)dataMap).setUseNaN(false);
            }
            // getWorker later reads this map back through the editor's model, including any edits
            // the user made.
            dataMapEditor = (DataMapEditorPanel)dataMap.getEditor();
        }
        return dataMapEditor;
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
     * @return true if a data map editor exists for the selected field
     */
    public boolean isSelectionValid() {
        // An editor exists only while the selected field was found in the database.
        return (_dataMapEditor != null);
    }

    /**
     * Returns a string briefly describing what action will be performed
     * by this operation.
     *
     * @return a <code>String</code> describing this operation
     */
    public String getActionDescription() {
        return I18n.getString("createfield.reclassify.actiondescription",
                              _database, _fieldMenu.getSelectedItem(),
                              new Integer(_dataMapEditor.getModel().getClassCount()));
    }

    /**
     * Gets a description of the result of this operation.
     *
     * @return a detailed <code>String</code> result description
     */
    public String getResultDescription() {
        return I18n.getString("createfield.reclassify.resultdescription",
                              _database, _fieldMenu.getSelectedItem(),
                              new Integer(_dataMapEditor.getModel().getClassCount()));
    }

    /**
     * Gets a shorter, more readable version of the detailed result description.
     *
     * @return the basic <code>String</code> result description
     */
    public String getShortResultDescription() {
        return I18n.getString("createfield.reclassify.shortresultdescription",
                              _fieldMenu.getSelectedItem());
    }

    /**
     * Creates a new worker for performing the mapping operation configured in
     * this panel.
     *
     * @param resultName the name to give the result of this mapping
     * @param append not used by this panel
     * @return a <code>Worker</code> for performing the operation
     */
    public Worker getWorker(String resultName, boolean append) {
        FieldInformation fieldInformation = (FieldInformation)_fieldMenu.getSelectedItem();
        int fieldIndex = _database.getFieldIndex(fieldInformation);
        // The map as edited by the user, not as first created.
        DataMap dataMap = _dataMapEditor.getModel();
        // A NaN class is used only if the field defines a NaN value. This overrides the false set
        // when the editor was built.
        if (dataMap instanceof NumericDataMap) {
            ((NumericDataMap)dataMap).setUseNaN(fieldInformation.getNaNValue() != null);
        }
        // The operand reads the source field by index, and the worker turns its values into a
        // separate string field.
        return new ReclassifyWorker(_database, resultName,
                                    new ClassificationOperand(_database, fieldIndex, dataMap));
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
     * Handles action performed events. When the field selection changes,
     * the data map editor is rebuilt for the new field.
     *
     * @param event the information about the action
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == _fieldMenu) {
            // The old editor is discarded, since its map was built for the previous field.
            _dataMapEditorContainer.removeAll();
            _dataMapEditor = createDataMapEditor();
            if (_dataMapEditor != null) {
                // The new editor was not in the hierarchy when orientation was applied, so it is
                // given the panel's orientation here.
                _dataMapEditor.applyComponentOrientation(getComponentOrientation());
                _dataMapEditorContainer.add(_dataMapEditor);
                _dataMapEditorContainer.add(Box.createHorizontalGlue());
            }
            // Revalidates so the layout picks up the swapped editor.
            _dataMapEditorContainer.revalidate();
        }
        // Fired for every action, so validity is re-checked now that the editor may be null.
        fireChange();
    }
}
