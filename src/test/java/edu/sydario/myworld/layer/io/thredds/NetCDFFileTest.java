package edu.sydario.myworld.layer.io.thredds;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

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

/** A local netCDF grid file opened as a grid layer. */
public class NetCDFFileTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    @Test
    public void gridFileOpensAsGridLayerWithItsCells() throws Exception {
        // a 2 x 3 lat/lon grid stored north row first, as many files are
        File nc = new File(_folder.getRoot(), "temperature.nc");
        NetcdfFileWriteable writer = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension lat = writer.addDimension("lat", 2);
        Dimension lon = writer.addDimension("lon", 3);
        writer.addVariable("lat", DataType.FLOAT, new Dimension[] {lat}).addAttribute(new Attribute("units", "degrees_north"));
        writer.addVariable("lon", DataType.FLOAT, new Dimension[] {lon}).addAttribute(new Attribute("units", "degrees_east"));
        writer.addVariable("temp", DataType.FLOAT, new Dimension[] {lat, lon}).addAttribute(new Attribute("units", "K"));
        writer.create();
        writer.write("lat", Array.factory(new float[] {11, 10}));
        writer.write("lon", Array.factory(new float[] {20, 21, 22}));
        writer.write("temp", Array.factory(float.class, new int[] {2, 3}, new float[] {4, 5, 6, 1, 2, 3}));
        writer.close();

        GridLayer layer = (GridLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(nc)).getInputMethod());

        GridDimensions dims = layer.getDimensions();
        assertEquals(2, dims.getRowCount());
        assertEquals(3, dims.getColumnCount());
        assertEquals(9.5, dims.getBottomY(), 1e-6);
        assertEquals(19.5, dims.getLeftX(), 1e-6);
        // row 0 is the southern row; the grid's field comes before the latitude, longitude and
        // area fields
        assertEquals(1, ((Number) layer.getValue(0, layer.getRecordIndex(0, 0))).doubleValue(), 1e-6);
        assertEquals(3, ((Number) layer.getValue(0, layer.getRecordIndex(0, 2))).doubleValue(), 1e-6);
        assertEquals(5, ((Number) layer.getValue(0, layer.getRecordIndex(1, 1))).doubleValue(), 1e-6);
    }
}
