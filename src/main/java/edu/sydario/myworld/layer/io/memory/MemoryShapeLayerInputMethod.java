/*
 * Holds a shape layer built in memory. Callers register fields with addField and features with
 * addShape, and readers then walk the stored records in order through hasMoreRecords and
 * nextRecord. The field list and record list are kept in step: every record's data list is padded
 * with nulls up to the current field count, whichever of the two calls comes first. Each added
 * shape widens the layer extents and is announced to registered record input listeners. Metadata
 * text set here is used only when the superclass returns none.
 */
package edu.sydario.myworld.layer.io.memory;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.event.RecordInputSupport;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.util.List;

/**
 * Memory shape layer input method.  The data for this method is
 * specified by the methods provided by the class.
 *
 */
public class MemoryShapeLayerInputMethod extends AbstractDatabaseLayerInputMethod 
    implements ShapeLayerInputMethod {

    private ShapeType _shapeType;
    private List _fieldInformation;
    private List _shapeRecords;
    private RecordInputSupport _inputSupport;

    /**
     * Read cursor into _shapeRecords. It only moves forward and is never reset, so a reader sees
     * each record once.
     */
    private int _currentRecordIndex;
    private LayerMetadata _metadata;

    /**
     * Memory input method about for a shape layer.  Data is added
     * using {@link #addField(FieldInformation) addField} and {@link
     * #addShape(MapFeature, List) addShape} methods.
     *
     * @param layerName layer name
     * @param shapeType shape type
     */
    public MemoryShapeLayerInputMethod(String layerName, ShapeType shapeType) {
        super(layerName);
        _shapeType = shapeType;
        _fieldInformation = new MyArrayList();
        _shapeRecords = new MyArrayList();
        _inputSupport = new RecordInputSupport(this);
        _currentRecordIndex = 0;
        _metadata = null;
    }

    public void setLayerName(String layerName) {
        super.setLayerName(layerName);
    }

    public void setExtents(LatLonRect latlonRect) {
        super.setExtents(latlonRect);
    }

    public void setMetadataText(String metadata) {
        _metadata = new LayerMetadata(metadata);
    }

    /**
     * The superclass metadata wins; the text from setMetadataText is the fallback when that is
     * null.
     */
    public LayerMetadata getMetadata() throws IOException {
        LayerMetadata metadata = super.getMetadata();
        return metadata == null ? _metadata : metadata;
    }

    /**
     * Add a field information object.
     *
     * @param field field information object
     */
    public void addField(FieldInformation field) {
        _fieldInformation.add(new FieldInformationImpl(field));
        // Pads records added before this field with null, so each data list has at least one entry
        // per field. For example, a record holding 2 values gets a third null when a third field
        // is added.
        for (int i = 0; i < _shapeRecords.size(); i++) {
            ShapeRecord shape = (ShapeRecord) _shapeRecords.get(i);
            while (shape.data.size() < _fieldInformation.size()) {
                shape.data.add(null);
            }
        }
    }

    /**
     * Add a shape with its data.
     *
     * @param feature shape to add
     * @param data data for shape
     */
    public void addShape(MapFeature feature, List data) {
        if (feature == null) {
            throw new IllegalArgumentException("feature argument is null");
        }
        ShapeType shapeType = feature.getShapeType();
        // A shape is rejected only when its isPoint result differs from the layer type's. A
        // feature of another type with the same isPoint result is accepted.
        if (shapeType.isPoint() != _shapeType.isPoint()) {
            if (shapeType != _shapeType) {
                throw new IllegalArgumentException("shape " + feature +
                                                   " is not of expected shape type '" + 
                                                   _shapeType + "'");
            }
        }
        ShapeRecord shape = new ShapeRecord(feature, data);
        // Widens the layer extents to cover the new feature.
        getExtents().add(shape.feature.getExtents());

        // Pads short data lists to the field count. A list longer than the field count is kept as
        // it is.
        while (shape.data.size() < _fieldInformation.size()) {
            shape.data.add(null);
        }
        _shapeRecords.add(shape);
        // Listeners are notified only after the record is stored, so getRecordCount already
        // includes it.
        _inputSupport.fireRecordAdded(shape);
    }

    public int getFieldCount() {
        return _fieldInformation.size();
    }

    protected FieldInformation getFieldInformationInternal(int index) {
        return (FieldInformation) _fieldInformation.get(index);
    }

    public ShapeType getShapeType() {
        return _shapeType;
    }

    public int getRecordCount() {
        return _shapeRecords.size();
    }

    public boolean hasMoreRecords() {
        // Compares against the current list size, so shapes added after the end was reached can
        // still be read.
        return _currentRecordIndex < _shapeRecords.size();
    }

    public ShapeRecord nextRecord() {
        // Has no bounds check of its own, so call it only after hasMoreRecords returns true.
        return (ShapeRecord) _shapeRecords.get(_currentRecordIndex++);
    }

    public void addRecordInputListener(RecordInputListener initListener) {
        _inputSupport.addListener(initListener);
    }

    public void removeRecordInputListener(RecordInputListener initListener) {
        _inputSupport.removeListener(initListener);
    }

}
