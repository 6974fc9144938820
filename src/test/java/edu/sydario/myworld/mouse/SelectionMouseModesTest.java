/*
 * Drives the map's marquee and lasso selection tools with synthetic mouse events and checks which
 * records of a three-point layer land in each named selection. Setup builds the main panel once
 * and keeps its map in visualize mode. draw switches the mouse mode by class name and replays one
 * gesture on the event thread. After each gesture the test supplies a selection name through
 * MainMap.answer, then flushes the event queue before reading the selections back from the layer
 * view.
 */
package edu.sydario.myworld.mouse;

import static edu.sydario.myworld.gui.MainMap.mouse;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectionMouseModesTest {

  private static MapComponent _map;

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
    _map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
  }

  /** Sends one press, the drags and the release along the given lon/lat corners. */
  private static void draw(String mode, double[] lonLat) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // The mode is looked up by fully qualified class name, so "Marquee" resolves to
      // MarqueeMouseMode.
      _map.setMouseMode(_map.findMouseMode("edu.sydario.myworld.mouse." + mode + "MouseMode"));
      for (int i = 0; i < lonLat.length; i += 2) {
        // The array holds lon, lat pairs while LatLonPoint takes latitude first, hence index i + 1
        // before i.
        Point2D p = _map.geographicToPixel(
            new LatLonPoint.Double(lonLat[i + 1], lonLat[i], AngularUnit.DEGREE));
        int x = (int) p.getX(), y = (int) p.getY();
        // Only the first corner enters and presses, every corner drags, and only the last
        // releases; for the marquee {-5, 15, 25, -5} that is a press at (-5, 15) and a release at
        // (25, -5).
        if (i == 0) {
          mouse(_map, MOUSE_ENTERED, x, y);
          mouse(_map, MOUSE_PRESSED, x, y);
        }
        mouse(_map, MOUSE_DRAGGED, x, y);
        if (i == lonLat.length - 2)
          mouse(_map, MOUSE_RELEASED, x, y);
      }
    });
  }

  /** A marquee box and a lasso ring select the points inside them, under the names given. */
  @Test
  public void marqueeAndLassoSelectThePointsInside() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Read as lon, lat pairs, the points are (0, 0), (20, 10) and (-30, -20), which the
        // assertions below expect as records 0, 1 and 2.
        MainMap.addPoints(_map, "wells", new double[] {0, 0, 20, 10, -30, -20}, new int[] {4, 7, 9});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      _map.getModel().getView(0).setSelected(true);
    });
    DatabaseLayerView view = (DatabaseLayerView) _map.getModel().getView(0);

    draw("Marquee", new double[] {-5, 15, 25, -5});
    MainMap.answer("north");
    // The ring returns to its first corner, closing a 10 degree square around (-30, -20).
    draw("Lasso", new double[] {-35, -15, -25, -15, -25, -25, -35, -25, -35, -15});
    MainMap.answer("south");
    // An empty task runs only after everything queued before it, so the "south" selection exists
    // before it is read.
    SwingUtilities.invokeAndWait(() -> { });

    Selection north = view.getSelections().getSelectionByName("north");
    // The marquee spans lon -5..25 and lat -5..15, which holds (0, 0) and (20, 10) but not (-30,
    // -20).
    assertEquals(2, north.getRecordCount());
    assertEquals(true, north.containsRecord(0) && north.containsRecord(1));
    Selection south = view.getSelections().getSelectionByName("south");
    assertEquals(1, south.getRecordCount());
    assertEquals(true, south.containsRecord(2));
  }
}
