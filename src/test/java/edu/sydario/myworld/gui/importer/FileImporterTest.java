/*
 * Imports a CSV and a JPEG through the file importer on the event thread while the test thread
 * answers its dialogs through Dialogs. The imported file is then read back through DataFileIndex
 * and LayerFactory to check the layer it gives. importLater hands the import to invokeLater and
 * returns a one-slot queue that the importer's callback fills, so the test can answer modal
 * dialogs first and poll for the result afterwards. collect and findBasic walk a dialog's
 * component tree depth-first to reach the georeference editors.
 */
package edu.sydario.myworld.gui.importer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File ▸ Import of a text file and of an image, with the import dialogs answered as a user would. */
public class FileImporterTest {

    /**
     * JUnit gives each test a fresh directory and removes it after the test.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before the first test, so both tests share one started application.
        StartedSciViz.start();
    }

    /**
     * Returns at once; the returned queue, of capacity one, receives the file the callback
     * reports, and poll on it yields null if no report arrives in time.
     */
    private static BlockingQueue importLater(final File file) {
        final BlockingQueue imported = new ArrayBlockingQueue(1);
        // invokeAndWait would block the test thread until the import ends, but that thread must
        // answer the import's dialogs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FileImporter.getInstance().importFile(file, new FileImporter.Callback() {
                    public void finishImport(File result) {
                        // add on the full one-slot queue throws IllegalStateException, so only the
                        // first reported file can be queued.
                        imported.add(result);
                    }
                });
            }
        });
        return imported;
    }

    @Test
    public void textFileIsRewrittenWithItsPositionFirst() throws Exception {
        File csv = _folder.newFile("stations.csv");
        // Name comes before the position columns here; the import moves the position ahead of the
        // other fields.
        Files.write(csv.toPath(), "Name,Lon,Lat\nNorth,20.5,60\nSouth,-70,-45.25\n".getBytes("US-ASCII"));
        BlockingQueue imported = importLater(csv);
        // the dialog guesses the position columns from their names
        Dialogs.answer(new Integer(JOptionPane.OK_OPTION), null);
        // the second button overwrites the file imported
        final JOptionPane overwrite = (JOptionPane) Dialogs.waitFor(JOptionPane.class);
        Dialogs.answer(overwrite.getOptions()[1], null);

        // Waits at most ten seconds; a null result then fails the comparison with csv.
        File file = (File) imported.poll(10, TimeUnit.SECONDS);
        assertEquals(csv, file);
        // Reads the layer back from the rewritten file through its indexed data file and input
        // method.
        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(file)).getInputMethod());
        assertEquals(2, layer.getRecordCount());
        // Lon and Lat become the point geometry, leaving Name as the only field.
        assertEquals(1, layer.getFieldCount());
        // The arguments are field index, then record index: field 0 of record 1.
        assertEquals("South", layer.getValue(0, 1));
        MapPoints south = (MapPoints) layer.getMapFeature(1);
        // Coordinates come back in radians: -70 degrees is about -1.2217, compared within 1e-6.
        assertEquals(Math.toRadians(-70), south.getX(0), 1e-6);
        assertEquals(Math.toRadians(-45.25), south.getY(0), 1e-6);
    }

    /**
     * Adds each DoubleValueEditorPanel in component order, so list positions follow the dialog's
     * layout.
     */
    private static void collect(Container parent, List editors) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof DoubleValueEditorPanel) {
                editors.add(children[i]);
            } else if (children[i] instanceof Container) {
                // Editors are not searched inside, so an editor nested in another editor is never
                // collected.
                collect((Container) children[i], editors);
            }
        }
    }

    /** An image is georeferenced in the import dialog and saved as a new image with a world file. */
    @Test
    public void imageIsGeoreferencedInTheImportDialog() throws Exception {
        File jpg = _folder.newFile("scan.jpg");
        // An 8 by 4 all-black RGB image; only its georeference is checked, not its pixels.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        BlockingQueue imported = importLater(jpg);
        // The dialog is needed before answering, because its message panel holds the editors
        // filled below.
        final JOptionPane georeference = (JOptionPane) Dialogs.waitFor(JOptionPane.class);
        Dialogs.answer(new Integer(JOptionPane.OK_OPTION), new Runnable() {
            public void run() {
                // upper left x and y, then the pixel sizes, as typed in the basic transform tab
                List editors = new ArrayList();
                // findBasic returns null when no basic transform panel exists, and collect then
                // throws NullPointerException.
                collect(findBasic((Container) georeference.getMessage()), editors);
                // Filled into the first four editors found: upper-left x 100, upper-left y 50,
                // pixel width 0.5, pixel height 0.25.
                double[] values = {100, 50, 0.5, 0.25};
                for (int j = 0; j < values.length; j++) {
                    ((DoubleValueEditorPanel) editors.get(j)).setValue(values[j]);
                }
            }
        });
        // with no layer file beside it, the image is saved as a new file, in the first format offered
        File saved = new File(_folder.getRoot(), "georeferenced.jpg");
        Dialogs.choose(saved);

        // The importer reports the new georeferenced file, not the scan it was given.
        assertEquals(saved, imported.poll(10, TimeUnit.SECONDS));
        ImageLayer layer = (ImageLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(saved)).getInputMethod());
        // Pixel height enters negated because rows run down while y runs up: pixel (8, 4) maps to
        // x = 0.5*8 + 100 = 104 and y = -0.25*4 + 50 = 49.
        assertEquals(new AffineTransform(0.5, 0, 0, -0.25, 100, 50), layer.getGenerator().getImage(null, null).getTransform());
    }

    /**
     * Matches by class-name suffix and returns the first match in depth-first order; a matching
     * subtree is searched twice, once in the test and once for the result.
     */
    private static Container findBasic(Container parent) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i].getClass().getName().endsWith("BasicTransformEditorPanel")) {
                return (Container) children[i];
            }
            if (children[i] instanceof Container && findBasic((Container) children[i]) != null) {
                return findBasic((Container) children[i]);
            }
        }
        // Reached when no descendant matches.
        return null;
    }
}
