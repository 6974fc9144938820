/*
 * Builds a three-field in-memory table and exports a reordered set of its fields and records to a
 * dBASE file in a temporary folder. DBaseDataImporter then reads the file back. The assertions
 * check that field order and record order follow the two index lists and that types and values
 * survive. They also check that nulls stay null and that a long field name is shortened.
 */
package edu.sydario.myworld.database.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Chosen fields and records of a table exported to dBASE and imported again. */
public class DBaseDataExporterTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    @Test
    public void exportedFieldsAndRecordsImportAgain() throws Exception {
        MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("table", ShapeType.POINT);
        input.addField(new FieldInformationImpl("Station name", FieldType.STRING));
        input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
        input.addField(new FieldInformationImpl("open", FieldType.BOOLEAN));
        // Row 1 stores an Integer in the number field, and row 2 leaves both depth and open null.
        // The export must therefore handle mixed number classes and empty values.
        Object[][] rows = {{"North", new Double(-12.125), Boolean.TRUE},
                           {"South", new Integer(7), Boolean.FALSE},
                           {"Middle", null, null}};
        for (int i = 0; i < rows.length; i++) {
            MapPointsBuilder builder = new MapPointsBuilder();
            builder.beginPoints();
            // The points lie along one meridian; their positions play no part in the checks.
            builder.add(0.0, i, AngularUnit.DEGREE);
            List values = new MyArrayList();
            for (int j = 0; j < rows[i].length; j++) {
                values.add(rows[i][j]);
            }
            input.addShape(builder.finishPoints(), values);
        }
        Database table = (Database) LayerFactory.getLayer(input);
        File file = new File(_folder.getRoot(), "table.dbf");

        // The first list orders the fields: open, depth, Station name. The second orders the
        // records: Middle, North, South.
        new DBaseDataExporter(file).export(table, new IntegerList(new int[] {2, 1, 0}),
                                           new IntegerList(new int[] {2, 0, 1}));
        Database imported = new DBaseDataImporter(file).getDatabase();

        assertEquals(3, imported.getFieldCount());
        assertEquals(3, imported.getRecordCount());
        // Field 0 is open and field 1 is depth, so each must keep its type after the export
        // reorders them.
        assertEquals(FieldType.BOOLEAN, imported.getFieldInformation(0).getType());
        assertEquals(FieldType.NUMBER, imported.getFieldInformation(1).getType());
        // dBASE field names hold at most ten characters, so the space becomes an underscore and
        // the name is cut to Station_na.
        assertEquals("Station_na", imported.getFieldInformation(2).getName());
        // getValue takes the field, then the record. Record 0 is Middle, whose open and depth
        // values were null.
        assertNull(imported.getValue(0, 0));
        assertNull(imported.getValue(1, 0));
        assertEquals("Middle", imported.getValue(2, 0));
        // Record 1 is North. -12.125 is exact in binary, so a zero tolerance is used.
        assertEquals(-12.125, ((Number) imported.getValue(1, 1)).doubleValue(), 0);
        assertEquals(Boolean.FALSE, imported.getValue(0, 2));
        // The Integer 7 from South reads back as a number of value 7.
        assertEquals(7, ((Number) imported.getValue(1, 2)).doubleValue(), 0);
    }
}
