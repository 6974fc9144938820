/*
 * Builds a Swing panel that merges several shape layers of the same shape type into one new layer
 * with a user-defined set of output fields. Layers chosen in a file dialog go into a list model
 * and are reported to the fields table model. That model keeps one row per output field and, for
 * each layer column, an input value that either reads a source field by index or supplies a
 * constant. When getLayerInputMethod is called, the current layers and fields go to an input
 * method that reads the layers one after another, maps each record onto the output fields and
 * coerces each value to its field's type. Both models are emptied at that point, so the returned
 * input method is left to close the layers.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class MergeShapeLayersImporter extends AbstractLayerImporter
                                      implements ActionListener, ListSelectionListener {
    /**
     * Supplies one output field's raw value for a record of one source layer; the merged input
     * method then coerces it to the field's type.
     */
    private static interface InputValue {
        public Object getValue(ShapeRecord shape);
    }

    /**
     * Yields the same text for every record; both text typed in the table editor and the blank
     * default are of this kind. Equality by text lets a freshly built editor list select the
     * matching entry.
     */
    private static class ConstantInputValue implements InputValue {
        private final String _value;
        public ConstantInputValue(String value) {
            _value = value;
        }
        public String toString() {
            return _value.toString();
        }
        public Object getValue(ShapeRecord shape) {
            return _value;
        }
        public boolean equals(Object obj) {
            return (obj != null) && (obj instanceof ConstantInputValue) &&
                   (((ConstantInputValue)obj)._value.equals(_value));
        }
    }

    /**
     * Reads the source field at a fixed column of the record's data list; the display name is
     * taken from the layer once, at construction.
     */
    private static class FieldInputValue implements InputValue {
        private final String _name;
        private final int _fieldIndex;
        public FieldInputValue(MergeLayer layer, int fieldIndex) {
            _name = layer.getFieldInformation(fieldIndex).toString();
            _fieldIndex = fieldIndex;
        }
        public String toString() {
            return I18n.getString("layer.importer.mergeshapes.label.input.field", _name);
        }
        public Object getValue(ShapeRecord shape) {
            return shape.data.get(_fieldIndex);
        }
        /**
         * Equal by name and index, so the new instances the cell editor builds for each edit still
         * match the value stored in the model.
         */
        public boolean equals(Object obj) {
            return (obj != null) && (obj instanceof FieldInputValue) &&
                   (((FieldInputValue)obj)._name.equals(_name)) &&
                   (((FieldInputValue)obj)._fieldIndex == _fieldIndex);
        }
    }

    /**
     * Wraps one opened shape layer input and caches its field information up front, so the table
     * can ask for field names and counts without touching the input again. Each MergeField uses
     * the wrapper as a hash key, and its hash code follows the wrapped input.
     */
    private class MergeLayer {
        private ShapeLayerInputMethod _in;
        private FieldInformation[] _fields;
        /**
         * Reads every field description at construction; an IOException propagates, and the
         * add-layer handler then closes the input itself.
         */
        public MergeLayer(ShapeLayerInputMethod in) throws IOException {
            _in = in;
            int fcount = _in.getFieldCount();
            _fields = new FieldInformation[fcount];
            for (int i = 0; i < fcount; ++i)
                _fields[i] = _in.getFieldInformation(i);
        }
        public String getName() {
            return _in.getLayerName();
        }
        public ShapeType getShapeType() {
            return _in.getShapeType();
        }
        public int hashCode() {
            return _in.hashCode();
        }
        public String toString() {
            return _in.getLayerName();
        }
        public int getFieldCount() {
            return _fields.length;
        }
        public FieldInformation getFieldInformation(int column) {
            return _fields[column];
        }
        public boolean hasMoreRecords() throws IOException {
            return _in.hasMoreRecords();
        }
        public ShapeRecord nextRecord() throws IOException {
            return _in.nextRecord();
        }
        public void close() {
            _in.close();
        }
    }

    /**
     * One row of the output schema: a name, a type and, per layer, the input value that fills it.
     * A layer with no entry in the map reads as BLANK_VALUE, an empty string constant.
     */
    private class MergeField {
        private Map _layerInputValues = new HashMap();
        private String _name;
        private FieldType _type;
        /**
         * Starts from a layer's field at the given index, copying its name and type and mapping
         * that layer to read the field.
         */
        public MergeField(MergeLayer layer, int fieldIndex) {
            add(layer, fieldIndex);
            FieldInformation fieldInfo = layer.getFieldInformation(fieldIndex);
            _name = fieldInfo.getName();
            _type = fieldInfo.getType();
        }
        /**
         * A field added by hand starts as a string with a localized default name and no layer
         * mappings, so every layer supplies a blank until the user picks a value.
         */
        public MergeField() {
            _name = I18n.getString("layer.importer.mergeshapes.label.input.mergefield.default");
            _type = FieldType.STRING;
        }
        public String getName() {
            return _name;
        }
        public void setName(String name) {
            _name = name;
        }
        public FieldType getType() {
            return _type;
        }
        public void setType(FieldType type) {
            _type = type;
        }
        public void add(MergeLayer layer, int fieldIndex) {
            // Replaces any earlier mapping for the same layer.
            _layerInputValues.put(layer, new FieldInputValue(layer, fieldIndex));
        }
        public void remove(MergeLayer layer) {
            _layerInputValues.remove(layer);
        }
        public InputValue getInputValue(MergeLayer layer) {
            InputValue value = (InputValue)_layerInputValues.get(layer);
            if (value != null)
                return value;
            return BLANK_VALUE;
        }
        public void setInputValue(MergeLayer layer, InputValue value) {
            _layerInputValues.put(layer, value);
        }
    }

    /**
     * Concatenates the chosen layers into one record stream: all records of the first layer, then
     * all of the second, and so on. _currentLayerIndex only moves forward, and every layer before
     * it has already been closed.
     */
    private class MergedLayerInputMethod extends AbstractDatabaseLayerInputMethod
                                         implements ShapeLayerInputMethod {
        private MergeLayer[] _layers;
        private MergeField[] _fields;
        private int _currentLayerIndex;

        public MergedLayerInputMethod(String tablename, MergeLayer[] layers,
                                      MergeField[] fields) {
            super(tablename);
            _layers = layers;
            _fields = fields;
            _currentLayerIndex = 0;
        }
        public int getFieldCount() {
            return _fields.length;
        }
        public FieldInformation getFieldInformationInternal(int column) {
            return new FieldInformationImpl(_fields[column].getName(),
                                            _fields[column].getType());
        }
        /**
         * Layer 0 can speak for all of them, because the add-layer handler admits only layers
         * whose shape type equals the first one's.
         */
        public ShapeType getShapeType() {
            return _layers[0].getShapeType();
        }
        /**
         * Returns -1 rather than a count, since no total is computed across the layers.
         */
        public int getRecordCount() {
            return -1;
        }
        /**
         * Closes and skips any layer that is used up, including empty layers, so the index rests
         * on a layer that still has records, or past the end.
         */
        public boolean hasMoreRecords() throws IOException {
            while ((_currentLayerIndex < _layers.length) &&
                   (!_layers[_currentLayerIndex].hasMoreRecords())) {
                    _layers[_currentLayerIndex].close();
                    ++_currentLayerIndex;
            }
            return _currentLayerIndex < _layers.length;
        }
        /**
         * Must follow a true hasMoreRecords, or the index may already be past the end. Each output
         * field asks its input value for this layer. If a field maps layer A to source column 2
         * and layer B to a constant, it takes column 2 for A's records and the constant for B's.
         * The result keeps the shape's geometry and replaces its data list.
         */
        public ShapeRecord nextRecord() throws IOException {
            ShapeRecord shape = _layers[_currentLayerIndex].nextRecord();
            List fieldData = new MyArrayList(_fields.length);
            for (int i = 0; i < _fields.length; ++i) {
                Object value = _fields[i].getInputValue(_layers[_currentLayerIndex]).getValue(shape);
                // Converts raw source values, constant strings included, to the declared type of
                // the output field.
                fieldData.add(_fields[i].getType().coerce(value));
            }
            ShapeRecord result = new ShapeRecord(shape.feature, fieldData);
            // Advancing straight after the read closes a layer as soon as its last record is
            // taken, instead of waiting for the next hasMoreRecords call.
            while ((_currentLayerIndex < _layers.length) &&
                   (!_layers[_currentLayerIndex].hasMoreRecords())) {
                    _layers[_currentLayerIndex].close();
                    ++_currentLayerIndex;
            }
            return result;
        }
        public void addRecordInputListener(RecordInputListener listener) {}
        public void removeRecordInputListener(RecordInputListener listener) {}
        /**
         * Only layers from the current index on are still open; earlier ones were closed while
         * advancing.
         */
        public void close() {
            for (int i = _currentLayerIndex; i < _layers.length; ++i)
                _layers[i].close();
        }
    }

    /**
     * Table of output fields: column 0 is the name, column 1 the type, and each further column
     * belongs to the layer at index column minus 2 in the outer _layers model. Because the column
     * count follows that model, the table structure changes whenever a layer is added or removed.
     */
    private class MergeFieldsTableModel extends AbstractTableModel {
        private List _fields = new MyArrayList();

        public MergeFieldsTableModel() {
            super();
        }
        /**
         * Matches fields by position. The first layer creates one row per field; later layers map
         * their field i to row i, and any extra fields become new rows. For example, a first layer
         * with 3 fields gives 3 rows. A second layer with 5 fields fills rows 0 to 2 and adds rows
         * 3 and 4. A third layer with 2 fields leaves row 2 blank for it.
         */
        public void layerAdded(MergeLayer layer) {
            if (_fields.size() == 0) {
                for (int i = 0; i < layer.getFieldCount(); ++i) {
                    _fields.add(new MergeField(layer, i));
                }
            }
            else {
                int i = 0;
                while ((i < _fields.size()) && (i < layer.getFieldCount())) {
                    MergeField field = (MergeField)_fields.get(i);
                    field.add(layer, i);
                    ++i;
                }
                while (i < layer.getFieldCount()) {
                    _fields.add(new MergeField(layer, i));
                    ++i;
                }
            }
            // A structure change is fired because a new layer column appears, not just new rows.
            fireTableStructureChanged();
        }
        /**
         * Expects the layer to be gone from _layers already. When no layer remains, every row is
         * dropped, including rows added by hand; otherwise only that layer's mappings are removed.
         */
        public void layerDeleted(MergeLayer layer) {
            if (_layers.size() == 0) {
                _fields.clear();
            }
            else {
                for (int i = 0; i < _fields.size(); ++i)
                    getField(i).remove(layer);
            }
            fireTableStructureChanged();
        }
        public void add(MergeField field) {
            int i = _fields.size();
            _fields.add(field);
            fireTableRowsInserted(i, i);
        }
        public void remove(int row) {
            _fields.remove(row);
            fireTableRowsDeleted(row, row);
        }
        public void clear() {
            // s is the last index before clearing, so the deleted range covers every former row.
            int s = _fields.size() - 1;
            _fields.clear();
            fireTableRowsDeleted(0, s);
        }
        public MergeField[] getFields() {
            return (MergeField[])_fields.toArray(new MergeField[_fields.size()]);
        }
        public MergeField getField(int rowIndex) {
            return (MergeField)_fields.get(rowIndex);
        }
        public int getRowCount() {
            return _fields.size();
        }
        public int getColumnCount() {
            // Two fixed columns plus one per layer: with 2 layers there are 4 columns, and column
            // 3 reads layer 1.
            return _layers.size() + 2;
        }
        /**
         * Class objects are looked up by name once and cached in the static fields. Layer columns
         * report Object, the class the custom editor is registered under. JTable also searches
         * superclasses when finding an editor, so the String column reaches that editor too.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return (stringClass == null)
                     ? (stringClass = loadClass("java.lang.String"))
                     : stringClass;
            }
            else if (columnIndex == 1) {
                return (fieldTypeClass == null)
                     ? (fieldTypeClass = loadClass("edu.sydario.myworld.database.FieldType"))
                     : fieldTypeClass;
            }
            return (objectClass == null)
                 ? (objectClass = loadClass("java.lang.Object"))
                 : objectClass;    // java.lang.Object
        }
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0)
                return I18n.getString("layer.importer.mergeshapes.column.name");
            else if (columnIndex == 1)
                return I18n.getString("layer.importer.mergeshapes.column.type");
            else
                return I18n.getString("layer.importer.mergeshapes.column.source",
                                      ((MergeLayer)_layers.get(columnIndex-2)).getName());
        }
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0)
                return getField(rowIndex).getName();
            else if (columnIndex == 1)
                return getField(rowIndex).getType();
            // Never null: a layer without a mapping in this row shows BLANK_VALUE.
            return getField(rowIndex).getInputValue((MergeLayer)_layers.get(columnIndex-2));
        }
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
        /**
         * For layer columns, a String comes from text typed into the editable combo box and is
         * wrapped as a constant. A chosen list entry arrives as an InputValue and is stored as it
         * is. Any other value leaves the mapping unchanged.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0)
                getField(rowIndex).setName((String)aValue);
            else if (columnIndex == 1)
                getField(rowIndex).setType((FieldType)aValue);
            else {
                MergeLayer layer = (MergeLayer)_layers.get(columnIndex-2);
                if (aValue instanceof String) {
                    getField(rowIndex).setInputValue(layer, new ConstantInputValue((String)aValue));
                }
                else if (aValue instanceof InputValue) {
                    getField(rowIndex).setInputValue(layer, (InputValue)aValue);
                }
            }
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    /**
     * Builds a new editor component for every edit: a text field for the name, a combo box of all
     * field types for the type, and an editable combo box of the layer's fields for a layer
     * column. The chosen value is read when editing stops and then reaches the model's setValueAt.
     */
    private class MergeFieldCellEditor extends AbstractCellEditor
                                       implements ActionListener, TableCellEditor {
        private JComponent _editorComponent;
        private Object _value = null;

        public MergeFieldCellEditor() {
            super();
        }
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected,
                                                     int row, int column) {
            if (column == 0) {
                _editorComponent = new JTextField(value.toString());
                ((JTextField)_editorComponent).addActionListener(this);
                ((JTextField)_editorComponent).addFocusListener(new ActionFocusLostListener(this, _editorComponent));
            }
            else if (column == 1) {
                _editorComponent = new MyJComboBox(FieldType.getAllFieldTypes());
                ((JComboBox)_editorComponent).setSelectedItem(value);
                ((JComboBox)_editorComponent).addActionListener(this);
                _editorComponent.putClientProperty("JComboBox.lightweightKeyboardNavigation",
                                                   "Lightweight");
            }
            else {
                // Fresh FieldInputValue entries are built for the layer's fields; equality by name
                // and index lets setSelectedItem find the stored value among them.
                MergeLayer layer = (MergeLayer)_layers.get(column-2);
                List layerFields = new MyArrayList();
                for (int i = 0; i < layer.getFieldCount(); ++i)
                    layerFields.add(new FieldInputValue(layer, i));
                // A current constant is not among the layer's fields, so it is appended to stay
                // shown and selectable.
                if (value instanceof ConstantInputValue)
                    layerFields.add(value);
                _editorComponent = new MyJComboBox(layerFields.toArray());
                ((JComboBox)_editorComponent).setEditable(true);
                ((JComboBox)_editorComponent).setSelectedItem(value);
                ((JComboBox)_editorComponent).addActionListener(this);
                _editorComponent.putClientProperty("JComboBox.lightweightKeyboardNavigation",
                                                   "Lightweight");
            }
            _editorComponent.setFont(table.getFont());
            return _editorComponent;
        }
        /**
         * Captures the value before notifying listeners, because the table reads
         * getCellEditorValue while handling the stop; the component reference is dropped
         * afterwards.
         */
        public boolean stopCellEditing() {
            if (_editorComponent instanceof JTextField)
                _value = ((JTextField)_editorComponent).getText();
            else if (_editorComponent instanceof JComboBox)
                _value = ((JComboBox)_editorComponent).getSelectedItem();
            fireEditingStopped();
            _editorComponent = null;
            return true;
        }
        /**
         * Mouse drags over a combo box editor do not change the table selection.
         */
        public boolean shouldSelectCell(EventObject e) {
            if ((_editorComponent instanceof JComboBox) &&
                (e instanceof MouseEvent)) {
                return (((MouseEvent)e).getID() != MouseEvent.MOUSE_DRAGGED);
            }
            return true;
        }
        /**
         * While the current editor is a text field, a mouse event starts editing only on a double
         * click; any other event always starts it.
         */
        public boolean isCellEditable(EventObject e) {
            if ((_editorComponent instanceof JTextField) &&
                (e instanceof MouseEvent)) {
                return ((MouseEvent)e).getClickCount() >= 2;
            }
            return true;
        }
        public Object getCellEditorValue() {
            return _value;
        }
        public void actionPerformed(ActionEvent e) {
            // Ignores events from any component other than the current editor.
            if (e.getSource() == _editorComponent)
                stopCellEditing();
        }
    }

    /**
     * Shared empty constant shown for any layer a field has no mapping for.
     */
    private static InputValue BLANK_VALUE = new ConstantInputValue("");
    /**
     * Source layers in the order they were added; this is also the read order of the merged layer
     * and the order of the layer columns in the table.
     */
    private MyArrayListModel _layers;
    private JList _layersList;
    private MergeFieldsTableModel _fields;
    private JTable _fieldsTable;
    private JButton _addLayerButton;
    private JButton _removeLayerButton;
    private JButton _addFieldButton;
    private JButton _removeFieldButton;

    /**
     * Lays out, top to bottom, the layer list with its add and remove buttons, then the fields
     * table with its own buttons. Both remove buttons start disabled until something is selected.
     */
    public MergeShapeLayersImporter() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setSourceName(I18n.getString("layer.importer.mergeshapes.source"));
        setActionName(I18n.getString("layer.importer.mergeshapes.action"));
        _layers = new MyArrayListModel();
        _fields = new MergeFieldsTableModel();

        Box labelBox = new Box(BoxLayout.LINE_AXIS);
        labelBox.add(new JLabel(I18n.getString("layer.importer.mergeshapes.label.input")));
        labelBox.add(Box.createHorizontalGlue());

        Box inputBox = new Box(BoxLayout.LINE_AXIS);
        _layersList = new JList(_layers);
        _layersList.addListSelectionListener(this);
        _layersList.setFont(UIManager.getFont("Table.font"));
        _layersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroller = new JScrollPane(_layersList);
        scroller.setPreferredSize(new Dimension(500,80));
        inputBox.add(scroller);

        Box buttonBox = new Box(BoxLayout.LINE_AXIS);
        _addLayerButton = new JButton(I18n.getString("layer.importer.mergeshapes.button.addlayer"));
        _addLayerButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_addLayerButton);
        _removeLayerButton = new JButton(I18n.getString("layer.importer.mergeshapes.button.removelayer"));
        _removeLayerButton.addActionListener(this);
        _removeLayerButton.setEnabled(false);
        ComponentUtils.reduceFontsize(_removeLayerButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(_addLayerButton);
        buttonBox.add(Box.createRigidArea(new Dimension(4,0)));
        buttonBox.add(_removeLayerButton);

        Box labelBox2 = new Box(BoxLayout.LINE_AXIS);
        labelBox2.add(new JLabel(I18n.getString("layer.importer.mergeshapes.label.fields")));
        labelBox2.add(Box.createHorizontalGlue());

        Box inputBox2 = new Box(BoxLayout.LINE_AXIS);
        _fieldsTable = new JTable(_fields);
        // Registered under Object, the class the layer columns report, so this editor handles the
        // layer columns.
        _fieldsTable.setDefaultEditor((objectClass == null)
                                 ? (objectClass = loadClass("java.lang.Object"))
                                 : objectClass,
                                      new MergeFieldCellEditor());
        // The table selection and the layer list share valueChanged, which updates both remove
        // buttons.
        _fieldsTable.getSelectionModel().addListSelectionListener(this);
        _fieldsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _fieldsTable.setRowHeight(18);
        _fieldsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ComponentUtils.reduceFontsize(_fieldsTable);
        // Any model change cancels an edit in progress, since the row or column being edited may
        // have moved. Column widths are refit later on the event queue, after the current change
        // has been handled.
        _fields.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (_fieldsTable.getCellEditor() != null)
                    _fieldsTable.getCellEditor().cancelCellEditing();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ComponentUtils.sizeColumns(_fieldsTable, 0);
                    }
                });
            }
        });
        JScrollPane scroller2 = new JScrollPane(_fieldsTable);
        scroller2.setPreferredSize(new Dimension(500,250));
        inputBox2.add(scroller2);

        Box buttonBox2 = new Box(BoxLayout.LINE_AXIS);
        _addFieldButton = new JButton(I18n.getString("layer.importer.mergeshapes.button.addfield"));
        _addFieldButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_addFieldButton);
        _removeFieldButton = new JButton(I18n.getString("layer.importer.mergeshapes.button.removefield"));
        _removeFieldButton.addActionListener(this);
        _removeFieldButton.setEnabled(false);
        ComponentUtils.reduceFontsize(_removeFieldButton);
        buttonBox2.add(Box.createHorizontalGlue());
        buttonBox2.add(_addFieldButton);
        buttonBox2.add(Box.createRigidArea(new Dimension(4,0)));
        buttonBox2.add(_removeFieldButton);

        add(labelBox);
        add(Box.createRigidArea(new Dimension(0,4)));
        add(inputBox);
        add(Box.createRigidArea(new Dimension(0,4)));
        add(buttonBox);
        add(labelBox2);
        add(Box.createRigidArea(new Dimension(0,4)));
        add(inputBox2);
        add(Box.createRigidArea(new Dimension(0,4)));
        add(buttonBox2);
    }
    public boolean hasInputMethod() {
        // The merge is offered only once at least one layer has been added.
        return _layers.size() > 0;
    }
    public LayerInputMethod getLayerInputMethod() {
        // Asks for the new table name; cancelling returns null and leaves the layers in place. On
        // confirmation the layers and fields are copied to arrays and both models are emptied, so
        // the returned input method alone holds the open layers and closes them as it reads.
        String tablename = (String)WindowManager.getInstance().showInputDialog(I18n.getString("layer.importer.mergeshapes.dialog.name.message"),
                                                          I18n.getString("layer.importer.mergeshapes.dialog.name.title"),
                                                          JOptionPane.PLAIN_MESSAGE,
                                                          null, null,
                                                          I18n.getString("layer.importer.mergeshapes.dialog.name.default"));
        if (tablename != null) {
            MergeLayer[] layers = (MergeLayer[])_layers.toArray(new MergeLayer[_layers.size()]);
            MergeField[] fields = _fields.getFields();
            _layers.clear();
            _fields.clear();
            return new MergedLayerInputMethod(tablename, layers, fields);
        }
        return null;
    }
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _addLayerButton) {
            File file = AbstractFileManager.getInstance().getFile(I18n.getString("layer.importer.mergeshapes.dialog.addlayer.title"),
                                                                  LayerFactory.getShapeDataFilters());
            if (file != null) {
                LayerDataFile layerFile = (LayerDataFile)DataFileIndex.getDataFile(file);
                if (layerFile != null) {
                    ShapeLayerInputMethod shapeIn = null;
                    try {
                        shapeIn = (ShapeLayerInputMethod)layerFile.getInputMethod();
                        // The first layer fixes the shape type, and later layers must match it
                        // exactly; otherwise a warning names both types and the new input is
                        // closed.
                        if ((_layers.size() <= 0) ||   // first layer or
                            (((MergeLayer)_layers.get(0)).getShapeType() == shapeIn.getShapeType())) {
                            MergeLayer layer = new MergeLayer(shapeIn);
                            _layers.add(layer);
                            _fields.layerAdded(layer);
                        }
                        else {
                            WindowManager.getInstance().showMessageDialog(
                                I18n.getString("layer.importer.mergeshapes.dialog.typemismatch.message", shapeIn.getShapeType(), ((MergeLayer)_layers.get(0)).getShapeType()),
                                I18n.getString("layer.importer.mergeshapes.dialog.typemismatch.title"),
                                JOptionPane.WARNING_MESSAGE);
                            shapeIn.close();
                        }
                    } catch (IOException ioex) {
                        // A layer that cannot be read is not added.
                        if (shapeIn != null)
                            shapeIn.close();
                        ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.reading.layer"), file.toString(), ioex);
                    }
                }
            }
            // Listeners are notified even when the file dialog was cancelled or the layer was
            // rejected.
            _changeSupport.fireChange();
        }
        else if (e.getSource() == _removeLayerButton) {
            // Removing from the list before calling layerDeleted matters, because that method
            // checks the list size to decide whether to clear every field. valueChanged enables
            // this button only while a layer is selected.
            MergeLayer layer = (MergeLayer)_layers.remove(_layersList.getSelectedIndex());
            _fields.layerDeleted(layer);
            layer.close();
            _changeSupport.fireChange();
        }
        else if (e.getSource() == _addFieldButton) {
            // Adds a blank string field that maps no layer yet.
            _fields.add(new MergeField());
        }
        else if (e.getSource() == _removeFieldButton) {
            // Rows are removed from the highest index down so earlier removals do not shift the
            // rest; with rows 1 and 3 selected, row 3 goes first, then row 1.
            int[] selectedRows = _fieldsTable.getSelectedRows();
            Arrays.sort(selectedRows);
            for (int i = selectedRows.length - 1; i >= 0; --i)
                _fields.remove(selectedRows[i]);
        }
    }
    /**
     * Shared by the layer list and the table's selection model.
     */
    public void valueChanged(ListSelectionEvent e) {
        _removeLayerButton.setEnabled(_layersList.getSelectedIndex() >= 0);
        _removeFieldButton.setEnabled(_fieldsTable.getSelectedRow() >= 0);
    }

    static private Class stringClass;
    static private Class fieldTypeClass;
    static private Class objectClass;
    /**
     * Resolves a class by name for the cached Class fields, turning a missing class into an
     * unchecked NoClassDefFoundError that keeps the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
