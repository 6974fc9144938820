/*
 * Imports layers from a local ArcIMS server that ArcIMSStandIn starts over two CSV files written
 * here: city points with names, populations and dates, and one lake polygon given as WKT. The
 * server starts once for the class and stops after the last test. Each test builds a path of
 * connection string, service name and content index, the same shape the importer's tree uses. It
 * resolves the path to a served layer with ArcIMSUtils.getLayerForPath and wraps that layer with
 * ArcIMSFactory.getInputMethod. The tests cover feature values and extents, image drawing with a
 * sublayer hidden, a link file saved and reopened, and a path to a service that does not exist.
 */
package edu.sydario.myworld.layer.io.arcims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.map.dpy.FeatureLayer;
import com.esri.mo2.map.img.ImageServerLayer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sciviz.standin.ArcIMSStandIn;

/**
 * Imports layers from the ArcIMS stand-in, serving two layers made here, through the paths that
 * the importer and the link files give.
 */
public class ArcIMSFactoryTest {

    /**
     * A static class rule creates the folder before startServer and removes it after stopServer,
     * so the served data lasts for every test.
     */
    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    private static ArcIMSStandIn _server;

    @BeforeClass
    public static void startServer() throws IOException {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        UnitLoader.loadUnits();
        // Beta's quoted name contains a comma, and its empty pop and founded cells test missing
        // values.
        File data = _folder.newFolder("world");
        write(new File(data, "cities.csv"),
            "name,pop,founded,lon,lat\n"
            + "Alpha,1200,1850-03-01,12,8\n"
            + "\"Beta, North\",,,-30,-10\n");
        // The lake is the square from 0 to 10 on both axes, which the image test probes inside and
        // beside.
        write(new File(data, "lakes.csv"),
            "wkt,name\n\"POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))\",Big\n");
        _server = ArcIMSStandIn.start(data, 0);
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    /**
     * Writes the text with the platform's default encoding; the contents above are plain ASCII.
     */
    private static void write(File file, String text) throws IOException {
        Writer w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    /** [connection, service, content index, ...] as the importer's tree builds it. */
    private static List path(String service, int index) {
        List path = new MyArrayList();
        // The first element is the string form of an ArcIms4Connection to the server's URL,
        // matching the key the importer's tree uses.
        path.add(new ArcIms4Connection(_server.getURL(), null, null).toString());
        path.add(service);
        // The content index is stored as an Integer object, as the importer's tree stores it.
        path.add(new Integer(index));
        return path;
    }

    /**
     * Looks fields up by name, so the test does not depend on the order the server gives them. A
     * missing field fails the test with its name.
     */
    private static int field(DatabaseLayer layer, String name) {
        for (int i = 0; i < layer.getFieldCount(); i++)
            if (layer.getFieldInformation(i).getName().equals(name)) return i;
        throw new AssertionError("no field " + name);
    }

    @Test
    public void featureLayerHoldsTheServedFeaturesAndValues() throws IOException {
        List path = path("world_features", 0);
        FeatureLayer served = (FeatureLayer) ArcIMSUtils.getLayerForPath(path);
        Layer layer = LayerFactory.getLayer(ArcIMSFactory.getInputMethod(served, path));

        DatabaseLayer db = (DatabaseLayer) layer;
        assertEquals(2, db.getRecordCount());
        assertEquals("Alpha", db.getValue(field(db, "name"), 0));
        assertEquals("Beta, North", db.getValue(field(db, "name"), 1));
        assertEquals(1200, ((Number) db.getValue(field(db, "pop"), 0)).intValue());
        // Beta's empty pop cell must come back as null, not zero.
        assertNull(db.getValue(field(db, "pop"), 1));
        // The founded column, written as ISO dates, must be typed as date-time and hold DateValue
        // objects.
        assertEquals(FieldType.DATE_TIME, db.getFieldInformation(field(db, "founded")).getType());
        assertTrue(db.getValue(field(db, "founded"), 0) instanceof DateValue);
        assertNull(db.getValue(field(db, "founded"), 1));
        // The extents come from the two cities: latitudes 8 and -10 give the bottom of -10, and
        // longitudes 12 and -30 give the right of 12.
        assertEquals(-10, layer.getExtents().getBottom(AngularUnit.DEGREE), 1e-4);
        assertEquals(12, layer.getExtents().getRight(AngularUnit.DEGREE), 1e-4);
    }

    @Test
    public void imageLayerDrawsTheVisibleSublayers() throws IOException {
        List path = path("world_image", 0);
        ImageServerLayer served = (ImageServerLayer) ArcIMSUtils.getLayerForPath(path);
        ArcIMSImageLayerInputMethod input =
            (ArcIMSImageLayerInputMethod) ArcIMSFactory.getInputMethod(served, path);
        ArcIMSImageGenerator generator = (ArcIMSImageGenerator) input.getGenerator();

        //the lake covers 0..10 x 0..10: (5, 3) lies in it, (11, 3) beside it
        Rectangle2D extent = new Rectangle2D.Double(0, 0, 12, 6);
        // A 12 by 6 extent should yield an image twice as wide as it is high, within 0.01.
        ImageGraphic graphic = generator.getImage(null, extent);
        assertEquals(2.0, graphic.getImage().getWidth() / (double) graphic.getImage().getHeight(), 0.01);
        // (5, 3) lies inside the lake, so some colour must be drawn there.
        assertTrue(alpha(graphic, 5, 3) > 0);
        // (11, 3) lies east of the lake's edge at 10, so it must stay fully transparent.
        assertEquals(0, alpha(graphic, 11, 3));

        //hiding the lakes sublayer leaves that place empty
        ImageLayerState state = (ImageLayerState) generator.getState().clone();
        state.setLayerSelected(sublayer(state, "lakes"), false);
        generator.setState(state);
        // With the lakes sublayer hidden, nothing covers (5, 3).
        assertEquals(0, alpha(generator.getImage(null, extent), 5, 3));
    }

    /** Alpha of the pixel at a map position. */
    private static int alpha(ImageGraphic graphic, double x, double y) {
        // Inverting the graphic's transform maps a map position to a pixel. getRGB packs alpha
        // into the top byte, and the unsigned shift by 24 yields it as 0 to 255, so an opaque
        // pixel gives 255.
        try {
            Point2D pixel = graphic.getTransform().inverseTransform(new Point2D.Double(x, y), null);
            return ((BufferedImage) graphic.getImage()).getRGB((int) pixel.getX(), (int) pixel.getY()) >>> 24;
        } catch (NoninvertibleTransformException ex) {
            // Turns a transform that cannot be inverted into a test failure.
            throw new AssertionError(ex);
        }
    }

    private static Object sublayer(ImageLayerState state, String name) {
        // Only the root layer's direct children are searched, matched by their string form.
        List layers = state.getSubLayers(state.getRootLayer());
        for (int i = 0; i < layers.size(); i++)
            if (layers.get(i).toString().equals(name)) return layers.get(i);
        throw new AssertionError("no sublayer " + name);
    }

    @Test
    public void savedLinkOpensTheSameLayerAgain() throws IOException {
        List path = path("world_image", 0);
        ImageServerLayer served = (ImageServerLayer) ArcIMSUtils.getLayerForPath(path);
        ArcIMSImageLayerInputMethod input =
            (ArcIMSImageLayerInputMethod) ArcIMSFactory.getInputMethod(served, path);
        ArcIMSImageGenerator generator = (ArcIMSImageGenerator) input.getGenerator();
        // Hides the cities sublayer before saving, so the test can tell whether the sublayer
        // choice survives the link file.
        ImageLayerState state = (ImageLayerState) generator.getState().clone();
        state.setLayerSelected(sublayer(state, "cities"), false);
        generator.setState(state);
        Layer layer = LayerFactory.getLayer(input);

        File link = new File(_folder.getRoot(), "world.aims_lnk");
        ArcIMSLayerOutputMethod output = new ArcIMSLayerOutputMethod();
        output.setOutputFile(new ArcIMSLinkFile(link));
        // Writes the layer as an .aims_lnk link file through the ArcIMS output method.
        output.saveLayer(layer.createView(), false);

        LayerInputMethod reopened = new ArcIMSLinkFile(link).getInputMethod();
        assertNotNull(reopened);
        // The reopened input method must carry the same path and an equal image state, including
        // the hidden cities sublayer.
        assertEquals(path, ((ArcIMSLayerInputMethod) reopened).getPath());
        assertEquals(state,
            ((ArcIMSImageGenerator) ((ArcIMSImageLayerInputMethod) reopened).getGenerator()).getState());
    }

    @Test(expected = IOException.class)
    public void pathToAMissingServiceFails() throws IOException {
        // Only world_features and world_image are used above, and world_roads is expected to fail
        // with an IOException.
        ArcIMSUtils.getLayerForPath(path("world_roads", 0));
    }

}
