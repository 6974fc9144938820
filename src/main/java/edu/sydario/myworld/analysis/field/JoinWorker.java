package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.worker.ThreadedWorker;

/**
 * <code>JoinWorker</code> is an implementation of <code>Worker</code>
 * that performs a foreign key lookup between two databases. The worker
 * adds all the fields in the query table to the target table for the
 * records that are found.
 */
public final class JoinWorker extends ThreadedWorker {
    /** The database to use as a lookup table */
    private final Database _in;
    /** The database that receives the joined fields */
    private final Database _out;
    /** The field index in the lookup table to use as a key */
    private final int _inFieldIndex;
    /** The field index in the receiving table to use as a key */
    private final int _outFieldIndex;

    /**
     * Constructs a new <code>JoinWorker</code> initialized with
     * the key field indices and database objects to use.
     *
     * @param inDatabase the database to use as a lookup table
     * @param inFieldIndex the field in the lookup table to use as a key
     * @param outDatabase the database that receives the joined fields
     * @param outFieldIndex the field in the receiving database to use as a key
     */
    public JoinWorker(Database inDatabase, int inFieldIndex,
                      Database outDatabase, int outFieldIndex) {
        _in = inDatabase;
        _inFieldIndex = inFieldIndex;
        _out = outDatabase;
        _outFieldIndex = outFieldIndex;
    }

    /**
     * Generates the output from this lookup and returns it. For each record
     * of the receiving database, the first lookup record with a matching key
     * supplies the values of all its non-key fields; records without a match
     * get null values.
     *
     * @return a <code>FieldsResult</code> containing the joined fields
     * @exception InterruptedException if the worker is interrupted before it finishes
     */
    public Object construct() throws InterruptedException {
        // Progress counts receiving records, one step per pass of the outer loop.
        getStatus().setTotalTaskLength(_out.getRecordCount());

        // Every lookup field except the key is copied, so the array holds one fewer than the field
        // count. For example, 5 fields with key 2 give {0, 1, 3, 4}.
        int[] sourceFieldIndices = new int[_in.getFieldCount() - 1];
        for (int i = 0, j = 0; i < _in.getFieldCount(); i++) {
            if (i != _inFieldIndex) {
                sourceFieldIndices[j++] = i;
            }
        }

        // Lookup keys are coerced to the receiving key's field type, so values stored under
        // different types can be compared.
        FieldType keyType = _out.getFieldInformation(_outFieldIndex).getType();
        // One row per copied field and one column per receiving record. Entries stay null where no
        // lookup record matches.
        Object[][] values = new Object[sourceFieldIndices.length][_out.getRecordCount()];
        for (int i = 0; i < _out.getRecordCount(); i++) {
            Object keyValue = _out.getValue(_outFieldIndex, i);
            for (int j = 0; j < _in.getRecordCount(); j++) {
                // Coercion runs for every pair, so the work grows with receiving records times
                // lookup records.
                Object inKeyValue = keyType.coerce(_in.getValue(_inFieldIndex, j));
                if (DatabaseUtils.compare((Comparable)keyValue, (Comparable)inKeyValue) == 0) {
                    for (int k = 0; k < sourceFieldIndices.length; k++) {
                        values[k][i] = _in.getValue(sourceFieldIndices[k], j);
                    }
                    // Only the first matching lookup record is used. Later records with the same
                    // key are ignored.
                    break;
                }
            }
            getStatus().incrementCompletedLength();
        }

        FieldResult[] resultFields = new FieldResult[sourceFieldIndices.length];
        for (int i = 0; i < values.length; i++) {
            // Each result reuses the lookup field's descriptor, so names and types match the
            // lookup table. The target index stays -1, so new fields are created.
            resultFields[i] = new FieldResult(_in.getFieldInformation(sourceFieldIndices[i]), values[i]);
        }
        return new FieldsResult(_out, resultFields);
    }
}
