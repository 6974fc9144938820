/*
 * Round-trips graticule settings through a .grt layer file. The spacing and three colours are set
 * on a view, which is saved through the first output method LayerFactory offers. The layer is then
 * reopened from the .myl file with the same base name, and the saved view data is unmarshalled
 * into a fresh view. A second test checks that an untouched editor panel writes back the same
 * spacing.
 */
package edu.sydario.myworld.layer.graticule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.Color;
import java.io.File;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A graticule's spacing and colours, as its editor panel hands them on, saved in a .grt layer and opened again. */
public class GraticuleLayerFileTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Besides Platform and I18n, the units are loaded here, before any graticule layer is created.
     */
    @BeforeClass
    public static void initialize() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        UnitLoader.loadUnits();
    }

    @Test
    public void settingsComeBackFromTheSavedLayerFile() throws Exception {
        File grt = new File(_folder.getRoot(), "lines.grt");
        GraticuleLayer layer = (GraticuleLayer) LayerFactory.getLayer(new GraticuleLayerFile(grt).getInputMethod());
        GraticuleLayerView view = (GraticuleLayerView) layer.createView();
        view.setSpacing(15);
        view.setLineColor(Color.GREEN);
        view.setEquatorColor(Color.ORANGE);
        view.setDatelineColor(Color.MAGENTA);
        // Takes the first output method and points it at the data file that DataFileIndex
        // registers for the .grt path.
        LayerOutputMethod output = LayerFactory.getOutputMethods(view)[0];
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(grt));
        output.saveLayer(view, true);

        // The layer is opened again from lines.myl rather than lines.grt, so the save step must
        // have written that layer file next to it.
        LayerDataFile reopened = LayerFactory.getDataFileForLayerFile(new File(_folder.getRoot(), "lines.myl"));
        GraticuleLayer again = (GraticuleLayer) LayerFactory.getLayer(reopened.getInputMethod());
        GraticuleLayerView saved = (GraticuleLayerView) again.createView();
        // The spacing and colours belong to the view, not the layer, so they only come back after
        // the input method's marshalled data is unmarshalled into the new view.
        saved.unmarshal(again.getInputMethod().getMarshalledData());
        // A delta of 0 requires exactly 15 after the round trip.
        assertEquals(15, saved.getSpacing(), 0);
        assertEquals(Color.GREEN, saved.getLineColor());
        assertEquals(Color.ORANGE, saved.getEquatorColor());
        assertEquals(Color.MAGENTA, saved.getDatelineColor());

        // a meridian off the quarter lines stops at 80 degrees
        MapPolyLine meridian = again.getMeridian(30);
        // Meridian coordinates come back in radians, so the expected degrees are converted. At 30
        // degrees, which is not a multiple of 90, the first point sits at -80 and the last at +80.
        assertEquals(Math.toRadians(30), meridian.getX(0, 0), 1e-6);
        assertEquals(Math.toRadians(-80), meridian.getY(0, 0), 1e-6);
        assertEquals(Math.toRadians(80), meridian.getY(0, meridian.getPointCount(0) - 1), 1e-6);
    }

    /** The editor panel of a graticule spaced 15 degrees apart starts at 15, so saving it untouched keeps 15. */
    @Test
    public void editorPanelKeepsTheSpacing() throws Exception {
        GraticuleLayer layer = (GraticuleLayer) LayerFactory.getLayer(
            new GraticuleLayerFile(new File(_folder.getRoot(), "kept.grt")).getInputMethod());
        GraticuleLayerView view = (GraticuleLayerView) layer.createView();
        view.setSpacing(15);
        // A fresh panel reporting needsSaving false means the value it starts with already equals
        // the view's spacing of 15.
        GraticuleLayerEditorPanel panel = new GraticuleLayerEditorPanel(view);
        assertFalse(panel.needsSaving());
        // Saving without any edit must leave the view's spacing exactly as it was.
        panel.saveChanges();
        assertEquals(15, view.getSpacing(), 0);
    }
}
