/*
 * Tests a WMS layer end to end against a NetworkStandIn server on a free port. GetCapabilities is
 * fetched and parsed into a WMSService, one sublayer is selected, and the generator's GetMap image
 * is checked for its geographic bounds and for pixel alpha at and between the two CSV points. A
 * second test builds a WMSRecord by hand that names a layer the server lacks, and expects the
 * service exception to come back as an IOException. Both tests share one server, started before
 * them and stopped after.
 */
package edu.sydario.myworld.layer.io.wms;

import static org.junit.Assert.*;

import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.Platform;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

/** A WMS layer, from the stand-in's capabilities to a drawn GetMap image. */
public class WMSImageGeneratorTest {

    /**
     * Shared by both tests: set in startServer and stopped in stopServer, so a test must not stop
     * it itself.
     */
    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        // The CSV lists latitude before longitude, so the two points sit at lon 10, lat 20 and lon
        // 12, lat 21; these give the bounds and pixels checked below.
        File points = File.createTempFile("towns", ".csv");
        points.deleteOnExit();
        Files.write(points.toPath(), "Lat,Lon,Name\n20,10,a\n21,12,b\n".getBytes("UTF-8"));
        // Port 0 leaves the port choice to the server, so tests build addresses through getURL
        // instead of fixing a port.
        server = NetworkStandIn.start("--port", "0", "--wms", points.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A status other than 200 fails the calling test before any parsing. The connection is
     * released in finally, whether parsing succeeds or throws.
     */
    private static WMSService getCapabilities() throws Exception {
        GetMethod get = new GetMethod(WMSUtils.makeGetCapabilitiesURL(server.getURL("/wms")));
        try {
            assertEquals(200, HttpClientManager.getInstance().execute(get));
            return WMSService.parse(JDOMUtils.read(FileUtils.createReader(get.getResponseBodyAsStream())));
        } finally {
            get.releaseConnection();
        }
    }

    /**
     * Maps a geographic (lon, lat) to an image pixel by inverting the graphic's transform, then
     * reads that pixel's alpha. The int casts truncate, so a point falls into the pixel that
     * contains it.
     */
    private static int alphaAt(ImageGraphic graphic, double lon, double lat) throws Exception {
        Point2D pixel = graphic.getTransform().inverseTransform(new Point2D.Double(lon, lat), null);
        RenderedImage image = graphic.getImage();
        Raster raster = image.getData();
        return image.getColorModel().getAlpha(raster.getDataElements((int) pixel.getX(), (int) pixel.getY(), null));
    }

    @Test
    public void selectedLayerIsDrawnForItsBounds() throws Exception {
        WMSService service = getCapabilities();
        // Takes the first sublayer of the root; selecting it gives the service a record, as
        // asserted next.
        Object layer = service.getSubLayers(service.getRootLayer()).get(0);
        service.setLayerSelected(layer, true);
        assertTrue(service.hasRecord());

        ImageGraphic graphic = new WMSLayerInputMethod(service).getGenerator().getImage(null, null);

        Rectangle2D bounds = graphic.getBounds();
        // Longitude 10 and latitude 21 are the western and northern extremes of the two points,
        // with 0.05 degrees of tolerance.
        assertEquals(10, bounds.getMinX(), 0.05);
        assertEquals(21, bounds.getMaxY(), 0.05);
        // the points are drawn, the space between them stays transparent
        assertEquals(255, alphaAt(graphic, 10, 20));
        assertEquals(255, alphaAt(graphic, 12, 21));
        // (11, 20.5) is the midpoint between the two points, away from both markers.
        assertEquals(0, alphaAt(graphic, 11, 20.5));
    }

    @Test
    public void serviceExceptionInsteadOfAnImageIsAnIOException() throws Exception {
        // The bounds 10..12 by 20..21 cover the CSV points, so the only bad input is the layer
        // name.
        WMSRecord record = new WMSRecord(server.getURL("/wms?"), new String[] {"nosuchlayer"},
                                         new SRS("EPSG:4326"), new Rectangle2D.Double(10, 20, 2, 1), null);
        try {
            new WMSImageGenerator(record).getImage(null, null);
            fail("no image expected");
        } catch (IOException e) {
            // The message must carry the requested layer name; passing it as the assert message
            // shows the actual text on failure.
            assertTrue(e.getMessage(), e.getMessage().contains("nosuchlayer"));
        }
    }
}
