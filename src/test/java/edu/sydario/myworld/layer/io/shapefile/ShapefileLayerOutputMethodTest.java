/*
 * Builds shape layers in memory with a string, a number and a date field, saves each through the
 * shapefile output method that LayerFactory offers for its view, and opens the written file again
 * to compare shapes and values. input creates the fields, values supplies one list per shape in
 * the same field order, and saveAndLoad does the save and the reload. Coordinates are given in
 * degrees and read back in radians.
 */
package edu.sydario.myworld.layer.io.shapefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.layer.shape.ShapeLayerView;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.SymbolFont;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Shape layers saved as shapefiles through the output method LayerFactory offers, and read back. */
public class ShapefileLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        SymbolFont.load();
    }

    private static DateValue date(int year, int month, int day) {
        // clear() zeroes the time of day and every other field first, so two calls for the same
        // day give equal DateValues that assertEquals can compare after reading back.
        Calendar calendar = Calendar.getInstance(DateValue.TIME_ZONE);
        calendar.clear();
        // Calendar months start at zero, so month 3 is set as 2, which is March.
        calendar.set(year, month - 1, day);
        return new DateValue(calendar.getTime(), DateValue.DATE);
    }

    /**
     * The field order name, count, day fixes the indices the point test reads with getValue: 0, 1
     * and 2.
     */
    private static MemoryShapeLayerInputMethod input(ShapeType type) {
        MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("test", type);
        input.addField(new FieldInformationImpl("name", FieldType.STRING));
        input.addField(new FieldInformationImpl("count", FieldType.NUMBER));
        input.addField(new FieldInformationImpl("day", FieldType.DATE));
        return input;
    }

    private static List values(Object name, Object count, Object day) {
        List values = new MyArrayList();
        values.add(name);
        values.add(count);
        values.add(day);
        return values;
    }

    /**
     * The builder takes longitude first, so x is longitude and y is latitude.
     */
    private static MapFeature point(double lon, double lat) {
        MapPointsBuilder builder = new MapPointsBuilder();
        builder.beginPoints();
        builder.add(lon, lat, AngularUnit.DEGREE);
        return builder.finishPoints();
    }

    /** Saves the layer as a shapefile and loads the file written. */
    private ShapeLayer saveAndLoad(MemoryShapeLayerInputMethod input, String fileName) throws Exception {
        ShapeLayerView view = new ShapeLayerView((ShapeLayerImpl) LayerFactory.getLayer(input));
        LayerOutputMethod output = null;
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        // The method is chosen by its extension; the last one offering shp wins, and if none does,
        // output stays null.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getFileExtension().equals("shp")) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), fileName)));
        output.saveLayer(view, false);
        return (ShapeLayer) LayerFactory.getLayer(output.getInputMethod());
    }

    @Test
    public void pointLayerReadsBackShapesAndValues() throws Exception {
        MemoryShapeLayerInputMethod input = input(ShapeType.POINT);
        // A comma inside the name, a missing count and two days in different centuries test that
        // text, empty numbers and early dates survive the attribute table.
        input.addShape(point(10.5, 20.25), values("Alpha, the first", new Float(2.5f), date(2020, 3, 15)));
        input.addShape(point(-100, 45), values("Beta", null, date(1899, 12, 31)));

        ShapeLayer layer = saveAndLoad(input, "points.shp");

        assertSame(ShapeType.POINT, layer.getShapeType());
        assertEquals(2, layer.getRecordCount());
        assertEquals(3, layer.getFieldCount());
        MapPoints second = (MapPoints) layer.getMapFeature(1);
        assertEquals(Math.toRadians(-100), second.getX(0), 1e-6);
        assertEquals(Math.toRadians(45), second.getY(0), 1e-6);
        assertEquals("Alpha, the first", layer.getValue(0, 0));
        // 2.5 is exact in binary, so it must read back with no tolerance.
        assertEquals(2.5, ((Number) layer.getValue(1, 0)).doubleValue(), 0);
        // The missing count comes back null, not zero.
        assertNull(layer.getValue(1, 1));
        assertEquals(date(2020, 3, 15), layer.getValue(2, 0));
        assertEquals(date(1899, 12, 31), layer.getValue(2, 1));
    }

    @Test
    public void polygonLayerKeepsRingsAndReusesItsAreaFields() throws Exception {
        MapPolyBuilder builder = new MapPolyBuilder();
        builder.beginPoly();
        // Each ring is closed by repeating its first point, giving 5 points; the outer 0 to 4
        // square runs clockwise and the 1 to 2 hole counter-clockwise, the winding shapefiles use
        // for outer rings and holes.
        double[][] rings = {{0, 0, 0, 4, 4, 4, 4, 0, 0, 0}, {1, 1, 2, 1, 2, 2, 1, 2, 1, 1}};
        for (int r = 0; r < rings.length; r++) {
            builder.beginRing();
            for (int i = 0; i < rings[r].length; i += 2) {
                builder.add(rings[r][i], rings[r][i + 1], AngularUnit.DEGREE);
            }
        }
        MemoryShapeLayerInputMethod input = input(ShapeType.POLYGON);
        // The count is an Integer here and must come back as the exact whole number 1234567.
        input.addShape(builder.finishPolygon(), values("field", new Integer(1234567), date(2001, 1, 1)));

        ShapeLayer layer = saveAndLoad(input, "polygons.shp");

        assertSame(ShapeType.POLYGON, layer.getShapeType());
        // area and perimeter come first, saved and recognised rather than added again
        assertEquals(5, layer.getFieldCount());
        MapPolygon polygon = (MapPolygon) layer.getMapFeature(0);
        assertEquals(2, polygon.getRingCount());
        // The hole keeps all five of its points, the closing one included.
        assertEquals(5, polygon.getPointCount(1));
        // Ring 1's third pair is (2, 2), so its x is 2 degrees; ring 0's second pair is (0, 4), so
        // its y is 4.
        assertEquals(Math.toRadians(2), polygon.getX(1, 2), 1e-6);
        assertEquals(Math.toRadians(4), polygon.getY(0, 1), 1e-6);
        // The area and perimeter fields take indices 0 and 1, which moves name, count and day to
        // 2, 3 and 4.
        assertEquals("field", layer.getValue(2, 0));
        assertEquals(1234567, ((Number) layer.getValue(3, 0)).intValue());
        assertEquals(date(2001, 1, 1), layer.getValue(4, 0));
    }
}
