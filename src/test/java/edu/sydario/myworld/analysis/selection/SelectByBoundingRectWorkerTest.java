/*
 * Builds three 2-degree squares side by side and sets a lat/lon box through the bounding-rectangle
 * operation's panel editors. It then runs the panel's worker and checks that only the squares
 * lying wholly inside the box are selected.
 */
package edu.sydario.myworld.analysis.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Component;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Select by a lat/lon rectangle, as the panel's longitude and latitude editors hand it on. */
public class SelectByBoundingRectWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    // Set up once for the class, before any operation builds its panel.
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** Longitudes 1 to 7 and latitudes -1 to 3 hold the second and third squares whole. */
  @Test
  public void selectsFeaturesWithinTheRectangle() throws Exception {
    // The squares span longitude 0-2, 2-4 and 4-6, all at latitude 0-2, as records 0, 1 and 2.
    // Square 0 starts at longitude 0, left of the box's edge at 1, so it is only partly inside and
    // must stay unselected.
    ShapeLayerImpl squares = SelectByFeatureOperationWorkerTest.rectangles(
      new double[] {0, 0, 2, 2, 2, 0, 4, 2, 4, 0, 6, 2});
    SelectByBoundingRectOperation operation = new SelectByBoundingRectOperation();
    operation.setArgument(squares);
    AnalysisOperationPanel panel = operation.getOperationPanel();
    Component[] rows = panel.getComponents();
    // The editors are found by their place among the panel's direct children: index 2 for
    // longitude and 4 for latitude. A change to the panel's layout order breaks these casts.
    BoundedDoubleRangeEditorPanel lon = (BoundedDoubleRangeEditorPanel)rows[2];
    BoundedDoubleRangeEditorPanel lat = (BoundedDoubleRangeEditorPanel)rows[4];
    lon.setValue1(1);
    lon.setValue2(7);
    lat.setValue1(-1);
    lat.setValue2(3);

    // The worker is started, and its result is read with get and cast to the SelectionResult the
    // operation yields.
    Worker worker = panel.getWorker("box", false);
    worker.start();
    Selection selection = ((SelectionResult)worker.get()).getSelection();
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(1));
    assertTrue(selection.containsRecord(2));
  }
}
