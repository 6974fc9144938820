package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.math.StringOperand;
import edu.sydario.myworld.util.worker.ImmediateWorker;

/**
 * <code>ReclassifyWorker</code> is an implementation of <code>Worker</code>
 * that reclassifies a single database field.
 */
public class ReclassifyWorker extends ImmediateWorker {
    /** The database containing the source field to use */
    private final Database _database;
    /** The name of the field that the result will have */
    private final String _name;
    /** The operand used to generate the mapping */
    private final StringOperand _operand;

    /**
     * Constructs a <code>ReclassifyWorker</code> initialized with
     * the given database and mapping operation to use.
     *
     * @param database the database to use
     * @param name the name of the result field
     * @param operand the operation to use when mapping
     */
    public ReclassifyWorker(Database database, String name, StringOperand operand) {
        _database = database;
        _name = name;
        _operand = operand;
    }

    /**
     * Generates the reclassified data field and returns it. This computes
     * a new value for every record in the database.
     *
     * @return a <code>FieldsResult</code> containing the reclassified field
     */
    public Object construct() {
        // Unlike FieldMathWorker, every record is classified. The work is done in one call with no
        // progress reporting.
        Object[] values = new Object[_database.getRecordCount()];
        for (int i = 0; i < _database.getRecordCount(); i++) {
            // Each slot takes the operand's value for that record index.
            values[i] = _operand.getValue(i);
        }
        // The result is always a string field with no source and target -1, so it is added as a
        // new field.
        FieldResult field = new FieldResult(new FieldInformationImpl(_name, FieldType.STRING), values);

        return new FieldsResult(_database, new FieldResult[] {field});
    }
}
