/*
 * Writes small GPX files to a temporary folder, opens each through DataFileIndex and LayerFactory
 * as a chosen file would be opened, and checks the shape layer that results. The tests cover which
 * elements become records and fields, how coordinates and times are converted, and the layer's
 * extents. Values are read as getValue(field, record), and coordinates come back in radians, with
 * x as longitude and y as latitude.
 */
package edu.sydario.myworld.layer.io.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GPX waypoints opened as a point layer, with one field for each tag that some waypoint has. */
public class GPXLayerInputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() throws Exception {
        // Platform, messages and unit tables are set up once for the class, before any layer is
        // built.
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        UnitLoader.loadUnits();
    }

    @Test
    public void waypointsBecomePoints() throws Exception {
        File gpx = _folder.newFile("walk.gpx");
        // Two waypoints surround a track, and neither the track nor its name may add a record or a
        // field; only the first waypoint has a name and only the second an elevation.
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"45.5\" lon=\"-120.25\"><name>Camp</name></wpt>"
                + "<trk><name>ignored</name></trk>"
                + "<wpt lat=\"46\" lon=\"-121\"><ele>1500.5</ele></wpt></gpx>").getBytes("UTF-8"));

        // The data file index picks the input method for the file, and the factory builds the
        // layer from it.
        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(gpx)).getInputMethod());

        assertEquals(2, layer.getRecordCount());
        assertEquals(2, layer.getFieldCount());
        assertEquals("Name", layer.getFieldInformation(0).getName());
        assertEquals("Elevation", layer.getFieldInformation(1).getName());
        MapPoints camp = (MapPoints) layer.getMapFeature(0);
        // Camp's x is its longitude, -120.25 degrees, converted to radians; its y is its latitude.
        assertEquals(Math.toRadians(-120.25), camp.getX(0), 1e-6);
        assertEquals(Math.toRadians(45.5), camp.getY(0), 1e-6);
        assertEquals("Camp", layer.getValue(0, 0));
        // Camp has no ele tag, so its Elevation value is null rather than zero.
        assertNull(layer.getValue(1, 0));
        assertEquals(1500.5, ((Number) layer.getValue(1, 1)).doubleValue(), 1e-9);
    }

    @Test
    public void waypointTimesWithZoneAreRead() throws Exception {
        File gpx = _folder.newFile("times.gpx");
        // The three times are given as plain UTC, with a +01:00 offset, and with fractional
        // seconds.
        Files.write(gpx.toPath(), ("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"1\" lon=\"1\"><name>A</name><time>2024-01-31T10:00:00Z</time></wpt>"
                + "<wpt lat=\"2\" lon=\"2\"><name>B</name><time>2024-01-31T12:00:00+01:00</time></wpt>"
                + "<wpt lat=\"3\" lon=\"3\"><name>C</name><time>2024-01-31T12:00:00.500Z</time></wpt></gpx>").getBytes("UTF-8"));

        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(gpx)).getInputMethod());

        // Time is field 0 although every waypoint lists name before time, so field order does not
        // follow the order of tags in the file.
        assertEquals("Time", layer.getFieldInformation(0).getName());
        assertEquals(1706695200L, ((Number) layer.getValue(0, 0)).longValue());
        // Values are whole seconds since the epoch: noon at +01:00 is 11:00 UTC, 3600 seconds
        // after waypoint A at 10:00 UTC.
        assertEquals(1706698800L, ((Number) layer.getValue(0, 1)).longValue());
        // Noon UTC is 7200 seconds after A; the half second does not appear in the whole-second
        // value.
        assertEquals(1706702400L, ((Number) layer.getValue(0, 2)).longValue());
    }

    /** The layer's extents frame its waypoints, so it shows alone on a map. */
    @Test
    public void waypointsSetTheExtents() throws Exception {
        File gpx = _folder.newFile("three.gpx");
        // The extents are the minimum and maximum of each coordinate over all three points:
        // latitudes 45 to 46, longitudes -122 from the third point to -120 from the second.
        Files.write(gpx.toPath(), ("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><wpt lat=\"45\" lon=\"-121\"/>"
                + "<wpt lat=\"46\" lon=\"-120\"/><wpt lat=\"45.5\" lon=\"-122\"/></gpx>").getBytes("UTF-8"));

        LatLonRect extents = LayerFactory.getLayer(((LayerDataFile) DataFileIndex.getDataFile(gpx)).getInputMethod()).getExtents();

        assertEquals(45, extents.getBottom(AngularUnit.DEGREE), 1e-4);
        assertEquals(-122, extents.getLeft(AngularUnit.DEGREE), 1e-4);
        assertEquals(46, extents.getTop(AngularUnit.DEGREE), 1e-4);
        assertEquals(-120, extents.getRight(AngularUnit.DEGREE), 1e-4);
    }
}
