/*
 * Checks that dropping two library layer files on an empty map adds one layer for each, with the
 * later drop above the earlier one. The Drop event stands in for what the platform would deliver:
 * it hands out the given selection and records whether the map accepted and completed the drop.
 * The test builds the map on the event thread, drops both files, and then waits for the event
 * queue to drain before it reads the layer order.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.SciVizSelection;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.io.LayerDataFile;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Library layer files dropped on a map are added on top of its layers. */
public class MapComponentDropTest {

    /**
     * Each test gets a fresh folder for its CSV files, and the folder is deleted when the test
     * ends.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, before any test builds a map or looks up a data file.
        StartedSciViz.start();
    }

    /** A drop as the platform delivers it, carrying what a library drag carries. */
    private static final class Drop extends DropTargetDropEvent {
        private final Transferable _data;
        /**
         * Set only by the overrides below. The test reads them after the drop.
         */
        boolean _accepted, _completed;

        Drop(MapComponent map, Transferable data) {
            // The map must already have a drop target, or getDropTarget() returns null and this
            // line throws. Both the source actions and the drop action are MOVE.
            super(map.getDropTarget().getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
            _data = data;
        }

        /**
         * Answers flavor questions from the given selection, not from the drop context, so the map
         * sees exactly what a library drag would carry.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) { return _data.isDataFlavorSupported(flavor); }
        public Transferable getTransferable() { return _data; }
        /**
         * Records the accept and the completion result instead of passing them to the platform.
         */
        public void acceptDrop(int action) { _accepted = true; }
        public void dropComplete(boolean success) { _completed = success; }
    }

    private LayerDataFile csv(String name) throws Exception {
        File file = _folder.newFile(name);
        // Writes one header row and one record, in ASCII, so the index can read the file as a
        // layer file.
        Files.write(file.toPath(), "Lat,Lon,Name,Size\n1,2,a,3\n".getBytes("US-ASCII"));
        // The cast assumes the index returns a layer data file for a .csv name.
        return (LayerDataFile) DataFileIndex.getDataFile(file);
    }

    @Test
    public void droppedLayerFilesGoOnTop() throws Exception {
        // The one-element array lets the anonymous Runnable hand back the map it builds on the
        // event thread.
        final MapComponent[] map = new MapComponent[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                map[0] = new MapComponent(new LayerViewList(new LayerList()));
            }
        });
        LayerDataFile first = csv("first.csv");
        LayerDataFile second = csv("second.csv");
        Drop drop = new Drop(map[0], new SciVizSelection(first));
        map[0].drop(drop);
        // This drop comes after the first one, and its selection also carries an Integer of 1.
        map[0].drop(new Drop(map[0], new SciVizSelection(second, new Integer(1))));
        // the layers are read on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            // The body is empty because invokeAndWait returns only after every event queued before
            // it has run, so the reads queued by the drops have finished by then.
            public void run() {
            }
        });

        // Only the first drop's flags are checked.
        assertTrue(drop._accepted && drop._completed);
        LayerViewList model = map[0].getModel();
        assertEquals(2, model.getSize());
        // The later drop ends up at view index 0, the top, and pushes the first file down to index
        // 1.
        assertEquals(second, model.getView(0).getLayer().getInputMethod().getFile());
        assertEquals(first, model.getView(1).getLayer().getInputMethod().getFile());
    }
}
