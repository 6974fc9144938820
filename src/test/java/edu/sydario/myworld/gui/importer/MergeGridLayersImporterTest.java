/*
 * Writes two ASCII grids over one area: a coarse 3 by 2 grid at cell size 1 and a uniform 6 by 4
 * grid at cell size 0.5. Both are added to a MergeGridLayersImporter through its Add button and
 * file dialog. On the event thread the test renames the second field and ticks the check box. It
 * then asks for the input method on the event thread while the test thread types the layer name,
 * and compares the merged fields cell by cell.
 */
package edu.sydario.myworld.gui.importer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two grids of one area merged into one layer, the finer one resampled to the first one's cells. */
public class MergeGridLayersImporterTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        StartedSciViz.start();
    }

    /**
     * Both files share the lower-left corner (10, 20) and span the same extent: 3*1 = 6*0.5 = 3
     * wide and 2*1 = 4*0.5 = 2 high.
     */
    private static File grid(File file, int columns, int rows, double cellSize, String cells) throws Exception {
        Files.write(file.toPath(), ("ncols " + columns + "\nnrows " + rows + "\nxllcorner 10\nyllcorner 20\ncellsize " + cellSize
                + "\nNODATA_value -9999\n" + cells).getBytes("US-ASCII"));
        return file;
    }

    @Test
    public void mergedGridHoldsTheFieldsOfBoth() throws Exception {
        File coarse = grid(_folder.newFile("height.asc"), 3, 2, 1, "1 2 3\n4 5 6\n");
        File fine = grid(_folder.newFile("wet.asc"), 6, 4, 0.5, "7 7 7 7 7 7\n7 7 7 7 7 7\n7 7 7 7 7 7\n7 7 7 7 7 7\n");
        final MergeGridLayersImporter importer = new MergeGridLayersImporter();
        // Each press opens a file dialog, which the following choose answers.
        Dialogs.press(importer, "layer.importer.mergegrids.button.addlayer");
        Dialogs.choose(coarse);
        Dialogs.press(importer, "layer.importer.mergegrids.button.addlayer");
        Dialogs.choose(fine);
        final BlockingQueue result = new ArrayBlockingQueue(1);
        // Touches the table and check box on the event thread, and finishes doing so before the
        // merge is requested.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = (JTable) Dialogs.find(importer, JTable.class);
                assertEquals(2, table.getRowCount());
                // Row 1, column 0 names the second file's field; getFieldInformation(1) checks it
                // below.
                table.getModel().setValueAt("moisture", 1, 0);
                ((JCheckBox) Dialogs.find(importer, JCheckBox.class)).setSelected(true);
            }
        });
        // Not invokeAndWait: the call finishes only after the name typed below, and this thread
        // must do the typing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result.add(importer.getLayerInputMethod());
            }
        });
        Dialogs.type("merged");

        GridLayerInputMethod merged = (GridLayerInputMethod) result.poll(10, TimeUnit.SECONDS);
        GridLayer layer = (GridLayer) LayerFactory.getLayer(merged);
        assertEquals("merged", layer.getName());
        assertEquals("moisture", merged.getFieldInformation(1).getName());
        Object[][] heights = merged.getFieldData(0);
        Object[][] moisture = merged.getFieldData(1);
        // Equal dimensions show that the fine grid was resampled onto the coarse grid's 3 by 2
        // cells.
        assertEquals(heights.length, moisture.length);
        double sum = 0;
        for (int i = 0; i < heights.length; i++) {
            assertEquals(heights[i].length, moisture[i].length);
            for (int j = 0; j < heights[i].length; j++) {
                sum += ((Number) heights[i][j]).doubleValue();
                assertEquals(7, ((Number) moisture[i][j]).doubleValue(), 1e-6);
            }
        }
        // 1+2+3+4+5+6 = 21, so all six coarse heights survive the merge unchanged.
        assertEquals(21, sum, 1e-6);
    }
}
