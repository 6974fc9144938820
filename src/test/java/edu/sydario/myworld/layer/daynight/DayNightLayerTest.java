package edu.sydario.myworld.layer.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.Robinson;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Color;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The night shadow of the day/night layer, and its settings kept in a .dnt layer file. */
public class DayNightLayerTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    }

    /** The night shadow of a day/night layer set to 12:00 UTC of the given day. */
    private MapPolygon shadowAtNoon(int year, int month, int day) throws Exception {
        DayNightLayer layer = (DayNightLayer) LayerFactory.getLayer(
            new DayNightLayerFile(new File(_folder.getRoot(), "sun.dnt")).getInputMethod());
        layer.setUseCurrentTime(false);
        GregorianCalendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(year, month, day, 12, 0);
        layer.setTime(noon.getTimeInMillis());
        return layer.getShadow();
    }

    @Test
    public void shadowFacesAwayFromSubSolarPointAtEquinoxNoon() throws Exception {
        // The shadow is a circle of just under 90 degrees round the point opposite the sun, with
        // evenly spaced vertices, so its vertices' unit vectors sum to a vector pointing at its
        // centre; the last vertex repeats the first.
        MapPolygon shadow = shadowAtNoon(2024, GregorianCalendar.MARCH, 20);
        double x = 0, y = 0, z = 0;
        for (int j = 0; j < shadow.getPointCount(0) - 1; j++) {
            double lon = shadow.getX(0, j);
            double lat = shadow.getY(0, j);
            x += Math.cos(lat) * Math.cos(lon);
            y += Math.cos(lat) * Math.sin(lon);
            z += Math.sin(lat);
        }
        double subSolarLat = Math.toDegrees(Math.atan2(-z, Math.hypot(x, y)));
        double subSolarLon = Math.toDegrees(Math.atan2(-y, -x));
        // almanac: declination +0.15 degrees; the equation of time (-7.5 minutes) puts the sun
        // 1.9 degrees east of Greenwich at 12:00 UTC
        assertEquals(0.15, subSolarLat, 0.1);
        assertEquals(1.9, subSolarLon, 0.2);
    }

    /**
     * At noon UTC of the June solstice the night is the south polar cap and the side round 180
     * degrees; at the December solstice it is the north polar cap.
     */
    @Test
    public void shadowCoversTheDarkPoleAtTheSolstices() throws Exception {
        Projection map = new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE);
        for (int month : new int[] {GregorianCalendar.JUNE, GregorianCalendar.DECEMBER}) {
            Poly shadow = shadowAtNoon(2026, month, 21).forwardProject(map);
            double darkPole = month == GregorianCalendar.JUNE ? -89 : 89;
            assertTrue(shadow.contains(0, darkPole));
            assertFalse(shadow.contains(0, -darkPole));
            assertTrue(shadow.contains(150, 0));
            assertTrue(shadow.contains(-150, 0));
            assertFalse(shadow.contains(0, 0));
        }
    }

    /** In Robinson the June night reaches the curved edge of the map round 180 degrees. */
    @Test
    public void shadowFollowsTheCurvedSeamInRobinson() throws Exception {
        Projection robinson = new Robinson(new Element("default"));
        Poly shadow = shadowAtNoon(2026, GregorianCalendar.JUNE, 21).forwardProject(robinson);
        assertTrue(shadow.contains(robinson.forwardPoint(170f, 0f, AngularUnit.DEGREE)));
        assertTrue(shadow.contains(robinson.forwardPoint(-170f, 0f, AngularUnit.DEGREE)));
    }

    @Test
    public void settingsComeBackFromTheSavedLayerFile() throws Exception {
        File dnt = new File(_folder.getRoot(), "night.dnt");
        DayNightLayer layer = (DayNightLayer) LayerFactory.getLayer(new DayNightLayerFile(dnt).getInputMethod());
        DayNightLayerView view = (DayNightLayerView) layer.createView();
        layer.setUseCurrentTime(false);
        layer.setTime(1000000000000L);
        layer.setUpdateInterval(60);
        view.setShadowColor(new Color(0, 0, 80, 120));
        LayerOutputMethod output = LayerFactory.getOutputMethods(view)[0];
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(dnt));
        output.saveLayer(view, true);

        LayerDataFile reopened = LayerFactory.getDataFileForLayerFile(new File(_folder.getRoot(), "night.myl"));
        DayNightLayer again = (DayNightLayer) LayerFactory.getLayer(reopened.getInputMethod());
        DayNightLayerView saved = (DayNightLayerView) again.createView();
        saved.unmarshal(again.getInputMethod().getMarshalledData());
        assertEquals(false, again.getUseCurrentTime());
        assertEquals(1000000000000L, again.getTime());
        assertEquals(60, again.getUpdateInterval());
        assertEquals(new Color(0, 0, 80, 120), saved.getShadowColor());
    }

    /** The name and lock given to the layer come back with it from its layer file. */
    @Test
    public void nameAndLockComeBackFromTheSavedLayerFile() throws Exception {
        File dnt = new File(_folder.getRoot(), "dusk.dnt");
        DayNightLayer layer = (DayNightLayer) LayerFactory.getLayer(new DayNightLayerFile(dnt).getInputMethod());
        layer.setName("Terminator");
        layer.setLocked(true);
        DayNightLayerView view = (DayNightLayerView) layer.createView();
        LayerOutputMethod output = LayerFactory.getOutputMethods(view)[0];
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(dnt));
        output.saveLayer(view, true);

        LayerDataFile reopened = LayerFactory.getDataFileForLayerFile(new File(_folder.getRoot(), "dusk.myl"));
        DayNightLayer again = (DayNightLayer) LayerFactory.getLayer(reopened.getInputMethod());
        assertEquals("Terminator", again.getName());
        assertTrue(again.isLocked());
    }
}
