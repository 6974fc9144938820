/*
 * Tests the Visualize tab panel inside the main panel. The first test checks that the map sits
 * inside the panel, that adding a layer creates a layer row, that each tool button selects its
 * mouse mode, and that buttons exist for vertical profile, zoom to previous and add layer. The
 * second test chooses a field, so the row gets a legend, toggles that legend off and on, and then
 * presses the map in Arrow mode to mark one record in it. Swing work runs on the event thread.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.database.gui.ArrowPanel;
import edu.sydario.myworld.database.maps.AbstractLegendPanel;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.gui.IconCheckBox;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class VisualizeModePanelTest {

  /**
   * Calls MainMap.panel() once before the tests, so each test finds the panel already built.
   */
  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * The Customize tab takes the map, lists its layers, and its toolbar buttons choose the
   * looking tools, the zoom history and the add-layer action.
   */
  @Test
  public void customizeTabHoldsTheMapAndItsTools() throws Exception {
    // Both tests look up the tab panel as the first VisualizeModePanel inside the main panel.
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final VisualizeModePanel panel =
        (VisualizeModePanel) MainMap.find(MainMap.panel(), VisualizeModePanel.class);
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(SwingUtilities.isDescendingFrom(map, panel));
      Layer wells;
      try {
        // A single point with value 1 is enough to make a layer row appear.
        wells = MainMap.addPoints(map, "wells", new double[] {0, 0}, new int[] {1});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      LayerControlPanel row = (LayerControlPanel) MainMap.find(panel, LayerControlPanel.class);
      assertNotNull(row);
      // The added layer is expected as view 0, the top of the model.
      assertSame(wells, map.getModel().getView(0).getLayer());

      // (the vertical profile tool first asks for its settings: VerticalProfileMouseModeTest)
      String[] tools = {"Arrow", "Hand", "ZoomIn", "ZoomOut", "RecenterProjection", "Marquee",
          "Lasso", "GetInformation", "Measure", "Link"};
      // Each mode's class name is built as the package plus the tool name plus "MouseMode".
      // Clicking the tool's button must make that mode current, and the tool name is the failure
      // message.
      for (int i = 0; i < tools.length; i++) {
        MapMouseMode mode = map.findMouseMode("edu.sydario.myworld.mouse." + tools[i] + "MouseMode", false);
        MainMap.findButton(panel, mode).doClick();
        assertEquals(tools[i], mode, map.getMouseMode());
      }
      // For these three, only the presence of a button is checked; none of them is clicked.
      assertNotNull(MainMap.findButton(panel,
          map.findMouseMode("edu.sydario.myworld.mouse.VerticalProfileMouseMode", false)));
      assertNotNull(MainMap.findButton(panel, map.getActions().getZoomToPreviousAction()));
      assertNotNull(MainMap.findButton(panel, map.getActions().getAddLayerAction()));
    });
  }

  /** The layer row's legend toggle shows the legend beside the map; an Arrow click marks it. */
  @Test
  public void legendToggleShowsTheLegendBesideTheMap() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final VisualizeModePanel panel =
        (VisualizeModePanel) MainMap.find(MainMap.panel(), VisualizeModePanel.class);
    SwingUtilities.invokeAndWait(() -> {
      try {
        MainMap.addPoints(map, "towns", new double[] {0, 0, 20, 10}, new int[] {4, 7});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      ((DatabaseLayerView) map.getModel().getView(0)).setSelectedFieldIndex(0, 0);
    });
    SwingUtilities.invokeAndWait(() -> {
      DatabaseLayerView view = (DatabaseLayerView) map.getModel().getView(0);
      LayerControlPanel row = (LayerControlPanel) MainMap.find(panel, LayerControlPanel.class);
      assertSame(view, row.getView());
      // a field chosen shows its legend; the toggle hides it and shows it again
      IconCheckBox toggle = (IconCheckBox) MainMap.find(row, IconCheckBox.class);
      AbstractLegendPanel legend = view.getLegendPanels()[0];
      // The legend is shown after the field was chosen, so the first click hides it and the second
      // shows it again.
      toggle.doClick();
      assertFalse(legend.isShowing());
      toggle.doClick();
      // Shown inside the tab panel itself, beside the map.
      assertTrue(SwingUtilities.isDescendingFrom(legend, panel));
      assertTrue(legend.isShowing());

      // Arrow mode is chosen first so that the press below marks a record rather than acting as
      // some other tool.
      MainMap.findButton(panel, map.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode", false)).doClick();
      Point2D p = map.geographicToPixel(new LatLonPoint.Double(10, 20, AngularUnit.DEGREE));
      MainMap.mouse(map, MouseEvent.MOUSE_PRESSED, (int) Math.round(p.getX()), (int) Math.round(p.getY()));
      // One component in the legend's ArrowPanel means one record was marked.
      assertEquals(1, ((ArrowPanel) MainMap.find(legend, ArrowPanel.class)).getComponentCount());
    });
  }
}
