package edu.sydario.myworld.gui.importer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two point files merged into one layer; a field the second file lacks is filled with a typed constant. */
public class MergeShapeLayersImporterTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        StartedSciViz.start();
    }

    @Test
    public void mergedLayerHoldsTheRecordsOfBoth() throws Exception {
        File first = _folder.newFile("north.csv");
        Files.write(first.toPath(), "Lat,Lon,Name,Pop\n60,10,Oslo,700\n59,18,Stockholm,980\n".getBytes("US-ASCII"));
        File second = _folder.newFile("south.csv");
        Files.write(second.toPath(), "Lat,Lon,Town\n41,12,Rome\n".getBytes("US-ASCII"));
        final MergeShapeLayersImporter importer = new MergeShapeLayersImporter();
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(first);
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(second);
        final BlockingQueue result = new ArrayBlockingQueue(1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // rows are the output fields, the third column the second file: Pop gets 5 there
                JTable table = (JTable) Dialogs.find(importer, JTable.class);
                assertEquals(2, table.getRowCount());
                table.getModel().setValueAt("5", 1, 3);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result.add(importer.getLayerInputMethod());
            }
        });
        Dialogs.type("cities");

        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer((LayerInputMethod) result.poll(10, TimeUnit.SECONDS));
        assertEquals("cities", layer.getName());
        assertEquals(3, layer.getRecordCount());
        assertEquals("Name", layer.getFieldInformation(0).getName());
        assertEquals("Stockholm", layer.getValue(0, 1));
        assertEquals("Rome", layer.getValue(0, 2));
        assertEquals(980, ((Number) layer.getValue(1, 1)).intValue());
        assertEquals(5, ((Number) layer.getValue(1, 2)).intValue());
        assertEquals(Math.toRadians(12), ((MapPoints) layer.getMapFeature(2)).getX(0), 1e-6);
    }

    /** A first file without records still lets the records of the next file through. */
    @Test
    public void recordsAfterAnEmptyFirstLayerAreMerged() throws Exception {
        File first = _folder.newFile("none.csv");
        Files.write(first.toPath(), "Lat,Lon,Name\n".getBytes("US-ASCII"));
        File second = _folder.newFile("some.csv");
        Files.write(second.toPath(), "Lat,Lon,Name\n41,12,Rome\n".getBytes("US-ASCII"));
        final MergeShapeLayersImporter importer = new MergeShapeLayersImporter();
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(first);
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(second);
        final BlockingQueue result = new ArrayBlockingQueue(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result.add(importer.getLayerInputMethod());
            }
        });
        Dialogs.type("towns");

        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer((LayerInputMethod) result.poll(10, TimeUnit.SECONDS));
        assertEquals(1, layer.getRecordCount());
        assertEquals("Rome", layer.getValue(0, 0));
    }
}
