/*
 * Serves a 2 x 2 rain grid from a temporary folder through a local THREDDS server started once for
 * the class and stopped after all tests. saveLink opens the grid from the server's catalog as a
 * layer and saves it through the first output method LayerFactory offers, which must write a .thl
 * link. One test reopens a link and compares the cells' sum and the field name with the served
 * grid. The other opens two links in turn and checks that the first keeps a content projection
 * named after its own link.
 */
package edu.sydario.myworld.layer.io.thredds;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;
import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvDataset;
import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/** A THREDDS grid layer saved as a .thl link, which opens the same served grid again. */
public class ThreddsLayerOutputMethodTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File folder = Files.createTempDirectory("thredds").toFile();
        folder.deleteOnExit();
        File nc = new File(folder, "rain.nc");
        nc.deleteOnExit();
        NetcdfFileWriteable writer = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension lat = writer.addDimension("lat", 2);
        Dimension lon = writer.addDimension("lon", 2);
        writer.addVariable("lat", DataType.FLOAT, new Dimension[] {lat}).addAttribute(new ucar.nc2.Attribute("units", "degrees_north"));
        writer.addVariable("lon", DataType.FLOAT, new Dimension[] {lon}).addAttribute(new ucar.nc2.Attribute("units", "degrees_east"));
        writer.addVariable("rain", DataType.FLOAT, new Dimension[] {lat, lon});
        writer.create();
        writer.write("lat", Array.factory(new float[] {-1, 0}));
        writer.write("lon", Array.factory(new float[] {30, 31}));
        writer.write("rain", Array.factory(float.class, new int[] {2, 2}, new float[] {1, 2, 4, 8}));
        writer.close();
        // Port 0 lets the server take any free port, which is why catalog addresses are built
        // through server.getURL.
        server = NetworkStandIn.start("--port", "0", "--thredds", folder.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static double sum(Object[][] cells) {
        double sum = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                sum += ((Number) cells[i][j]).doubleValue();
            }
        }
        return sum;
    }

    /** The served grid opened from the catalog as a layer, saved through the output method offered for it as the given link. */
    private static GridLayer saveLink(File link) throws Exception {
        InvCatalogImpl catalog = ThreddsUtils.CATALOG_FACTORY.readXML(server.getURL("/thredds/catalog.xml"));
        // The grid is the first dataset inside the catalog's first top-level dataset.
        InvDataset dataset = (InvDataset) ((InvDataset) catalog.getDatasets().get(0)).getDatasets().get(0);
        GridLayer layer = (GridLayer) LayerFactory.getLayer(ThreddsFactory.getInputMethod(dataset));
        LayerView view = layer.createView();
        // The first offered method is taken, and the next assertion pins it as the .thl link
        // writer.
        LayerOutputMethod output = LayerFactory.getOutputMethods(view)[0];
        assertEquals("thl", output.getFileExtension());
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(link));
        output.saveLayer(view, true);
        return layer;
    }

    @Test
    public void savedLinkOpensTheServedGridAgain() throws Exception {
        File link = new File(Files.createTempDirectory("links").toFile(), "rain.thl");
        GridLayer layer = saveLink(link);

        GridLayerInputMethod reopened = (GridLayerInputMethod) ((LayerDataFile) DataFileIndex.getDataFile(link)).getInputMethod();
        // 1 + 2 + 4 + 8 = 15; a sum is checked rather than positions, so it holds whatever row
        // order the reopened link uses.
        assertEquals(15, sum(reopened.getFieldData(0)), 1e-6);
        assertEquals(layer.getFieldInformation(0).getName(), reopened.getFieldInformation(0).getName());
    }

    /** Each link opened without a saved layer file has a projection of its own, still named after it once another is opened. */
    @Test
    public void eachLinkKeepsItsOwnProjection() throws Exception {
        File folder = Files.createTempDirectory("links").toFile();
        GridLayer first = null;
        for (String name : new String[] {"east", "west"}) {
            File link = new File(folder, name + ".thl");
            saveLink(link);
            // Deleting the .myl file beside the link makes it open without a saved layer file; if
            // none was written, delete just returns false.
            new File(folder, name + ".myl").delete();
            GridLayer layer = (GridLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(link)).getInputMethod());
            // Only the layer from east.thl is kept; west.thl is opened after it to check that the
            // second opening leaves the first projection's name alone.
            if (first == null) first = layer;
        }

        // The expected name is the localized layer.contentprojection.name string filled in with
        // the first link's file name.
        assertEquals(I18n.getString("layer.contentprojection.name", "east.thl"), first.getContentProjection().getName());
    }
}
