package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.RecordInputEvent;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.AbstractFeatureDatabaseLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.shapefile.DBaseFieldDescriptor;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AreaUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Layer that keeps all shape records in memory. Polygon and polyline sources are wrapped so that
 * area and perimeter, or length, appear as leading fields recomputed from geometry. Every other
 * shape type uses the source as given.
 */
public final class ShapeLayerImpl extends AbstractFeatureDatabaseLayer
    implements EditableShapeLayer
{
    /**
     * Field name for the area field (included for polygon shapefiles).
     */
    private static final String AREA_FIELD_NAME =
        I18n.getString("layer.shape.fieldname.area");

    /**
     * Field name for the perimeter field (included for polygon shapefiles).
     */
    private static final String PERIMETER_FIELD_NAME =
        I18n.getString("layer.shape.fieldname.perimeter");

    /**
     * Field name for the length field (included for line shapefiles).
     */
    private static final String LENGTH_FIELD_NAME =
        I18n.getString("layer.shape.fieldname.length");

    /**
     * The underlying input source for this shape layer.
     */
    private ShapeLayerInputMethod _source;

    /**
     * The shape type for this layer.  It is immutable except when an input
     * source containing MultiPoints is attached to the layer.
     */
    private ShapeType _shapeType;

    /**
     * The array index is the record index used by every Database method. Each record's data list
     * has one entry per field, in _fields order.
     */
    private ShapeRecord[] _records;


    /**
     * Superclass for the wrappers used to add calculated fields like
     * area and perimeter to a layer.
     */
    private abstract class ComputedFieldsInputWrapper extends ShapeLayerInputMethodWrapper {

        public ComputedFieldsInputWrapper(ShapeLayerInputMethod wrapped)
            throws IOException
        {
            super(wrapped);
        }

        /**
         * Field indices whose values come from geometry. allowSetValue reports these as read-only.
         */
        public abstract int[] getComputedFieldIndices();

        /**
         * Overwrites the computed entries of record.data in place, using the layer's current
         * calculation method.
         */
        protected abstract void setComputedFields(ShapeRecord record);
    }


    /**
     * Treats the first two fields of a polygon shapelayer that already
     * has area and perimeter fields as computed fields.
     */
    private class PolygonFieldsInputWrapper extends ComputedFieldsInputWrapper {

        protected final AreaUnit _areaUnits = AreaUnit.SQUARE_METER;
        protected final LinearUnit _perimeterUnits = LinearUnit.METER;
        protected FieldInformationImpl _areaFieldInformation;
        protected FieldInformationImpl _perimeterFieldInformation;

        public PolygonFieldsInputWrapper(ShapeLayerInputMethod wrapped)
            throws IOException
        {
            super(wrapped);

            _areaFieldInformation = new FieldInformationImpl(
                AREA_FIELD_NAME, FieldType.NUMBER, _areaUnits,
                FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
            _perimeterFieldInformation = new FieldInformationImpl(
                PERIMETER_FIELD_NAME, FieldType.NUMBER, _perimeterUnits,
                FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
        }

        /**
         * Fields 0 and 1 are answered with the same two shared objects on every call. Each call
         * copies the file field's units and format onto them. Other indices pass through
         * unchanged.
         */
        public FieldInformation getFieldInformation(int fieldIndex) throws IOException {
            FieldInformation original = _wrappedInput.getFieldInformation(fieldIndex);
            if (fieldIndex == 0) {
                _areaFieldInformation.setUnits(original.getUnits());
                _areaFieldInformation.setFormat(original.getFormat());
                return _areaFieldInformation;
            } else if (fieldIndex == 1) {
                _perimeterFieldInformation.setUnits(original.getUnits());
                _perimeterFieldInformation.setFormat(original.getFormat());
                return _perimeterFieldInformation;
            } else {
                return original;
            }
        }

        public int[] getComputedFieldIndices() {
            return new int[] { 0, 1 };
        }

        protected void setComputedFields(ShapeRecord record) {
            // Area is converted from square meters and stored as a Float, replacing any value the
            // file held in this field.
            record.data.set(0, new Float((float)
                _areaUnits.fromSquareMeters(record.feature.getArea(
                    ShapeLayerImpl.this.getCalculationMethod()))));
            record.data.set(1, new Float((float)
                _perimeterUnits.fromMeters(record.feature.getPerimeter(
                    ShapeLayerImpl.this.getCalculationMethod()))));
        }
    }


    /**
     * Adds area and perimeter fields to a polygon shapelayer that did not
     * already have those fields; these computed fields come first in the
     * field list.
     */
    private final class ComputedPolygonFieldsInputWrapper extends PolygonFieldsInputWrapper {

        public ComputedPolygonFieldsInputWrapper(ShapeLayerInputMethod wrapped)
            throws IOException
        {
            super(wrapped);
        }

        public int getFieldCount() throws IOException {
            // Two computed fields sit in front of the file's fields, so a file with 3 fields gives
            // 5.
            return _wrappedInput.getFieldCount() + 2;
        }

        public FieldInformation getFieldInformation(int fieldIndex) throws IOException {
            if (fieldIndex == 0) {
                return _areaFieldInformation;
            } else if (fieldIndex == 1) {
                return _perimeterFieldInformation;
            } else {
                // Layer field n is file field n-2; for example, layer field 4 is file field 2.
                return _wrappedInput.getFieldInformation(fieldIndex - 2);
            }
        }

        public ShapeRecord nextRecord() throws IOException {
            ShapeRecord original = _wrappedInput.nextRecord();
            // The two placeholders make indices 0 and 1 exist, so the set calls in
            // setComputedFields succeed. File values shift to start at index 2.
            List dataFields = new MyArrayList(getFieldCount());
            dataFields.add(null);  // will be filled in by call to setComputedFields(),
            dataFields.add(null);  // below
            dataFields.addAll(2, original.data);
            ShapeRecord newRecord = new ShapeRecord(original.feature, dataFields);
            setComputedFields(newRecord);
            return newRecord;
        }
    }


    /**
     * Treats the first field of a polyline shapelayer that already
     * has a length field as a computed field.
     */
    private class PolyLineFieldsInputWrapper extends ComputedFieldsInputWrapper {

        protected final LinearUnit _lengthUnits = LinearUnit.METER;
        protected FieldInformationImpl _lengthFieldInformation;

        public PolyLineFieldsInputWrapper(ShapeLayerInputMethod wrapped)
            throws IOException
        {
            super(wrapped);

            _lengthFieldInformation = new FieldInformationImpl(
                LENGTH_FIELD_NAME, FieldType.NUMBER, _lengthUnits,
                FieldInformation.PHYSICAL_GEOGRAPHY_CATEGORY);
        }

        public FieldInformation getFieldInformation(int fieldIndex) throws IOException {
            FieldInformation original = _wrappedInput.getFieldInformation(fieldIndex);
            if (fieldIndex == 0) {
                // As in the polygon case, the shared length object takes the file field's units
                // and format on each call.
                _lengthFieldInformation.setUnits(original.getUnits());
                _lengthFieldInformation.setFormat(original.getFormat());
                return _lengthFieldInformation;
            } else {
                return original;
            }
        }

        public int[] getComputedFieldIndices() {
            return new int[] { 0 };
        }

        protected void setComputedFields(ShapeRecord record) {
            // Length is the feature's perimeter converted from meters and stored as a Double.
            record.data.set(0, new Double(_lengthUnits.fromMeters(
                record.feature.getPerimeter(ShapeLayerImpl.this.getCalculationMethod()))));
        }
    }


    /**
     * Adds a length field to a polyline shapelayer that did not already
     * have that field; the computed field comes first in the field list.
     */
    private final class ComputedPolyLineFieldsInputWrapper extends PolyLineFieldsInputWrapper {

        public ComputedPolyLineFieldsInputWrapper(ShapeLayerInputMethod wrapped)
            throws IOException
        {
            super(wrapped);
        }

        public int getFieldCount() throws IOException {
            // One computed field precedes the file's fields.
            return _wrappedInput.getFieldCount() + 1;
        }

        public FieldInformation getFieldInformation(int fieldIndex) throws IOException {
            if (fieldIndex == 0) {
                return _lengthFieldInformation;
            } else {
                // Layer field n is file field n-1.
                return _wrappedInput.getFieldInformation(fieldIndex - 1);
            }
        }

        public ShapeRecord nextRecord() throws IOException {
            ShapeRecord original = _wrappedInput.nextRecord();
            List dataFields = new MyArrayList(getFieldCount());
            // The placeholder keeps index 0 valid for setComputedFields. File values start at
            // index 1.
            dataFields.add(null);  // will be filled in by call to setComputedFields(),
            dataFields.addAll(1, original.data);
            ShapeRecord newRecord = new ShapeRecord(original.feature, dataFields);
            setComputedFields(newRecord);
            return newRecord;
        }
    }



    /**
     * Creates a shapelayer on top of the given input source.
     */
    public ShapeLayerImpl(ShapeLayerInputMethod inputSource,
                          WorkerStatus workerStatus)
        throws InterruptedException, IOException
    {
        // Before we do anything, see if we read in a shapefile that has the
        // extra calculated fields (area and perimeter, length) already
        // present.  If so, those fields are reused as computed fields;
        // otherwise new computed fields are prepended.
        if (inputSource.getShapeType() == ShapeType.POLYGON) {
            // Existing fields count only when they sit at the leading positions. They may match
            // either the localized name or its makeLegalFieldName form.
            if (inputSource.getFieldCount() >= 2 
                && (inputSource.getFieldInformation(0).getName().equals(AREA_FIELD_NAME) || inputSource.getFieldInformation(0).getName().equals(DBaseFieldDescriptor.makeLegalFieldName(AREA_FIELD_NAME)))
                && (inputSource.getFieldInformation(1).getName().equals(PERIMETER_FIELD_NAME) || inputSource.getFieldInformation(1).getName().equals(DBaseFieldDescriptor.makeLegalFieldName(PERIMETER_FIELD_NAME))))
            {
                // Reuse the existing area and perimeter fields
                _source = new PolygonFieldsInputWrapper(inputSource);
            } else {
                // Prepend area and perimeter fields before any other fields
                _source = new ComputedPolygonFieldsInputWrapper(inputSource);
            }
        } else if (inputSource.getShapeType() == ShapeType.POLYLINE) {
            if (inputSource.getFieldCount() >= 1 
                && (inputSource.getFieldInformation(0).getName().equals(LENGTH_FIELD_NAME) || inputSource.getFieldInformation(0).getName().equals(DBaseFieldDescriptor.makeLegalFieldName(LENGTH_FIELD_NAME))))
            {
                // Reuse the existing length field
                _source = new PolyLineFieldsInputWrapper(inputSource);
            } else {
                // Prepend length field before any other fields
                _source = new ComputedPolyLineFieldsInputWrapper(inputSource);
            }
        } else {
            _source = inputSource;
        }
        // Read after wrapping. The wrappers delegate getShapeType, so this equals the input's
        // type.
        _shapeType = _source.getShapeType();

        // Initialized from the wrapped source so the layer's field list matches the data lists the
        // wrapper produces.
        initialize(_source);

        workerStatus.logMessage(I18n.getString("layer.message.loading", getName()));

        _source.addRecordInputListener(this);

        // A negative count means unknown. The list then starts with room for 200 and grows.
        int estimatedRecordCount = _source.getRecordCount();
        List xrecords = new MyArrayList(
            estimatedRecordCount >= 0 ? estimatedRecordCount : 200);
        try {
            workerStatus.setTotalTaskLength(_source.getRecordCount());
            while (_source.hasMoreRecords()) {
                ShapeRecord record = _source.nextRecord();
                // Computed values are filled for every record read, whether the wrapper reused
                // file fields or prepended them.
                if (_source instanceof ComputedFieldsInputWrapper) {
                    ((ComputedFieldsInputWrapper) _source).setComputedFields(record);
                }
                xrecords.add(record);
                workerStatus.incrementCompletedLength();
            }
        } catch (OutOfMemoryError ex) {
            // Free memory by dropping the second half of the records read
            // so far, then report a nonfatal error; the layer keeps the
            // remaining partial data.
            int keepSize = xrecords.size() / 2;
            // Removes from the end so earlier indices stay valid. With 1001 records read, keepSize
            // is 500; indices 1000 down to 500 are removed, leaving 500.
            for (int i = xrecords.size() - 1; i >= keepSize; i--) {
                xrecords.remove(i);
            }
            ErrorReporter.getInstance().reportFileReadException(
                I18n.getString("error.action.reading.layer"), _source.getLayerName(),
                "out of memory; only part of the layer's data was loaded successfully");
            // The finally block still runs after this return, so the layer keeps the retained
            // records and the worker is marked complete.
            return;
        } finally {
            workerStatus.setCompleted();
            // Runs on every exit, including the out-of-memory return, so the records read so far
            // always end up in _records.
            _records = (ShapeRecord[]) xrecords.toArray(new ShapeRecord[xrecords.size()]);
        }
    }


    /**
     * Returns the locations of the features whose records have a non-null
     * value in a displayed HTML field.
     */
    public List getLinkMarkerLocations() {
        // The shared empty list is replaced by a real list only on the first match. The identity
        // test below tells whether that has happened yet.
        List result = MyArrayList.EMPTY_LIST;  // lazily initialized
        for (int recNum = 0;  recNum < _records.length;  recNum++) {
            boolean isMatch = false;
            // A record matches if any displayed HTML field holds a non-null value. The first such
            // field ends the scan.
            for (int fieldNum = 0;  fieldNum < getFieldCount();  fieldNum++) {
                FieldInformation fieldInfo = getFieldInformation(fieldNum);
                if (fieldInfo.isDisplayed()
                    && fieldInfo.getType() == FieldType.HTML
                    && getValue(fieldNum, recNum) != null)
                {
                    isMatch = true;
                    break;
                }
            }
            if (isMatch) {
                if (result == MyArrayList.EMPTY_LIST) {
                    result = new MyArrayList(_records.length);
                }
                result.add(_records[recNum].feature.getLocation());
            }
        }
        return result;
    }


    /**
     * Determines the combined extents of the features in this layer and
     * stores the result with setExtents.
     */
    private void recomputeExtents() {
        // Starts empty and grows to cover each feature. With no records, the empty rectangle is
        // stored.
        LatLonRect totalExtents = new LatLonRect.Float();
        for (int i = 0;  i < _records.length;  i++) {
            totalExtents.add(_records[i].feature.getExtents());
        }
        setExtents(totalExtents);
    }


    /**
     * Changes the input source connected to this layer.
     *
     * @param newInputMethod the new input method to be connected
     */
    public void setInputMethod(DatabaseLayerInputMethod newInputMethod)
        throws IOException
    {
        // The listener moves from the old source to the new one. If the new method is not a
        // ComputedFieldsInputWrapper, the computed-field handling in allowSetValue, setFeature and
        // setCalculationMethod no longer applies. The cast throws ClassCastException for a method
        // that is not a ShapeLayerInputMethod.
        super.setInputMethod(newInputMethod);
        _source.removeRecordInputListener(this);
        _source = (ShapeLayerInputMethod) newInputMethod;
        _source.addRecordInputListener(this);
    }


    /**
     * Sets the algorithm used to compute distances, areas, and perimeters.
     * Ensures consistency by recomputing computed attribute columns like
     * area and perimeter, which may be associated with this shapelayer
     * as a database table but are actually computed on the fly (and aren't
     * actually stored in a database at all).
     */
    public void setCalculationMethod(CalculationMethod newCalculationMethod) {
        super.setCalculationMethod(newCalculationMethod);
        if (_source instanceof ComputedFieldsInputWrapper) {
            // Every record is recomputed before a single event is fired. That event covers all
            // records and only the computed field indices.
            for (int i = 0;  i < getRecordCount();  i++) {
                ((ComputedFieldsInputWrapper) _source).setComputedFields(_records[i]);
            }
            DatabaseEvent event = new DatabaseEvent(this, DatabaseEvent.UPDATE);
            event.setFieldIndices(new IntegerCollection.Array(
                ((ComputedFieldsInputWrapper) _source).getComputedFieldIndices()));
            event.setRecordIndices(new DatabaseCollection.AllRecords(this));
            _databaseSupport.fireRecordsChanged(event);
        }
    }


    /**
     * Releases the records held by this layer after disposing of the
     * superclass resources.
     */
    public void dispose() {
        super.dispose();
        // Afterwards getRecordCount reports 0, but methods that index _records must not be called.
        _records = null;
    }


    /**
     * Creates a view that is linked to this shapelayer.
     */
    public LayerView createView() {
        return new ShapeLayerView(this);
    }


    // Inherits Javadoc from Database interface.
    public int addField(FieldInformation newFieldInfo) {
        // Each record's data list gets its null first. When the field is then registered at the
        // last position, every list already has that index.
        for (int i = 0;  i < _records.length;  i++) {
            _records[i].data.add(null);
        }
        return addField(newFieldInfo, _fields.length);
    }


    /**
     * Deletes a field from the database and returns its field information
     * data record.  See the {@link Database Database} class for details.
     *
     * @param fieldIndex the index of the field
     * @return the field information that was deleted
     */
    public FieldInformation deleteField(int fieldIndex) {
        // Record data is removed before the superclass drops the field, keeping each data list's
        // positions aligned with _fields.
        for (int i = 0;  i < _records.length;  i++) {
            _records[i].data.remove(fieldIndex);
        }
        return super.deleteField(fieldIndex);
    }


    // Inherits Javadoc from Database interface.
    public int getRecordCount() {
        return (_records == null) ? 0 : _records.length;
    }


    // Inherits Javadoc from Database interface.
    public boolean allowAddRecord() {
        return true;
    }

    // Inherits Javadoc from Database interface.
    public int addRecord(List fieldValues) {
        // The array is copied on each call, so adding n records one at a time costs O(n²) copying.
        // A null fieldValues yields one null per current field.
        int newRec = _records.length;
        ShapeRecord[] newRecords = new ShapeRecord[_records.length + 1];
        System.arraycopy(_records, 0, newRecords, 0, _records.length);
        // New records start with a fresh feature from createFeature. recordAdded replaces it
        // through setFeature.
        MapFeature newFeature = _shapeType.createFeature();
        if (fieldValues != null) {
            newRecords[newRec] = new ShapeRecord(newFeature, fieldValues);
        } else {
            List blankDataRecord = new MyArrayList(_fields.length);
            for (int i = 0;  i < _fields.length;  i++) {
                blankDataRecord.add(null);
            }
            newRecords[newRec] = new ShapeRecord(newFeature, blankDataRecord);
        }
        _records = newRecords;
        // The addition event fires before any feature is set, so listeners see the fresh feature.
        _databaseSupport.fireRecordChanged(DatabaseEvent.INSERT, newRec);  // record added
        modifiedNotify();
        return newRec;
    }


    // Inherits Javadoc from Database interface.
    public boolean allowDeleteRecord() {
        return true;
    }

    // Inherits Javadoc from Database interface.
    public void deleteRecord(int recordIndex) {
        // Requires recordIndex in [0, length-1]. On an empty layer the size is -1 and the
        // allocation throws NegativeArraySizeException. For length 5 and index 2, entries 0-1 are
        // copied, then entries 3-4 move to 2-3.
        ShapeRecord[] newRecords = new ShapeRecord[_records.length - 1];
        if (recordIndex > 0) {
            System.arraycopy(_records, 0, newRecords, 0, recordIndex);
        }
        if (recordIndex < _records.length - 1) {
            System.arraycopy(_records, recordIndex + 1, newRecords,
                recordIndex, _records.length - recordIndex - 1);
        }
        _records = newRecords;
        _databaseSupport.fireRecordChanged(DatabaseEvent.DELETE,  // record deleted
            recordIndex);
        recomputeExtents();  // the layer's overall extent may have changed
        modifiedNotify();
    }

    // Inherits Javadoc from Database interface.
    public Object getValue(int fieldIndex, int recordIndex) {
        // Raw stored values pass through the field's coerce before being returned.
        return _fields[fieldIndex].coerce(_records[recordIndex].data.get(fieldIndex));
    }


    /**
     * Returns false in cases in which the value of a cell in the database
     * cannot be changed.  Currently, this is only true for auto-computed
     * attributes like area, perimeter, and length.
     */
    public boolean allowSetValue(int fieldIndex, int recordIndex) {
        // Only computed fields are read-only: 0 and 1 for polygons, 0 for polylines. Every cell is
        // writable when the source is not a computed-field wrapper.
        if (_source instanceof ComputedFieldsInputWrapper) {
            int[] readOnlyFields =
                ((ComputedFieldsInputWrapper) _source).getComputedFieldIndices();
            for (int i = 0;  i < readOnlyFields.length;  i++) {
                if (fieldIndex == readOnlyFields[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    // Inherits Javadoc from Database interface.
    public void setValue(int fieldIndex, int recordIndex, Object newValue) {
        // This method does not consult allowSetValue. Callers that must respect read-only fields
        // check it first.
        _records[recordIndex].data.set(fieldIndex, newValue);
        _databaseSupport.fireRecordChanged(DatabaseEvent.UPDATE,  // field changed
            recordIndex, fieldIndex);
        modifiedNotify();
    }


    // Inherits Javadoc from Feature Map Layer interface.
    public MapFeature getMapFeature(int recordIndex) {
        return _records[recordIndex].feature;
    }

    // Inherits Javadoc from ShapeLayer interface.
    public ShapeType getShapeType() {
        return _shapeType;
    }


    /**
     * Changes the feature belonging to the given record to be the new
     * MapFeature embedded in the parameter, and recomputes any computed
     * fields of that record.
     *
     * @param recordNum the record whose feature is to be changed;
     *   must be in the range [0, {@link #getRecordCount() getRecordCount}-1]
     * @param feature the new feature to assign to the given record
     */
    public void setFeature(int recordNum, MapFeature feature) {
        // A new ShapeRecord is built around the existing data list, so field values stay with the
        // record.
        _records[recordNum] = new ShapeRecord(feature, _records[recordNum].data);
        // If we're showing area and perimeter here as a result of computing
        // the proper values, there is no need to wait until the layer is saved;
        // we can compute those values right now and have the table and view
        // automatically updated.
        if (_source instanceof ComputedFieldsInputWrapper) {
            ((ComputedFieldsInputWrapper) _source).setComputedFields(_records[recordNum]);
            // One field-changed event is fired for each computed field of this record.
            int[] indices =
                ((ComputedFieldsInputWrapper) _source).getComputedFieldIndices();
            for (int i = 0;  i < indices.length;  i++) {
                _databaseSupport.fireRecordChanged(DatabaseEvent.UPDATE,  // field changed
                    recordNum, indices[i]);
            }
        }
        recomputeExtents();  // overall extent of the layer might have changed
        modifiedNotify();
    }


    /**
     * Checks to make sure the shapes in this layer are consistent with the
     * declared shapetype.  If the layer is declared as a single-point
     * layer, each shape must contain exactly one point.  If the number of
     * shapes with another point count is nonzero, the user is given the
     * option of converting the layer to multipoints or eliminating the
     * offending shapes.
     */
    public void validateShapes() {
        if (_shapeType == ShapeType.POINT) {
            IntegerList offendingRecordNums = new IntegerList();
            for (int recNum = 0;  recNum < _records.length;  recNum++) {
                // The cast assumes point layers hold MapPoints features.
                MapPoints feature = (MapPoints) _records[recNum].feature;
                if (feature.getPointCount() != 1) {
                    offendingRecordNums.add(recNum);
                }
            }
            if (offendingRecordNums.size() > 0) {
                Object[] options = {
                    I18n.getString("layer.shape.dialog.badpoints.button.changetype"),
                    I18n.getString("layer.shape.dialog.badpoints.button.deleterecords")
                };
                int choice = WindowManager.getInstance().showOptionDialog(
                    I18n.getString("layer.shape.dialog.badpoints.message", getName()),
                    I18n.getString("layer.shape.dialog.badpoints.title"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                    null, options, options[0]);
                // Any value other than 1 converts the layer to MULTIPOINT.
                if (choice == 1) {  // user chose to delete records
                    // Deleting from the highest index down keeps the remaining stored indices
                    // valid as the array shrinks.
                    for (int i = offendingRecordNums.size() - 1;  i >= 0;  i--) {
                        this.deleteRecord(offendingRecordNums.get(i));
                    }
                } else {
                    // user chose to change layer type from point to multipoint
                    _shapeType = ShapeType.MULTIPOINT;
                }
            }
        }
    }


    // Inherits Javadoc from RecordInputListener interface.
    public void recordAdded(RecordInputEvent e) {
        // Records reported after dispose are ignored, since _records is null by then.
        if (_isDisposed) return;

        ShapeRecord newRecord = e.getRecord();
        // addRecord stores the data and returns the new index. setFeature then installs the
        // feature, fills computed fields and updates extents.
        setFeature(addRecord(newRecord.data), newRecord.feature);
        invalidate();
    }

}
