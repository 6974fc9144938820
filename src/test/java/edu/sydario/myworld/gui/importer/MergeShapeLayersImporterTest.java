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

    /** An importer to which the two text files, written here, were added with its Add button. */
    private MergeShapeLayersImporter importerOf(String firstName, String firstText,
            String secondName, String secondText) throws Exception {
        File first = _folder.newFile(firstName);
        Files.write(first.toPath(), firstText.getBytes("US-ASCII"));
        File second = _folder.newFile(secondName);
        Files.write(second.toPath(), secondText.getBytes("US-ASCII"));
        MergeShapeLayersImporter importer = new MergeShapeLayersImporter();
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(first);
        Dialogs.press(importer, "layer.importer.mergeshapes.button.addlayer");
        Dialogs.choose(second);
        return importer;
    }

    /** The merged layer, named in the dialog that asks for its name. */
    private static ShapeLayer merge(final MergeShapeLayersImporter importer, String name)
            throws Exception {
        final BlockingQueue result = new ArrayBlockingQueue(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result.add(importer.getLayerInputMethod());
            }
        });
        Dialogs.type(name);
        return (ShapeLayer) LayerFactory.getLayer((LayerInputMethod) result.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void mergedLayerHoldsTheRecordsOfBoth() throws Exception {
        final MergeShapeLayersImporter importer = importerOf(
            "north.csv", "Lat,Lon,Name,Pop\n60,10,Oslo,700\n59,18,Stockholm,980\n",
            "south.csv", "Lat,Lon,Town\n41,12,Rome\n");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // rows are the output fields, the third column the second file: Pop gets 5 there
                JTable table = (JTable) Dialogs.find(importer, JTable.class);
                assertEquals(2, table.getRowCount());
                table.getModel().setValueAt("5", 1, 3);
            }
        });

        ShapeLayer layer = merge(importer, "cities");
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
        ShapeLayer layer = merge(importerOf("none.csv", "Lat,Lon,Name\n",
            "some.csv", "Lat,Lon,Name\n41,12,Rome\n"), "towns");
        assertEquals(1, layer.getRecordCount());
        assertEquals("Rome", layer.getValue(0, 0));
    }
}
