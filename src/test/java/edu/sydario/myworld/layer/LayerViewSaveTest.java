/*
 * Loads a CSV as a shape layer with an empty layer file beside it, edits one value and the
 * metadata, and saves through ShapeLayerView.doSave. It then checks the layer file, the wells.txt
 * metadata sidecar, and a layer reloaded through the layer file.
 */
package edu.sydario.myworld.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.layer.shape.ShapeLayerView;
import edu.sydario.myworld.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Layer ▸ Save: an edited layer is written back to its own file, with its layer and metadata sidecars. */
public class LayerViewSaveTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        StartedSciViz.start();
    }

    @Test
    public void saveWritesTheEditsBackToTheLayersFile() throws Exception {
        File csv = _folder.newFile("wells.csv");
        // Latitude and Longitude become the geometry, so Depth is field 0, holding 30 and 50.
        Files.write(csv.toPath(), "Latitude,Longitude,Depth\n1,2,30\n3,4,50\n".getBytes("US-ASCII"));
        // a layer saves in place once its layer file can be written; before that, Save asks for a file
        File myl = new File(_folder.getRoot(), "wells.myl");
        Files.write(myl.toPath(), "<Layer/>".getBytes("US-ASCII"));
        ShapeLayerImpl layer = (ShapeLayerImpl) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(csv)).getInputMethod());
        ShapeLayerView view = new ShapeLayerView(layer);
        // Field 0 of record 1 changes from 50 to 75.
        layer.setValue(0, 1, new Double(75));
        layer.setMetadata(new LayerMetadata("Measured in 2020"));

        view.doSave();

        // The rewritten layer file now describes the Depth field.
        assertTrue(FileUtils.readAll(FileUtils.createReader(myl)).contains("Depth"));
        assertEquals("Measured in 2020", FileUtils.readAll(FileUtils.createReader(new File(_folder.getRoot(), "wells.txt"))).trim());
        // Reloads from the data file found through the layer file, not from the layer kept in
        // memory.
        ShapeLayer saved = (ShapeLayer) LayerFactory.getLayer(LayerFactory.getDataFileForLayerFile(myl).getInputMethod());
        assertEquals(2, saved.getRecordCount());
        // Record 0 keeps its original 30, while record 1 carries the edit.
        assertEquals(30, ((Number) saved.getValue(0, 0)).intValue());
        assertEquals(75, ((Number) saved.getValue(0, 1)).intValue());
        assertEquals("Measured in 2020", saved.getMetadata().getText().trim());
    }
}
