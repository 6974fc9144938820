/*
 * Tests the child map window that follows the main map. The first test adds a point layer, picks a
 * field and opens the window through the main panel's action. It then finds the window among those
 * on screen and, on the event thread, checks three things: a press on the main map marks a record
 * in the child legend, a zoom carries over, and turning off projection matching lets the child
 * choose its own projection. The second test checks that the window's minimum size equals its
 * preferred size.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.gui.ArrowPanel;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SynchronizedMousePanelTest {

  /**
   * Calls MainMap.panel() once before any test, so its setup is done before the first test starts.
   */
  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * Windows > child map: a click on the main map marks the record in the child map's legend, a
   * zoom follows it, and once "match projection" is off the child map takes its own projection.
   */
  @Test
  public void childMapMirrorsTheMainMap() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final MyWorldPanel main = MainMap.panel();
    // The layer, the field choice and the action all run in one event-thread task, so the window
    // is open before the search below starts.
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Two records with values 4 and 7. The press further down, at 10, 20 degrees, has to land
        // on one of them for the child legend to get its single arrow.
        MainMap.addPoints(map, "wells", new double[] {0, 0, 20, 10}, new int[] {4, 7});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      ((DatabaseLayerView) map.getModel().getView(0)).setSelectedFieldIndex(0);
      main.getShowSynchronizedMouseWindowAction().actionPerformed(null);
    });
    // Keeps the first showing window that holds a SynchronizedMousePanel; windows without one make
    // find return null, and the search goes on.
    SynchronizedMousePanel child = null;
    for (Window w : Window.getWindows())
      if (child == null && w.isShowing())
        child = (SynchronizedMousePanel) MainMap.find(w, SynchronizedMousePanel.class);
    // Copied into a final local so that the lambda below can read it.
    final SynchronizedMousePanel panel = child;
    SwingUtilities.invokeAndWait(() -> {
      MapComponent childMap = (MapComponent) MainMap.find(panel, MapComponent.class);
      // Turns the geographic spot into main-map pixels, rounded because the mouse helper takes
      // whole pixels.
      Point2D p = map.geographicToPixel(new LatLonPoint.Double(10, 20, AngularUnit.DEGREE));
      MainMap.mouse(map, MouseEvent.MOUSE_PRESSED, (int) Math.round(p.getX()), (int) Math.round(p.getY()));
      DatabaseLayerView childView = (DatabaseLayerView) childMap.getModel().getView(0);
      ArrowPanel arrows = null;
      // Walks the legend panels until one holds an ArrowPanel; if none does, the index runs past
      // the array and the test fails with an exception.
      for (int i = 0; arrows == null; i++)
        arrows = (ArrowPanel) MainMap.find(childView.getLegendPanels()[i], ArrowPanel.class);
      assertEquals(1, arrows.getComponentCount());

      // Halving the proportional scale zooms the main map, and the child transform must then show
      // the same scale to within 1e-12.
      map.setProportionalScale(map.getProportionalScale() / 2);
      assertEquals(map.getTransform().getScale(), childMap.getTransform().getScale(), 1e-12);

      // The first JMenu in the panel is taken as the projection menu, which stays disabled while
      // the child matches the main projection.
      JMenu projections = (JMenu) MainMap.find(panel, JMenu.class);
      assertFalse(projections.isEnabled());
      ((JCheckBox) MainMap.find(panel, JCheckBox.class)).doClick();
      assertTrue(projections.isEnabled());
      // Takes whichever of the first two items is not the main map's current projection, so the
      // menu needs at least two items.
      String other = projections.getItem(0).getText().equals(map.getProjection().getName())
          ? projections.getItem(1).getText() : projections.getItem(0).getText();
      for (int i = 0; i < projections.getItemCount(); i++)
        if (projections.getItem(i).getText().equals(other))
          projections.getItem(i).doClick();
      assertEquals(other, childMap.getProjection().getName());
      assertFalse(other.equals(map.getProjection().getName()));
    });
  }

  /** A layout that asks the child map window for its minimum size gets its preferred size. */
  @Test
  public void minimumSizeIsThePreferredSize() throws Exception {
    // Built on the event thread with an empty layer list; no window is needed to compare the two
    // sizes.
    SwingUtilities.invokeAndWait(() -> {
      SynchronizedMousePanel panel =
          new SynchronizedMousePanel(new MapComponent(new LayerViewList(new LayerList())));
      assertEquals(panel.getPreferredSize(), panel.getMinimumSize());
    });
  }
}
