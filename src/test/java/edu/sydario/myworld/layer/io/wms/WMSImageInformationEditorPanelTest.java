/*
 * Checks that changing the selected service layer through the WMS information editor panel changes
 * what the existing generator draws. Two CSVs give the server one layer in the west and one in the
 * east, so the image bounds tell which layer was drawn. The test selects the west layer, builds an
 * ImageLayer through LayerFactory and opens the panel on it. It then swaps the selection in the
 * panel's tree model to the east layer, saves, and reads the bounds from the same generator
 * object.
 */
package edu.sydario.myworld.layer.io.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JTree;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

/** The layer information dialog of a WMS layer: another service layer ticked in its tree is drawn after saving. */
public class WMSImageInformationEditorPanelTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File west = File.createTempFile("west", ".csv");
        File east = File.createTempFile("east", ".csv");
        west.deleteOnExit();
        east.deleteOnExit();
        // West points span lon -80..-78 and lat 10..12, east points lon 100..104 and lat 30..33,
        // so no bound of one overlaps the other.
        Files.write(west.toPath(), "Lat,Lon,Name\n10,-80,a\n12,-78,b\n".getBytes("UTF-8"));
        Files.write(east.toPath(), "Lat,Lon,Name\n30,100,c\n33,104,d\n".getBytes("UTF-8"));
        // Each --wms option adds one CSV. The test takes sublayer 0 as west and sublayer 1 as
        // east, so the order of these arguments matters.
        server = NetworkStandIn.start("--port", "0", "--wms", west.getPath(), "--wms", east.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Searches the component tree depth first for the first JTree, and returns null when there is
     * none.
     */
    private static JTree tree(Container parent) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JTree) {
                return (JTree) children[i];
            }
            if (children[i] instanceof Container && tree((Container) children[i]) != null) {
                return tree((Container) children[i]);
            }
        }
        return null;
    }

    @Test
    public void layerTickedInTheDialogIsDrawn() throws Exception {
        GetMethod get = new GetMethod(WMSUtils.makeGetCapabilitiesURL(server.getURL("/wms")));
        WMSService service;
        try {
            assertEquals(200, HttpClientManager.getInstance().execute(get));
            service = WMSService.parse(JDOMUtils.read(FileUtils.createReader(get.getResponseBodyAsStream())));
        } finally {
            get.releaseConnection();
        }
        Object west = service.getSubLayers(service.getRootLayer()).get(0);
        service.setLayerSelected(west, true);
        ImageLayer layer = (ImageLayer) LayerFactory.getLayer(new WMSLayerInputMethod(service));
        // This generator object is kept and queried after saving, so the final check only sees
        // what saveChanges applied to it.
        WMSImageGenerator generator = (WMSImageGenerator) layer.getGenerator();
        WMSImageInformationEditorPanel panel = new WMSImageInformationEditorPanel(new ImageLayerView(layer), generator);

        // what a click on each layer's box in the dialog's tree does
        WMSService edited = (WMSService) tree(panel).getModel();
        // The tree's model is cast to WMSService. The west layer is unticked before the east is
        // ticked, leaving only the east layer selected.
        edited.setLayerSelected(edited.getSubLayers(edited.getRootLayer()).get(0), false);
        edited.setLayerSelected(edited.getSubLayers(edited.getRootLayer()).get(1), true);
        // The panel must report the change as unsaved before saveChanges applies it.
        assertTrue(panel.needsSaving());
        panel.saveChanges();

        Rectangle2D bounds = generator.getImage(null, null).getBounds();
        // Min longitude 100 and max latitude 33 come only from the east CSV. Had west also been
        // drawn, min longitude would be -80, so the generator draws the east layer alone.
        assertEquals(100, bounds.getMinX(), 0.05);
        assertEquals(33, bounds.getMaxY(), 0.05);
    }
}
