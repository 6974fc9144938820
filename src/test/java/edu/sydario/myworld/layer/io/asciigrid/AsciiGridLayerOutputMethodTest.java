/*
 * Checks ASCII grid files in both directions. A memory grid is saved through the asc output method
 * that LayerFactory offers and read back, and a hand-written header with cell centres and separate
 * cell sizes is parsed. A third test checks that each grid opened keeps a content projection named
 * after its own file. Platform and I18n are set up once before any layer is made.
 */
package edu.sydario.myworld.layer.io.asciigrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.LayerView;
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
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Grid layers saved as ASCII grids through the output method LayerFactory offers, and read back. */
public class AsciiGridLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    /** Saves the view through the ASCII grid output method that LayerFactory offers and reads it back. */
    public static GridLayer saveAndReopen(LayerView view, File file) throws Exception {
        // Shared helper: picks the output method whose extension is asc, saves the view into the
        // given file, and opens the result through that method's input method.
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getFileExtension().equals("asc")) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(file));
        output.saveLayer(view, false);
        return (GridLayer) LayerFactory.getLayer(output.getInputMethod());
    }

    @Test
    public void gridLayerReadsBackCellsAndPlace() throws Exception {
        GridDimensions dimensions = new GridDimensions(-10f, 100f, 0.5f, 0.25f, 2, 3);
        MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("heights",
            new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
        // The null cell has no value to write, and it comes back as NaN. The values -2.5, 0.1 and
        // 1e6 must come back as the same float values.
        Object[][] data = {{new Float(1), new Float(-2.5f), null},
                           {new Float(3), new Float(0.1f), new Float(1e6f)}};
        input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, data);
        GridLayerView view = new GridLayerView((GridLayerImpl) LayerFactory.getLayer(input));

        GridLayer layer = saveAndReopen(view, new File(_folder.getRoot(), "heights.asc"));

        // Only the bounds are compared, so the saved grid must cover the same area as the
        // original.
        assertEquals(dimensions.getBounds(), layer.getDimensions().getBounds());
        assertEquals("height", layer.getFieldInformation(0).getName());
        // the height field and the three computed ones
        assertEquals(4, layer.getFieldCount());
        // Reads field 0 at its native dimensions, giving rows indexed the same way as the data
        // written.
        Object[][] read = layer.getFieldData(0, layer.getNativeDimensions(0));
        assertEquals(new Float(-2.5f), read[0][1]);
        assertTrue(Float.isNaN(((Number) read[0][2]).floatValue()));
        assertEquals(new Float(0.1f), read[1][1]);
        assertEquals(new Float(1e6f), read[1][2]);
    }

    /** Centre coordinates, separate cell sizes and the NODATA value of a file written elsewhere. */
    @Test
    public void headerWithCellCentresIsRead() throws Exception {
        File file = new File(_folder.getRoot(), "other.asc");
        FileWriter writer = new FileWriter(file);
        // Centre coordinates sit half a cell inside the corner: 10.5 - 1/2 gives a left edge of
        // 10, and -4.5 - 3/2 gives a bottom edge of -6. The four values 7, -1, 8 and 9 spread over
        // three lines but still fill two rows of two.
        writer.write("NCOLS 2\nNROWS 2\nXLLCENTER 10.5\nYLLCENTER -4.5\nDX 1\nDY 3\nNODATA_VALUE -1\n"
                     + "7 -1\n8\n9\n");
        writer.close();

        AsciiGridFileReader reader = new AsciiGridFileReader("other", new AsciiGridFile(file), 0);
        GridDimensions dimensions = reader.getDimensions();
        Object[][] data = reader.getData();

        assertEquals(10f, dimensions.getLeftX(), 0);
        assertEquals(-6f, dimensions.getBottomY(), 0);
        // The cell height comes from DY, separately from DX.
        assertEquals(3f, dimensions.getCellHeight(), 0);
        // the first line of cells is the top row
        assertEquals(new Float(7), data[1][0]);
        // -1 is the NODATA value, so that cell reads as NaN. 9 is last in the file and lands in
        // the bottom row's second column.
        assertTrue(Float.isNaN(((Number) data[1][1]).floatValue()));
        assertEquals(new Float(9), data[0][1]);
    }

    /** Each grid opened has a projection of its own, still named after it once another grid is opened. */
    @Test
    public void eachGridKeepsItsOwnProjection() throws Exception {
        // Both files hold the same single-cell grid, so only the file name tells their projections
        // apart.
        String grid = "ncols 1\nnrows 1\nxllcorner 10\nyllcorner 40\ncellsize 1\n5\n";
        File jan = _folder.newFile("jan.asc");
        File feb = _folder.newFile("feb.asc");
        Files.write(jan.toPath(), grid.getBytes("US-ASCII"));
        Files.write(feb.toPath(), grid.getBytes("US-ASCII"));

        GridLayer first = (GridLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(jan)).getInputMethod());
        // The second grid is opened only so the first one's projection name is checked after
        // another grid has been opened.
        LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(feb)).getInputMethod());

        // The expected name is the I18n string for content projections, filled in with the first
        // file's name.
        assertEquals(I18n.getString("layer.contentprojection.name", "jan.asc"), first.getContentProjection().getName());
    }
}
