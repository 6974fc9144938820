package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisResult;
import edu.sydario.myworld.database.Database;

/**
 * <code>FieldsResult</code> is an implementation of
 * <code>AnalysisResult</code> that stores the result of an operation
 * as a number of new fields. The target database where these fields
 * is stored is specified in the result; if any of the field results
 * specify a target field index, that field is written to in the
 * target database.
 */
public class FieldsResult extends AnalysisResult {
    /** The database that will receive the new field(s) */
    private final Database _targetDatabase;
    /** The set of field results to add to the database */
    private final FieldResult[] _fields;

    /**
     * Constructs a result that will add the given field results
     * to the specified database.
     *
     * @param database the database that will receive the fields
     * @param fields the field results
     */
    public FieldsResult(Database database, FieldResult[] fields) {
        // The array is stored as given, not copied, so later changes to it by the caller show up
        // in this result.
        _targetDatabase = database;
        _fields = fields;
    }

    /**
     * Gets the database that will receive the new field(s).
     *
     * @return the target database for the new field(s)
     */
    public Database getTargetDatabase() {
        return _targetDatabase;
    }

    /**
     * Gets the number of fields contained in this result.
     *
     * @return the field count
     */
    public int getFieldCount() {
        return _fields.length;
    }

    /**
     * Gets the field result at the specified index.
     *
     * @param index the index of the field result to return
     * @return the field result at the specified index
     */
    public FieldResult getField(int index) {
        // index must be in 0..getFieldCount() - 1.
        return _fields[index];
    }
}
