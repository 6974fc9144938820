/*
 * Builds a Swing panel that merges fields from several grid layer files into one new grid layer.
 * Each file the user adds opens as a MergeLayer. Its fields become rows in an editable table,
 * where the user can rename them or drop them. One selection listener, shared by the list and the
 * table, enables the two remove buttons. getLayerInputMethod asks for a name and wraps the
 * remaining rows in a MergedLayerInputMethod, which reads each field from its source layer on
 * demand and can resample it to the first layer's grid. An opened input method is closed when its
 * layer is rejected or removed, or when it is handed to the merged input method.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;
import edu.sydario.myworld.layer.grid.GridUtils;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class MergeGridLayersImporter extends AbstractLayerImporter implements ActionListener, ListSelectionListener {
    /**
     * Holds MergeLayer objects in the order they were added. Index 0 is the reference layer: every
     * later file must match its projection, and the merged layer takes its projection and
     * dimensions.
     */
    private MyArrayListModel _layers;
    private JList _layersList;
    /**
     * Holds the table rows, which are the fields of all listed layers. Rows the user removed are
     * gone, and fields named like the grid lat, lon and area fields were never added.
     */
    private MergeFieldsTableModel _fields;
    private JTable _fieldsTable;
    private JButton _addLayerButton, _removeLayerButton;
    /**
     * When checked, the merged layer resamples each field whose grid differs from the first
     * layer's grid. It is read only inside getLayerInputMethod.
     */
    private JCheckBox _resampleButton;
    private JButton _removeFieldButton;
    
    public MergeGridLayersImporter() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setSourceName(I18n.getString("layer.importer.mergegrids.source"));
        setActionName(I18n.getString("layer.importer.mergegrids.action"));
        
        _layers = new MyArrayListModel();
        _fields = new MergeFieldsTableModel();
        
        Box headerBox = new Box(BoxLayout.LINE_AXIS);
        JLabel inputLabel = new JLabel(I18n.getString("layer.importer.mergegrids.label.input"));
        JLabel dimensionsLabel = new JLabel(I18n.getString("layer.importer.mergegrids.label.dimensions"));
        ComponentUtils.reduceFontsize(dimensionsLabel);
        headerBox.add(inputLabel);
        headerBox.add(Box.createHorizontalGlue());
        headerBox.add(dimensionsLabel);
        
        Box layersBox = new Box(BoxLayout.LINE_AXIS); {
            _layersList = new JList(_layers);
            _layersList.addListSelectionListener(this);
            _layersList.setFont(UIManager.getFont("Table.font"));
            _layersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            JScrollPane layersScrollPane = new JScrollPane(_layersList);
            layersScrollPane.setPreferredSize(new Dimension(500, 80));
            layersBox.add(layersScrollPane);
        }
        
        Box layerButtonsBox = new Box(BoxLayout.LINE_AXIS); {
            _addLayerButton = new JButton(I18n.getString("layer.importer.mergegrids.button.addlayer"));
            _addLayerButton.addActionListener(this);
            ComponentUtils.reduceFontsize(_addLayerButton);
            
            _removeLayerButton = new JButton(I18n.getString("layer.importer.mergegrids.button.removelayer"));
            _removeLayerButton.addActionListener(this);
            // Stays disabled until valueChanged sees a selected layer, so the remove action always
            // has a valid index.
            _removeLayerButton.setEnabled(false);
            ComponentUtils.reduceFontsize(_removeLayerButton);
            
            layerButtonsBox.add(Box.createHorizontalGlue());
            layerButtonsBox.add(_addLayerButton);
            layerButtonsBox.add(Box.createRigidArea(new Dimension(4, 0)));
            layerButtonsBox.add(_removeLayerButton);
        }
        
        Box fieldsHeaderBox = new Box(BoxLayout.LINE_AXIS);
        fieldsHeaderBox.add(new JLabel(I18n.getString("layer.importer.mergegrids.label.fields")));
        fieldsHeaderBox.add(Box.createHorizontalGlue());
        
        Box fieldsBox = new Box(BoxLayout.LINE_AXIS); {
            _fieldsTable = new JTable(_fields);
            _fieldsTable.setDefaultEditor(Object.class, new MergeFieldCellEditor());
            // The table's selection model shares this listener with the layer list, so
            // valueChanged refreshes both remove buttons after a selection change in either one.
            _fieldsTable.getSelectionModel().addListSelectionListener(this);
            _fieldsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            _fieldsTable.setRowHeight(18);
            ComponentUtils.reduceFontsize(_fieldsTable);
            
            // Any model change cancels an open edit. Otherwise an editor left open over a row that
            // was removed or reloaded could write its text into whatever row now has that index.
            _fields.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    if (_fieldsTable.getCellEditor() != null) {
                        _fieldsTable.getCellEditor().cancelCellEditing();
                    }
                }
            });
            
            JScrollPane fieldsScrollPane = new JScrollPane(_fieldsTable);
            fieldsScrollPane.setPreferredSize(new Dimension(500, 250));
            fieldsBox.add(fieldsScrollPane);
        }
        
        Box fieldButtonsBox = new Box(BoxLayout.LINE_AXIS); {
            _resampleButton = new JCheckBox(I18n.getString("layer.importer.mergegrids.checkbox.resample"));
            
            _removeFieldButton = new JButton(I18n.getString("layer.importer.mergegrids.button.removefield"));
            _removeFieldButton.addActionListener(this);
            _removeFieldButton.setEnabled(false);
            ComponentUtils.reduceFontsize(_removeFieldButton);
            
            fieldButtonsBox.add(_resampleButton);
            fieldButtonsBox.add(Box.createHorizontalGlue());
            fieldButtonsBox.add(Box.createRigidArea(new Dimension(4, 0)));
            fieldButtonsBox.add(_removeFieldButton);
        }
        
        add(headerBox);
        add(Box.createRigidArea(new Dimension(0, 4)));
        add(layersBox);
        add(Box.createRigidArea(new Dimension(0, 4)));
        add(layerButtonsBox);
        
        add(fieldsHeaderBox);
        add(Box.createRigidArea(new Dimension(0, 4)));
        add(fieldsBox);
        add(Box.createRigidArea(new Dimension(0, 4)));
        add(fieldButtonsBox);
    }
    
    /**
     * Becomes true as soon as one layer is listed, however many field rows remain in the table.
     */
    public boolean hasInputMethod() {
        return _layers.size() > 0;
    }
    
    /**
     * If the user cancels the name dialog, the method returns null and leaves the layers and field
     * rows in place.
     */
    public LayerInputMethod getLayerInputMethod() {
        String name = (String)WindowManager.getInstance().showInputDialog(I18n.getString("layer.importer.mergegrids.dialog.name.message"), I18n.getString("layer.importer.mergegrids.dialog.name.title"), JOptionPane.PLAIN_MESSAGE, null, null, I18n.getString("layer.importer.mergegrids.dialog.name.default"));
        if (name != null) {
            MergeLayer layer = (MergeLayer)_layers.get(0);
            // The fields are copied into a new array before the model is cleared, so the returned
            // input method still holds them. Clearing hands the layers that supply fields over to
            // that input method, which closes them. Layers that supply no field are closed here.
            MergeField[] fields = _fields.getFields();
            // The merged grid takes the projection and dimensions of the first layer added. With
            // the resample box unchecked, each field keeps its own dimensions.
            LayerInputMethod merged = new MergedLayerInputMethod(name, layer.getProjection(), layer.getDimensions(), fields, _resampleButton.isSelected());
            
            // A layer counts as used if any remaining row came from that exact object. For
            // example, with layers A and B and only B's rows left, A is closed here and B is
            // closed later by the merged input method.
            for (int ii = 0; ii < _layers.size(); ++ii) {
                MergeLayer candidate = (MergeLayer)_layers.get(ii);
                boolean used = false;
                for (int jj = 0; jj < fields.length && !used; ++jj) {
                    used = fields[jj].getLayer() == candidate;
                }
                if (!used) {
                    candidate.close();
                }
            }
            
            _layers.clear();
            _fields.clear();
            
            return merged;
        } else {
            return null;
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _addLayerButton) {
            // If no file is chosen or no data file is found, the list stays unchanged, but a
            // change is still fired below.
            File file = AbstractFileManager.getInstance().getFile(I18n.getString("layer.importer.mergegrids.dialog.addlayer.title"), LayerFactory.getGridDataFilters());
            if (file != null) {
                LayerDataFile dataFile = (LayerDataFile)DataFileIndex.getDataFile(file);
                if (dataFile != null) {
                    GridLayerInputMethod in = null;
                    try {
                        in = (GridLayerInputMethod)dataFile.getInputMethod();
                        
                        // Check projections match
                        if (_layers.size() > 0 && !((MergeLayer)_layers.get(0)).getProjection().equalsIgnoreName(in.getProjection())) {
                            WindowManager.getInstance().showMessageDialog(I18n.getString("layer.importer.mergegrids.dialog.projectionmismatch.message"), I18n.getString("layer.importer.mergegrids.dialog.projectionmismatch.title"), JOptionPane.WARNING_MESSAGE);
                            // A rejected file never enters the list, so its input method is closed
                            // here.
                            in.close();
                        } else {
                            MergeLayer layer = new MergeLayer(in);
                            _layers.add(layer);
                            _fields.layerAdded(layer);
                        }
                    } catch (IOException ex) {
                        if (in != null) {
                            in.close();
                        }
                        ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.reading.layer"), file.toString(), ex);
                    }
                }
            }
            // Fired on every path through the add branch, including cancel and error, so listeners
            // can recheck hasInputMethod.
            _changeSupport.fireChange();
        } else if (e.getSource() == _removeLayerButton) {
            // The layer's rows leave the table before the layer is closed, so no row still points
            // at a closed source.
            MergeLayer layer = (MergeLayer)_layers.remove(_layersList.getSelectedIndex());
            _fields.layerDeleted(layer);
            layer.close();
            _changeSupport.fireChange();
        } else if (e.getSource() == _removeFieldButton) {
            // Rows are removed from the highest index down, so each removal leaves the lower
            // indices still to be removed unchanged. For example, selection {2, 3} removes row 3,
            // then row 2. The sort makes this hold whatever order getSelectedRows returns.
            int indices[] = _fieldsTable.getSelectedRows();
            Arrays.sort(indices);
            for (int ii = indices.length - 1; ii >= 0; --ii) {
                _fields.remove(indices[ii]);
            }
        }
    }
    
    /**
     * Shared by the layer list and the field table. Each call recomputes both buttons from the
     * current selections, whichever one changed.
     */
    public void valueChanged(ListSelectionEvent e) {
        _removeLayerButton.setEnabled(_layersList.getSelectedIndex() >= 0);
        _removeFieldButton.setEnabled(_fieldsTable.getSelectedRow() >= 0);
    }
    
    /**
     * Wraps one opened grid input method. The constructor reads each field's information once and
     * builds one MergeField per source field at the same index; it throws IOException if that read
     * fails.
     */
    private class MergeLayer {
        private GridLayerInputMethod _in;
        private MergeField[] _sources;
        
        public MergeLayer(GridLayerInputMethod in) throws IOException {
            _in = in;
            int fields = in.getFieldCount();
            _sources = new MergeField[fields];
            for (int ii = 0; ii < fields; ++ii) {
                _sources[ii] = new MergeField(this, ii, in.getFieldInformation(ii));
            }
        }
        
        public String getName() {
            return _in.getLayerName();
        }
        
        public int hashCode() {
            return _in.hashCode();
        }
        
        public String toString() {
            return _in.getLayerName();
        }
        
        // --- delegates to _in (or _sources) ---
        
        public int getFieldCount() {
            return _sources.length;
        }
        
        public MergeField getField(int field) {
            return _sources[field];
        }
        
        public Projection getProjection() {
            return _in.getProjection();
        }
        
        public GridDimensions getDimensions() {
            return _in.getDimensions();
        }
        
        public GridDimensions getFieldDimensions(int field) {
            return _in.getFieldDimensions(field);
        }
        
        public Object[][] getFieldData(int field) throws IOException {
            return _in.getFieldData(field);
        }
        
        public void close() {
            _in.close();
        }
    }
    
    /**
     * One table row: a source layer plus a field index, with a user-editable name that starts as
     * the source field's own name.
     */
    private class MergeField {
        private MergeLayer _source;
        private int _fieldIndex;
        private FieldInformation _fieldInfo;
        private String _name;
        
        public MergeField(MergeLayer source, int field, FieldInformation info) {
            _source = source;
            _fieldIndex = field;
            _fieldInfo = info;
            
            _name = _fieldInfo.getName();
        }
        
        public String getName() {
            return _name;
        }
        
        public void setName(String name) {
            _name = name;
        }
        
        /**
         * Uses the source field's original name, not _name, so the Source column still identifies
         * the field after a rename.
         */
        public String getSource() {
            return _source.getName() + ": " + _fieldInfo.getName();
        }
        
        public MergeLayer getLayer() {
            return _source;
        }
        
        /**
         * Builds a new FieldInformationImpl from the source information and sets the edited name
         * on that new object. The name is not set on the source's own FieldInformation.
         */
        public FieldInformation getFieldInformation() {
            FieldInformationImpl info = new FieldInformationImpl(_fieldInfo);
            info.setName(_name);
            return info;
        }
        
        /**
         * Dimensions and data are fetched from the source layer on each call; nothing is cached
         * here.
         */
        public GridDimensions getDimensions() {
            return _source.getFieldDimensions(_fieldIndex);
        }
        
        public Object[][] getData() throws IOException {
            return _source.getFieldData(_fieldIndex);
        }
    }
    
    private class MergeFieldsTableModel extends AbstractTableModel {
        private List _fields;
        
        public MergeFieldsTableModel() {
            _fields = new MyArrayList();
        }
        
        /**
         * Appends the layer's fields after the existing rows, in source field order, then fires a
         * full data change so the table rebuilds its rows.
         */
        public void layerAdded(MergeLayer layer) {
            for (int ii = 0; ii < layer.getFieldCount(); ++ii) {
                MergeField field = layer.getField(ii);
                // Avoid our own metadata fields
                if (!field.getName().equals(GridLayer.LAT_FIELD_NAME) && 
                        !field.getName().equals(GridLayer.LON_FIELD_NAME) &&
                        !field.getName().equals(GridLayer.AREA_FIELD_NAME)) {
                    _fields.add(field);
                }
            }
            fireTableDataChanged();
        }
        
        public void layerDeleted(MergeLayer layer) {
            // Walks backwards so a removal does not shift a row that has not yet been checked.
            // Only rows whose layer is this exact object are removed.
            for (int ii = _fields.size() - 1; ii >= 0; --ii) {
                if (getField(ii).getLayer() == layer) {
                    _fields.remove(ii);
                }
            }
            fireTableDataChanged();
        }
        
        public void remove(int index) {
            _fields.remove(index);
            fireTableRowsDeleted(index, index);
        }
        
        /**
         * The last index is taken before clearing, because the deleted range must name the rows as
         * they were.
         */
        public void clear() {
            int lastIndex = _fields.size() - 1;
            _fields.clear();
            fireTableRowsDeleted(0, lastIndex);
        }
        
        public MergeField[] getFields() {
            return (MergeField[])_fields.toArray(new MergeField[_fields.size()]);
        }
        
        public MergeField getField(int index) {
            return (MergeField)_fields.get(index);
        }
        
        public int getRowCount() {
            return _fields.size();
        }

        public int getColumnCount() {
            return 2;
        }
        
        public String getColumnName(int col) {
            if (col == 0) return I18n.getString("layer.importer.mergegrids.column.name");
            else return I18n.getString("layer.importer.mergegrids.column.source");
        }
        
        public Object getValueAt(int row, int col) {
            if (col == 0) return getField(row).getName();
            else return getField(row).getSource();
        }
        
        public boolean isCellEditable(int row, int col) {
            return col == 0;
        }
        
        /**
         * Only column 0 is written. The cell editor supplies a String taken from its text field.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == 0) {
                getField(row).setName((String)value);
            }
            
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Creates a new text field for every edit, seeded with the cell's current text.
     * stopCellEditing saves the text into _value, which the table reads through getCellEditorValue
     * and passes to setValueAt.
     */
    private class MergeFieldCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {
        private JTextField _editorComponent;
        private Object _value;
        
        public MergeFieldCellEditor() {
            _value = null;
        }
        
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            _editorComponent = new JTextField(value.toString());
            
            _editorComponent.addActionListener(this);
            // Pressing Enter in the field triggers actionPerformed below. ActionFocusLostListener
            // is also given this editor and the same field.
            _editorComponent.addFocusListener(new ActionFocusLostListener(this, _editorComponent));
            
            _editorComponent.setFont(table.getFont());
            return _editorComponent;
        }
        
        public boolean stopCellEditing() {
            _value = _editorComponent.getText();
            fireEditingStopped();
            // The field is dropped after stopping, so actionPerformed ignores any later events
            // from it.
            _editorComponent = null;
            return true;
        }
        
        public Object getCellEditorValue() {
            return _value;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _editorComponent) {
                stopCellEditing();
            }
        }
    }

    /**
     * Grid input method over the chosen rows. Field i of the merged layer is _fields[i], and its
     * data is read from the source layer only when asked for.
     */
    private class MergedLayerInputMethod extends AbstractDatabaseLayerInputMethod implements GridLayerInputMethod {
        private Projection _projection;
        private GridDimensions _dimensions;
        private MergeField[] _fields;
        private boolean _resample;
        
        public MergedLayerInputMethod(String reportedName, Projection projection, GridDimensions dimensions, MergeField[] fields, boolean resample) {
            super(reportedName);
            
            _projection = projection;
            _dimensions = dimensions;
            _fields = fields;
            _resample = resample;
        }
        
        public int getFieldCount() {
            return _fields.length;
        }
        
        protected FieldInformation getFieldInformationInternal(int field) {
            return _fields[field].getFieldInformation();
        }
        
        public Projection getProjection() {
            return _projection;
        }
        
        public GridDimensions getDimensions() {
            return _dimensions;
        }
        
        /**
         * With resampling on, every field reports the merged grid, which matches what getFieldData
         * then returns.
         */
        public GridDimensions getFieldDimensions(int field) {
            if (_resample) {
                return _dimensions;
            } else {
                return _fields[field].getDimensions();
            }
        }
        
        public Object[][] getFieldData(int field) throws IOException {
            GridDimensions sourceDimensions = _fields[field].getDimensions();
            // Resampling happens only when it was requested and the grids differ. For example, a
            // 100x50 field under a 200x100 merged grid is resampled using the field's real type
            // and the projection's units, while a field already at 200x100 is returned as read.
            if (_resample && !sourceDimensions.equals(_dimensions)) {
                return GridUtils.resample(_fields[field].getData(), _fields[field].getFieldInformation().getRealType(), sourceDimensions, _dimensions, _projection.getUnits());
            } else {
                return _fields[field].getData();
            }
        }
        
        /**
         * Several fields can share one layer, so closedLayers records each layer closed, and each
         * layer is closed only once.
         */
        public void close() {
            MyArrayList closedLayers = new MyArrayList();
            
            for (int ii = 0; ii < _fields.length; ++ii) {
                MergeLayer layer = _fields[ii].getLayer();
                if (!closedLayers.contains(layer)) {
                    layer.close();
                    closedLayers.add(layer);
                }
            }
        }
    }
}
