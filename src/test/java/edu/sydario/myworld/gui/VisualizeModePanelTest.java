package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.mouse.MapMouseMode;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class VisualizeModePanelTest {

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
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final VisualizeModePanel panel =
        (VisualizeModePanel) MainMap.find(MainMap.panel(), VisualizeModePanel.class);
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(SwingUtilities.isDescendingFrom(map, panel));
      Layer wells;
      try {
        wells = MainMap.addPoints(map, "wells", new double[] {0, 0}, new int[] {1});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      LayerControlPanel row = (LayerControlPanel) MainMap.find(panel, LayerControlPanel.class);
      assertNotNull(row);
      assertSame(wells, map.getModel().getView(0).getLayer());

      // (the vertical profile tool first asks for its settings: VerticalProfileMouseModeTest)
      String[] tools = {"Arrow", "Hand", "ZoomIn", "ZoomOut", "RecenterProjection", "Marquee",
          "Lasso", "GetInformation", "Measure", "Link"};
      for (int i = 0; i < tools.length; i++) {
        MapMouseMode mode = map.findMouseMode("edu.sydario.myworld.mouse." + tools[i] + "MouseMode", false);
        MainMap.findButton(panel, mode).doClick();
        assertEquals(tools[i], mode, map.getMouseMode());
      }
      assertNotNull(MainMap.findButton(panel,
          map.findMouseMode("edu.sydario.myworld.mouse.VerticalProfileMouseMode", false)));
      assertNotNull(MainMap.findButton(panel, map.getActions().getZoomToPreviousAction()));
      assertNotNull(MainMap.findButton(panel, map.getActions().getAddLayerAction()));
    });
  }
}
