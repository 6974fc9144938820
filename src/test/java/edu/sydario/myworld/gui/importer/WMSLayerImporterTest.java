/*
 * Runs the WMS importer against a local server that is started once for the class with a two-point
 * CSV as its data. The test selects that server's URL in the combo box and fetches its
 * capabilities with the button. It ticks the root's first sub-layer in the tree's model and checks
 * that the importer then yields an input method whose image covers the points. The server is
 * stopped after all tests.
 */
package edu.sydario.myworld.gui.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.layer.io.wms.WMSLayerInputMethod;
import edu.sydario.myworld.layer.io.wms.WMSService;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

/** Import ▸ WMS: the capabilities of the server typed in, one of its layers ticked, imported and drawn. */
public class WMSLayerImporterTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        StartedSciViz.start();
        // The points sit at lon 6, lat 45 and lon 8, lat 46; the file is deleted when the JVM
        // exits.
        File points = File.createTempFile("peaks", ".csv");
        points.deleteOnExit();
        Files.write(points.toPath(), "Lat,Lon,Name\n45,6,a\n46,8,b\n".getBytes("UTF-8"));
        // Port 0 lets the system choose a free port; getURL builds addresses on whichever port was
        // chosen.
        server = NetworkStandIn.start("--port", "0", "--wms", points.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void tickedServerLayerIsImported() throws Exception {
        final WMSLayerImporter importer = new WMSLayerImporter();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) Dialogs.find(importer, JComboBox.class)).setSelectedItem(server.getURL("/wms"));
            }
        });
        // Before capabilities are loaded and a layer is ticked, there is nothing to import.
        assertFalse(importer.hasInputMethod());
        Dialogs.press(importer, "layer.importer.wms.button.getcapabilities");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // what a click on the layer's box in the service tree does
                WMSService service = (WMSService) ((JTree) Dialogs.find(importer, JTree.class)).getModel();
                // get(0) takes the first sub-layer directly under the root layer.
                service.setLayerSelected(service.getSubLayers(service.getRootLayer()).get(0), true);
            }
        });
        assertTrue(importer.hasInputMethod());

        WMSLayerInputMethod input = (WMSLayerInputMethod) importer.getLayerInputMethod();
        Rectangle2D bounds = input.getGenerator().getImage(null, null).getBounds();
        // The west edge equals the smaller longitude, 6, and the north edge the larger latitude,
        // 46, each within 0.05.
        assertEquals(6, bounds.getMinX(), 0.05);
        assertEquals(46, bounds.getMaxY(), 0.05);
    }
}
