/*
 * Saves an in-memory grid layer through the LayerFactory output method whose extension is wwf,
 * then reads it back through that method's input method. It checks the bounds, the field count,
 * cell values and one integer at a fixed offset in the written file. The second test writes two
 * one-cell grid files directly with GridDataFileWriter and opens each through DataFileIndex and
 * LayerFactory. It then checks that the first layer's content projection name still names its own
 * file after the second file is opened. Platform and I18n are set up once before either test.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A grid layer saved as WorldWatcher grids through the output method LayerFactory offers, and read back. */
public class WorldWatcherLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    @Test
    public void gridLayerReadsBackCellsAndPlace() throws Exception {
        // Three rows by two columns, matching the 3x2 data array below; the reopened layer's
        // bounds must equal these.
        GridDimensions dimensions = new GridDimensions(30f, -120f, 2f, 1f, 3, 2);
        MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("rain",
            new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
        Object[][] data = {{new Float(1), new Float(2)}, {new Float(3), new Float(4)}, {new Float(5), new Float(6.5f)}};
        // Only one field is added here, yet the reopened layer is expected to report four fields.
        input.addGrid(new FieldInformationImpl("rain", FieldType.NUMBER), dimensions, data);
        GridLayerView view = new GridLayerView((GridLayerImpl) LayerFactory.getLayer(input));

        LayerOutputMethod output = null;
        // Scans every offered method and keeps the last one whose extension is wwf.
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getFileExtension().equals("wwf")) {
                output = methods[i];
            }
        }
        // The output path rain.wwf is a folder here: the grid file read at the end is
        // rain.wwf/001_rain.wwf inside it.
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), "rain.wwf")));
        output.saveLayer(view, false);
        GridLayer layer = (GridLayer) LayerFactory.getLayer(output.getInputMethod());

        assertEquals(dimensions.getBounds(), layer.getDimensions().getBounds());
        assertEquals(4, layer.getFieldCount());
        // Field 0 is read at its native dimensions, so indices match the data array: read[2][1] is
        // row 2, column 1, the 6.5 cell.
        Object[][] read = layer.getFieldData(0, layer.getNativeDimensions(0));
        assertEquals(new Float(2), read[0][1]);
        assertEquals(new Float(6.5f), read[2][1]);
        // the data type (1, floats) sits in the grid record after the file and block headers
        RandomAccessFile file = new RandomAccessFile(new File(_folder.getRoot(), "rain.wwf/001_rain.wwf"), "r");
        // 200 + 172 + 708 = 1080 bytes from the file start. RandomAccessFile.readInt reads four
        // bytes in big-endian order.
        file.seek(200 + 172 + 708);
        assertEquals(1, file.readInt());
        file.close();
    }

    /** Each grid opened without a saved layer file has a projection of its own, still named after it once another is opened. */
    @Test
    public void eachGridKeepsItsOwnProjection() throws Exception {
        // Holds the layer from jan.wwf. feb.wwf is opened after it, so the check shows that
        // opening a second grid leaves the first one's projection name unchanged.
        GridLayer first = null;
        for (String name : new String[] {"jan.wwf", "feb.wwf"}) {
            File file = _folder.newFile(name);
            // Each file gets the same one-cell grid at the same place, so the two files differ
            // only in name.
            GridDataFileWriter writer = new GridDataFileWriter(new RandomAccessFile(file, "rw"), "test", 0);
            writer.writeGridInfo(new FieldInformationImpl("rain", FieldType.NUMBER), new GridDimensions(40f, 10f, 1f, 1f, 1, 1));
            writer.writeGridData(new Object[][] {{new Float(5)}});
            writer.close();
            // Opened straight from the grid's data file, with no saved layer file alongside.
            GridLayer layer = (GridLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(file)).getInputMethod());
            if (first == null) first = layer;
        }

        // The expected name is the localised layer.contentprojection.name message, filled with the
        // first file's name.
        assertEquals(I18n.getString("layer.contentprojection.name", "jan.wwf"), first.getContentProjection().getName());
    }
}
