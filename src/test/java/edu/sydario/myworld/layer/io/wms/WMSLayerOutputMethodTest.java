/*
 * Round-trips a WMS layer through its saved link file. A layer built from the server's
 * capabilities, with its first sublayer selected, is saved to a .wms_xml file in a temporary
 * folder using the first output method LayerFactory offers, which must be a WMSLayerOutputMethod.
 * The output method's input method then reopens the layer. The reopened generator must have a
 * record and draw an image whose bounds match the CSV points. The server is started once for the
 * class and stopped after it.
 */
package edu.sydario.myworld.layer.io.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.Platform;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sciviz.standin.NetworkStandIn;

/** A WMS layer saved as a .wms_xml link, which draws the same service layer when opened again. */
public class WMSLayerOutputMethodTest {

    private static NetworkStandIn server;

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the saved link never
     * outlives the test.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File points = File.createTempFile("wells", ".csv");
        points.deleteOnExit();
        // Points at lon 40, lat -3 and lon 44, lat -1; the checks below expect min longitude 40
        // and max latitude -1.
        Files.write(points.toPath(), "Lat,Lon,Name\n-3,40,a\n-1,44,b\n".getBytes("UTF-8"));
        server = NetworkStandIn.start("--port", "0", "--wms", points.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void savedLinkDrawsTheSameServiceLayer() throws Exception {
        GetMethod get = new GetMethod(WMSUtils.makeGetCapabilitiesURL(server.getURL("/wms")));
        WMSService service;
        try {
            assertEquals(200, HttpClientManager.getInstance().execute(get));
            service = WMSService.parse(JDOMUtils.read(FileUtils.createReader(get.getResponseBodyAsStream())));
        } finally {
            get.releaseConnection();
        }
        service.setLayerSelected(service.getSubLayers(service.getRootLayer()).get(0), true);
        ImageLayerView view = new ImageLayerView((ImageLayer) LayerFactory.getLayer(new WMSLayerInputMethod(service)));
        // Index 0 is asserted to be the WMS output method, so if another method came first the
        // test fails here instead of writing another format.
        LayerOutputMethod output = LayerFactory.getOutputMethods(view)[0];
        assertTrue(output instanceof WMSLayerOutputMethod);
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), "wells.wms_xml")));
        output.saveLayer(view, true);

        // Reopens through the input method the output method hands back after saving, not through
        // the WMSLayerInputMethod built above.
        ImageLayer reopened = (ImageLayer) LayerFactory.getLayer(output.getInputMethod());
        WMSImageGenerator generator = (WMSImageGenerator) reopened.getGenerator();
        // A record on the reopened service shows that the layer selection survived the save.
        assertTrue(generator.getService().hasRecord());
        Rectangle2D bounds = generator.getImage(null, null).getBounds();
        assertEquals(40, bounds.getMinX(), 0.05);
        assertEquals(-1, bounds.getMaxY(), 0.05);
    }
}
