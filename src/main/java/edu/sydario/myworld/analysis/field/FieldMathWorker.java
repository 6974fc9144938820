package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.math.NumberOperand;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.worker.ThreadedWorker;

/**
 * <code>FieldMathWorker</code> is an implementation of
 * <code>Worker</code> that performs a simple mathematical
 * operation on a field in a database and reports the results in a
 * field result.
 */
public class FieldMathWorker extends ThreadedWorker {
    /** The database containing the source field to use */
    private final Database _database;
    /** Descriptor for the field created by this operation */
    private final FieldInformation _fieldInformation;
    /** The operation used to compute each value */
    private final NumberOperand _operation;
    /** The index of the source field in the database */
    private final int _sourceFieldIndex;
    /** The set of records to perform the operation on */
    private final IntegerCollection _records;
    /** The target field index or -1 if there is none */
    private final int _targetFieldIndex;

    /**
     * Constructs a <code>FieldMathWorker</code> initialized with
     * the given database and operation to use.
     *
     * @param database the database to use
     * @param resultName the name to give the result field
     * @param operation the numeric operation to use
     * @param sourceFieldIndex the index of the source field
     * @param records the set of records to perform the operation on
     * @param targetFieldIndex the field to write the result to, or -1 for a new field
     */
    public FieldMathWorker(Database database, String resultName, NumberOperand operation,
                           int sourceFieldIndex, IntegerCollection records, int targetFieldIndex) {
        _database = database;
        // The result is always numeric, carries the operation's units and uses NaN as its
        // missing-value marker.
        _fieldInformation = new FieldInformationImpl(resultName, FieldType.NUMBER, operation.getUnits(),
                                                     FieldInformation.OTHER_CATEGORY, new Float(Float.NaN));
        _sourceFieldIndex = sourceFieldIndex;
        _operation = operation;
        _records = records;
        _targetFieldIndex = targetFieldIndex;
    }

    /**
     * Computes the result field and returns it. This iterates
     * over the set of records specified for this worker and computes a
     * new value for each; records not in the set are given a null value.
     *
     * @return a <code>FieldsResult</code> containing the result of the math operation
     * @exception InterruptedException if the worker is interrupted before it finishes
     */
    public Object construct() throws InterruptedException {
        // Progress counts records in the chosen set, not all database records.
        getStatus().setTotalTaskLength(_records.size());

        // The array is sized to the whole database, and records outside the set stay null. Every
        // index in _records must therefore lie in 0..record count - 1.
        Object[] values = new Object[_database.getRecordCount()];
        for (int i = 0; i < _records.size(); i++) {
            // Each record index serves both as the array slot and as the record the operation
            // reads.
            values[_records.get(i)] = _operation.getValue(_records.get(i));
            getStatus().incrementCompletedLength();
        }

        FieldResult field = new FieldResult(_fieldInformation, values);
        // The source is recorded whether the result creates a new field or writes into an existing
        // one.
        field.setSource(_database, _sourceFieldIndex);
        field.setTargetFieldIndex(_targetFieldIndex);
        // An appearance is chosen only for a new field. Computation types not listed here keep
        // DEFAULT.
        if (_targetFieldIndex < 0) {
            switch (_operation.getComputationType()) {
                case NumberOperand.ADDITION:
                case NumberOperand.AVERAGE:
                case NumberOperand.MINIMUM:
                case NumberOperand.MAXIMUM:
                    field.setAppearanceType(FieldAppearanceType.COPY_FROM_SOURCE);
                    break;
                case NumberOperand.SUBTRACTION:
                    field.setAppearanceType(FieldAppearanceType.BALANCE_AROUND_ZERO);
                    break;
            }
        }

        return new FieldsResult(_database, new FieldResult[] {field});
    }
}
