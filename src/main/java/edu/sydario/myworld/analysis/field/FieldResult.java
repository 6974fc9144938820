package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;

/**
 * <code>FieldResult</code> models a database field returned
 * as the result of an analytical operation.
 */
public class FieldResult {
    /** Descriptor for the field created by this operation */
    private final FieldInformation _fieldInformation;
    /** The data values to populate the field with */
    private final Object[] _values;

    /** The index the result should be assigned to if any, or -1 to create a new field */
    private int _targetFieldIndex;
    /** Flag indicating how this result should represent itself to the user */
    private FieldAppearanceType _appearanceType;
    /** The source database that is the basis for this result, or null if no inheritance */
    private Database _sourceDatabase;
    /** The source field index to copy from, or -1 if no inheritance */
    private int _sourceFieldIndex;

    /**
     * Constructs a database field result initialized with the given
     * field information and data values.
     *
     * @param fieldInformation description of the field contents
     * @param values the actual data values in the field
     */
    public FieldResult(FieldInformation fieldInformation, Object[] values) {
        // A fresh result creates a new field, uses the default appearance and inherits from no
        // source.
        _fieldInformation = fieldInformation;
        _values = values;
        _targetFieldIndex = -1;
        _appearanceType = FieldAppearanceType.DEFAULT;
        _sourceDatabase = null;
        _sourceFieldIndex = -1;
    }

    /**
     * Constructs a database field result modelled after the given database
     * field result. The data values are not copied; they are shared between
     * the two objects.
     *
     * @param fieldInformation description of the field contents
     * @param field the field to model after
     */
    public FieldResult(FieldInformation fieldInformation, FieldResult field) {
        // Only the descriptor is new. Target, appearance and source are copied once, so later
        // setter calls on either object leave the other unchanged.
        _fieldInformation = fieldInformation;
        // The values array is shared, not copied.
        _values = field._values;
        _targetFieldIndex = field._targetFieldIndex;
        _appearanceType = field._appearanceType;
        _sourceDatabase = field._sourceDatabase;
        _sourceFieldIndex = field._sourceFieldIndex;
    }

    /**
     * Returns the description of the data field.
     *
     * @return the field's information descriptor
     */
    public FieldInformation getFieldInformation() {
        return _fieldInformation;
    }

    /**
     * Returns the value of the specified record in this field.
     *
     * @param record the index of the record to retrieve
     * @return the field value
     */
    public Object getValue(int record) {
        // A null value marks a record that was not computed, such as a record outside
        // FieldMathWorker's set or an unmatched join record.
        return _values[record];
    }

    /**
     * Returns the target index of this field result. If the result
     * should be written to a new database field, this method returns -1.
     *
     * @return the index in the database where this result should be written
     */
    public int getTargetFieldIndex() {
        return _targetFieldIndex;
    }

    /**
     * Sets the target index for this field result. Call this method
     * with -1 to indicate the result should go in a new field.
     *
     * @param fieldIndex the index to write the result to, or -1 for a new field
     */
    public void setTargetFieldIndex(int fieldIndex) {
        // -1 means a new field. FieldMathWorker passes -1 when no target is chosen, and tests for
        // a new field with < 0.
        _targetFieldIndex = fieldIndex;
    }

    /**
     * Returns the appearance type that this result requests the layer
     * should use when representing it.
     *
     * @return the appearance type to use for the new layer
     */
    public FieldAppearanceType getAppearanceType() {
        return _appearanceType;
    }

    /**
     * Sets the appearance type that this field result requests.
     *
     * @param appearanceType the appearance type to use
     */
    public void setAppearanceType(FieldAppearanceType appearanceType) {
        _appearanceType = appearanceType;
    }

    /**
     * Returns the source database for this result if any. The source
     * database is the database that is inherited from.
     *
     * @return the source database for this result
     */
    public Database getSourceDatabase() {
        return _sourceDatabase;
    }

    /**
     * Returns the source field that is inherited from by this result if
     * any, or -1 if there is none.
     *
     * @return the index of the field in the source database to copy from
     */
    public int getSourceFieldIndex() {
        return _sourceFieldIndex;
    }

    /**
     * Sets the source database and field index for this field result.
     *
     * @param sourceDatabase the database storing the source field
     * @param sourceFieldIndex the index of the field to copy from
     */
    public void setSource(Database sourceDatabase, int sourceFieldIndex) {
        // Database and index are set together, so they always describe the same source.
        // setSource(null, -1) restores the no-inheritance state.
        _sourceDatabase = sourceDatabase;
        _sourceFieldIndex = sourceFieldIndex;
    }
}
