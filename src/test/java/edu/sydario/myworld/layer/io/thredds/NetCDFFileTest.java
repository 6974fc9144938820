/*
 * Writes small netCDF files into a per-test temporary folder with the NetCDF-Java writer and opens
 * them through DataFileIndex and LayerFactory as layers. openGrid builds the grid fixture, stored
 * north row first with one NaN cell. One test checks that grid's dimensions, cell values and
 * extents, and another saves it as an ASCII grid and reads it back. A two-record point file checks
 * that point extents come from the points read.
 */
package edu.sydario.myworld.layer.io.thredds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridLayerOutputMethodTest;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/** Local netCDF files opened as layers, and a grid saved as an ASCII grid. */
public class NetCDFFileTest {

    /**
     * A fresh folder is made for each test and removed after it, so the fixed file names never
     * clash.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    /** A 2 x 3 lat/lon grid with one empty cell, stored north row first, as many files are. */
    private GridLayer openGrid() throws Exception {
        File nc = new File(_folder.getRoot(), "temperature.nc");
        // The second argument turns off prefilling with fill values, since every variable is
        // written in full below.
        NetcdfFileWriteable writer = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension lat = writer.addDimension("lat", 2);
        Dimension lon = writer.addDimension("lon", 3);
        writer.addVariable("lat", DataType.FLOAT, new Dimension[] {lat}).addAttribute(new Attribute("units", "degrees_north"));
        writer.addVariable("lon", DataType.FLOAT, new Dimension[] {lon}).addAttribute(new Attribute("units", "degrees_east"));
        writer.addVariable("temp", DataType.FLOAT, new Dimension[] {lat, lon}).addAttribute(new Attribute("units", "K"));
        // create ends define mode, so all dimensions, variables and attributes must be added
        // before it and all writes must come after it.
        writer.create();
        writer.write("lat", Array.factory(new float[] {11, 10}));
        writer.write("lon", Array.factory(new float[] {20, 21, 22}));
        // The values are in row-major order: the first three belong to lat 11 (NaN, 5, 6) and the
        // last three to lat 10 (1, 2, 3).
        writer.write("temp", Array.factory(float.class, new int[] {2, 3}, new float[] {Float.NaN, 5, 6, 1, 2, 3}));
        writer.close();

        return (GridLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(nc)).getInputMethod());
    }

    @Test
    public void gridFileOpensAsGridLayerWithItsCells() throws Exception {
        GridLayer layer = openGrid();

        GridDimensions dims = layer.getDimensions();
        assertEquals(2, dims.getRowCount());
        assertEquals(3, dims.getColumnCount());
        // Centres one degree apart put the lower edge half a cell below the lowest centre, 10 -
        // 0.5 = 9.5; the left edge is likewise 20 - 0.5 = 19.5.
        assertEquals(9.5, dims.getBottomY(), 1e-6);
        assertEquals(19.5, dims.getLeftX(), 1e-6);
        // row 0 is the southern row; the grid's field comes before the latitude, longitude and
        // area fields
        assertEquals(1, ((Number) layer.getValue(0, layer.getRecordIndex(0, 0))).doubleValue(), 1e-6);
        // Row 0 is lat 10, so column 2 (lon 22) holds 3, while cell (1, 1) is lat 11, lon 21,
        // holding 5: the file's row order is reversed.
        assertEquals(3, ((Number) layer.getValue(0, layer.getRecordIndex(0, 2))).doubleValue(), 1e-6);
        assertEquals(5, ((Number) layer.getValue(0, layer.getRecordIndex(1, 1))).doubleValue(), 1e-6);
        // the layer's extents frame its cells, so it shows alone on a map
        assertEquals(9.5, layer.getExtents().getBottom(AngularUnit.DEGREE), 1e-4);
        // The right edge is the last centre plus half a cell: 22 + 0.5 = 22.5.
        assertEquals(22.5, layer.getExtents().getRight(AngularUnit.DEGREE), 1e-4);
    }

    /** A local netCDF point file: the layer's extents frame the points it read. */
    @Test
    public void pointFileFramesItsPoints() throws Exception {
        File nc = new File(_folder.getRoot(), "points.nc");
        NetcdfFileWriteable writer = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension[] record = {writer.addUnlimitedDimension("record")};
        // These global attributes mark the file as a point dataset and name its latitude,
        // longitude and time variables.
        writer.addGlobalAttribute("Conventions", "Unidata Observation Dataset v1.0");
        writer.addGlobalAttribute("cdm_datatype", "Point");
        writer.addGlobalAttribute("latitude_coordinate", "lat");
        writer.addGlobalAttribute("longitude_coordinate", "lon");
        writer.addGlobalAttribute("time_coordinate", "time");
        writer.addVariable("lat", DataType.FLOAT, record);
        writer.addVariable("lon", DataType.FLOAT, record);
        writer.addVariable("time", DataType.DOUBLE, record).addAttribute(new Attribute("units", "seconds since 2000-01-01"));
        writer.create();
        writer.write("lat", Array.factory(new float[] {40, 42}));
        writer.write("lon", Array.factory(new float[] {-90, -92}));
        writer.write("time", Array.factory(new double[] {0, 60}));
        writer.close();

        // The bottom is the smaller latitude, 40, and the right is the larger longitude, -90, with
        // no padding around the points.
        LatLonRect extents = LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(nc)).getInputMethod()).getExtents();

        assertEquals(40, extents.getBottom(AngularUnit.DEGREE), 1e-4);
        assertEquals(-90, extents.getRight(AngularUnit.DEGREE), 1e-4);
    }

    /** NaN, the grid's no-data value, is written as a NODATA value the ASCII grid format holds. */
    @Test
    public void gridSavesAsAsciiGrid() throws Exception {
        GridLayer layer = AsciiGridLayerOutputMethodTest.saveAndReopen(openGrid().createView(),
            new File(_folder.getRoot(), "temperature.asc"));

        // Rows come back south first: row 0 is lat 10 (1, 2, 3) and row 1 is lat 11 (NaN, 5, 6).
        Object[][] read = layer.getFieldData(0, layer.getNativeDimensions(0));
        // Because the comparison is with a Float object, the cells must come back as Float, not
        // just as equal numbers.
        assertEquals(new Float(1), read[0][0]);
        assertEquals(new Float(6), read[1][2]);
        assertTrue(Float.isNaN(((Number) read[1][0]).floatValue()));
    }
}
