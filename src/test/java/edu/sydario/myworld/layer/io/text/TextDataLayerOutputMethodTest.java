/*
 * Reads small CSV files of points through DataFileIndex and LayerFactory, saves the resulting
 * layer through the TSV output method LayerFactory offers for its view, and reads the saved file
 * back. readCsv writes and opens the source file, and savedAsTsv does the save and the reload;
 * each test compares values and coordinates after the round trip.
 */
package edu.sydario.myworld.layer.io.text;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.layer.shape.ShapeLayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.SymbolFont;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A CSV point file opened as a layer, saved as TSV through the output method offered, and read back. */
public class TextDataLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        UnitLoader.loadUnits();
        SymbolFont.load();
    }

    /** The layer read from a text file of that name, written here. */
    private ShapeLayer readCsv(String name, String text) throws Exception {
        File csv = _folder.newFile(name);
        // The text is written as US-ASCII, so test strings must stay within ASCII.
        Files.write(csv.toPath(), text.getBytes("US-ASCII"));
        return (ShapeLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(csv)).getInputMethod());
    }

    /** The layer saved with the tsv output method under that name, then read back. */
    private ShapeLayer savedAsTsv(ShapeLayer read, String name) throws Exception {
        ShapeLayerView view = new ShapeLayerView((ShapeLayerImpl) read);
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        // The last method whose extension is tsv is used; if none is offered, output stays null
        // and setOutputFile throws.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getFileExtension().equals("tsv")) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), name)));
        output.saveLayer(view, false);
        return (ShapeLayer) LayerFactory.getLayer(output.getInputMethod());
    }

    @Test
    public void csvPointsSavedAsTsvReadBack() throws Exception {
        // The third line has no latitude or longitude, and Alpha's name holds a comma inside
        // quotes.
        ShapeLayer layer = savedAsTsv(readCsv("towns.csv",
            "Lat,Lon,Name,People\n10.5,20.25,\"Alpha, first\",1200\n-5,30,Beta,7\n,,NoPlace,3\n"), "towns.tsv");
        // the line without a place is left out
        assertEquals(2, layer.getRecordCount());
        // Lat and Lon become each point's position, so only Name and People remain as fields.
        assertEquals(2, layer.getFieldCount());
        assertEquals("Name", layer.getFieldInformation(0).getName());
        MapPoints first = (MapPoints) layer.getMapFeature(0);
        // The first town's x is its longitude, 20.25 degrees, and its y its latitude, 10.5, both
        // in radians.
        assertEquals(Math.toRadians(20.25), first.getX(0), 1e-6);
        assertEquals(Math.toRadians(10.5), first.getY(0), 1e-6);
        assertEquals("Alpha, first", layer.getValue(0, 0));
        // Field 1 of record 1 is Beta's People count, 7.
        assertEquals(7, ((Number) layer.getValue(1, 1)).intValue());
        assertEquals(Math.toRadians(-5), ((MapPoints) layer.getMapFeature(1)).getY(0), 1e-6);
    }

    /** A name that begins with a quote is saved quoted, so it reads back whole. */
    @Test
    public void nameStartingWithQuoteReadsBack() throws Exception {
        // In CSV a doubled quote inside a quoted cell stands for one quote, so this cell reads as
        // "Beta" second.
        ShapeLayer read = readCsv("quoted.csv", "Lat,Lon,Name\n-5,30,\"\"\"Beta\"\" second\"\n");
        ShapeLayer layer = savedAsTsv(read, "quoted.tsv");
        // Checking the CSV reading first shows that any mismatch after saving comes from the TSV
        // side.
        assertEquals("\"Beta\" second", read.getValue(0, 0));
        assertEquals("\"Beta\" second", layer.getValue(0, 0));
    }
}
