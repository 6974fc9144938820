package edu.sydario.myworld.layer.io.thredds;

import static org.junit.Assert.*;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.LatLonRectEnvelope;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvDataset;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/** A THREDDS grid served by the stand-in, opened from its catalog. */
public class ThreddsFactoryTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File folder = Files.createTempDirectory("thredds").toFile();
        folder.deleteOnExit();
        // a 2 x 3 lat/lon grid holding 1..6, row by row from the south
        float[] lons = {20, 21, 22};
        writeGrid(new File(folder, "temperature.nc"), new float[] {10, 11}, lons, new float[] {1, 2, 3, 4, 5, 6});
        // the same grid stored north first
        writeGrid(new File(folder, "temperature_north.nc"), new float[] {11, 10}, lons, new float[] {4, 5, 6, 1, 2, 3});
        // a 6 x 8 grid of lat 40..45, lon 10..17 holding 100 lat + lon
        float[] lats = new float[6], wideLons = new float[8], values = new float[48];
        for (int i = 0; i < 48; i++) {
            lats[i / 8] = 40 + i / 8;
            wideLons[i % 8] = 10 + i % 8;
            values[i] = 100 * lats[i / 8] + wideLons[i % 8];
        }
        writeGrid(new File(folder, "temperature_wide.nc"), lats, wideLons, values);
        // 0.5 degree cells of lat 59..60, lon 2..3 holding 1..4
        writeGrid(new File(folder, "temperature_half.nc"), new float[] {59.25f, 59.75f}, new float[] {2.25f, 2.75f}, new float[] {1, 2, 3, 4});
        server = NetworkStandIn.start("--port", "0", "--thredds", folder.getPath());
    }

    private static void writeGrid(File nc, float[] lats, float[] lons, float[] values) throws Exception {
        nc.deleteOnExit();
        NetcdfFileWriteable writer = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension lat = writer.addDimension("lat", lats.length);
        Dimension lon = writer.addDimension("lon", lons.length);
        writer.addVariable("lat", DataType.FLOAT, new Dimension[] {lat}).addAttribute(new Attribute("units", "degrees_north"));
        writer.addVariable("lon", DataType.FLOAT, new Dimension[] {lon}).addAttribute(new Attribute("units", "degrees_east"));
        writer.addVariable("temp", DataType.FLOAT, new Dimension[] {lat, lon}).addAttribute(new Attribute("units", "K"));
        writer.create();
        writer.write("lat", Array.factory(lats));
        writer.write("lon", Array.factory(lons));
        writer.write("temp", Array.factory(float.class, new int[] {lats.length, lons.length}, values));
        writer.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The cells of the catalog's dataset of that name that an area import of the box gets. */
    private static Object[][] area(String name, LatLonRect box) throws Exception {
        InvCatalogImpl catalog = ThreddsUtils.CATALOG_FACTORY.readXML(server.getURL("/thredds/catalog.xml"));
        for (Object d : catalog.getDatasets().get(0).getDatasets()) {
            if (((InvDataset) d).getName().equals(name))
                return ((GridLayerInputMethod) ThreddsFactory.getDataCollection((InvDataset) d)
                    .getLayerInputMethod(null, new LatLonRectEnvelope(box), null)).getFieldData(0);
        }
        throw new AssertionError(name + " is not in the catalog");
    }

    @Test
    public void catalogGridOpensWithTheServedCells() throws Exception {
        InvCatalogImpl catalog = ThreddsUtils.CATALOG_FACTORY.readXML(server.getURL("/thredds/catalog.xml"));
        InvDataset dataset = catalog.getDatasets().get(0).getDatasets().get(0);
        assertEquals("temperature.nc", dataset.getName());

        LayerInputMethod method = ThreddsFactory.getInputMethod(dataset);

        assertTrue(method instanceof GridLayerInputMethod);
        Object[][] cells = ((GridLayerInputMethod) method).getFieldData(0);
        double sum = 0;
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                sum += ((Number) cells[i][j]).doubleValue();
                count++;
            }
        }
        assertEquals(6, count);
        assertEquals(21, sum, 1e-6);
    }

    /** Marshalling a dataset leaves its catalog whole, so another dataset of it marshals as itself. */
    @Test
    public void marshallingADatasetLeavesItsCatalogWhole() throws Exception {
        InvCatalogImpl catalog = ThreddsUtils.CATALOG_FACTORY.readXML(server.getURL("/thredds/catalog.xml"));
        InvDataset collection = catalog.getDatasets().get(0);
        InvDataset first = collection.getDatasets().get(0);
        ThreddsUtils.marshalDataset(first, new Element("dataset"));

        assertSame(collection, catalog.getDatasets().get(0));
        assertSame(collection, first.getParent());
        InvDataset second = collection.getDatasets().get(1);
        assertEquals(second.getName(), ThreddsUtils.unmarshalDataset(ThreddsUtils.marshalDataset(second, new Element("dataset"))).getName());
    }

    /** An area reaching the grid's east edge imports just the cells it touches: lon 21..22, lat 10. */
    @Test
    public void areaAtTheGridsEdgeGivesTheCellsItTouches() throws Exception {
        Object[][] cells = area("temperature.nc", new LatLonRect.Float(10.2f, 21.2f, 0.2f, 1f, AngularUnit.DEGREE));
        assertEquals(1, cells.length);
        assertEquals(2, cells[0].length);
        assertEquals(3, ((Number) cells[0][1]).doubleValue(), 1e-6);
    }

    /**
     * An area whose edges lie on cell edges takes no cell beyond them: lon 20, lat 10; and
     * Left 12.5, Right 15.5, Bottom 42.5, Top 43.5, whose right and top come back from float radians
     * just past their edges, takes lon 13..15, lat 43; Left 15.5 and Bottom 59.5, which come back
     * just below theirs, take lon 16, lat 43 and lat 59.75.
     */
    @Test
    public void areaEndingOnACellEdgeStopsThere() throws Exception {
        Object[][] cells = area("temperature.nc", new LatLonRect.Float(9.5f, 19.5f, 1f, 1f, AngularUnit.DEGREE));
        assertEquals(1, cells.length);
        assertEquals(1, cells[0].length);
        assertEquals(1, ((Number) cells[0][0]).doubleValue(), 1e-6);
        cells = area("temperature_wide.nc", new LatLonRect.Float(42.5f, 12.5f, 1f, 3f, AngularUnit.DEGREE));
        assertEquals(1, cells.length);
        assertEquals(3, cells[0].length);
        assertEquals(4313, ((Number) cells[0][0]).doubleValue(), 1e-6);
        assertEquals(4315, ((Number) cells[0][2]).doubleValue(), 1e-6);
        cells = area("temperature_wide.nc", new LatLonRect.Float(42.5f, 15.5f, 1f, 1f, AngularUnit.DEGREE));
        assertEquals(1, cells[0].length);
        assertEquals(4316, ((Number) cells[0][0]).doubleValue(), 1e-6);
        cells = area("temperature_half.nc", new LatLonRect.Float(59.5f, 2f, 0.5f, 1f, AngularUnit.DEGREE));
        assertEquals(1, cells.length);
        assertEquals(3, ((Number) cells[0][0]).doubleValue(), 1e-6);
    }

    /** An area of a grid stored north first gets its own rows' values: lat 11, lon 21..22. */
    @Test
    public void areaOfANorthFirstGridGetsItsOwnRows() throws Exception {
        Object[][] cells = area("temperature_north.nc", new LatLonRect.Float(11.2f, 21.2f, 0.2f, 1f, AngularUnit.DEGREE));
        assertEquals(1, cells.length);
        assertEquals(5, ((Number) cells[0][0]).doubleValue(), 1e-6);
        assertEquals(6, ((Number) cells[0][1]).doubleValue(), 1e-6);
    }
}
