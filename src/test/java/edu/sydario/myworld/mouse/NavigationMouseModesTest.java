/*
 * Exercises the map's navigation tools by sending mouse events and invoking its actions on the
 * event thread. The long construct-mode test chains zoom in, zoom out, pan, the zoom history, a
 * zoom box, a typed scale, and zoom to selected and to all. Each expected scale there is derived
 * from the scale read at the start. Two shorter tests recentre the projection by a click in
 * visualize mode and measure ten degrees along a meridian, reading the distance from the status
 * bar. Each test switches MainMap to its mode first.
 */
package edu.sydario.myworld.mouse;

import static edu.sydario.myworld.gui.MainMap.mouse;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import edu.sydario.myworld.util.I18n;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;

import javax.swing.JLabel;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationMouseModesTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * Finds the mode by its full class name, so 'Hand' gives
   * edu.sydario.myworld.mouse.HandMouseMode, makes it the map's current mode and returns it.
   */
  private static MapMouseMode mode(MapComponent map, String name) {
    MapMouseMode mode = map.findMouseMode("edu.sydario.myworld.mouse." + name + "MouseMode", false);
    map.setMouseMode(mode);
    return mode;
  }

  /**
   * Clicks zoom in by 1.25 about the click, out by 0.64; a drag pans; the zoom history, a zoom
   * box, a typed scale, zoom to the selected layer and to all.
   */
  @Test
  public void panAndZoomInConstructMode() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.CONSTRUCT_MODE);
    SwingUtilities.invokeAndWait(() -> {
      // Every later scale check is a multiple of this starting scale, so the steps must keep this
      // order.
      double scale = map.getTransform().getScale();
      // The model point under pixel (100, 120) is read before zooming; zooming in about the click
      // must bring it to the centre in x.
      Point2D clicked = map.pixelToModel(new Point(100, 120));
      mode(map, "ZoomIn");
      mouse(map, MOUSE_ENTERED, 100, 120);
      mouse(map, MOUSE_PRESSED, 100, 120);
      mouse(map, MOUSE_RELEASED, 100, 120);
      assertEquals(scale * 1.25, map.getTransform().getScale(), scale * 1e-9);
      assertEquals(clicked.getX(), map.getTransform().getModelCenter().getX(), 1);

      mode(map, "ZoomOut");
      mouse(map, MOUSE_PRESSED, 100, 120);
      mouse(map, MOUSE_RELEASED, 100, 120);
      // 0.8 = 1.25 x 0.64: zooming out takes the scale from 1.25 to 0.8 times the start.
      assertEquals(scale * 0.8, map.getTransform().getScale(), scale * 1e-9);

      Point2D center = map.getTransform().getModelCenter();
      mode(map, "Hand");
      mouse(map, MOUSE_PRESSED, 100, 100);
      mouse(map, MOUSE_DRAGGED, 130, 110);
      mouse(map, MOUSE_RELEASED, 130, 110);
      double s = map.getTransform().getScale();
      // Dragging 30 pixels right and 10 down moves the centre 30 / s left and 10 / s up in model
      // units, so model y grows opposite to pixel y. At s = 2 the centre moves by -15 in x and +5
      // in y.
      assertEquals(center.getX() - 30 / s, map.getTransform().getModelCenter().getX(), 1);
      assertEquals(center.getY() + 10 / s, map.getTransform().getModelCenter().getY(), 1);

      // History: start, 1.25, 0.8, then the pan at 0.8. Two steps back skip past the pan to the
      // 1.25 zoom, and one step forward returns to 0.8.
      map.getActions().getZoomToPreviousAction().actionPerformed(null);
      map.getActions().getZoomToPreviousAction().actionPerformed(null);
      assertEquals(scale * 1.25, map.getTransform().getScale(), scale * 1e-9);
      map.getActions().getZoomToNextAction().actionPerformed(null);
      assertEquals(scale * 0.8, map.getTransform().getScale(), scale * 1e-9);

      // a box dragged with the zoom-in tool fills the map, less four pixels each side
      mode(map, "ZoomIn");
      // (150, 125) is the centre of the box dragged from (100, 100) to (200, 150).
      Point2D boxCenter = map.pixelToModel(new Point(150, 125));
      // The 100 by 50 pixel box is fitted to the map less 8 pixels per axis, and the smaller ratio
      // wins so the whole box shows. A 608 by 408 map gives min(6, 8) = 6.
      double fill = Math.min((map.getWidth() - 8) / 100.0, (map.getHeight() - 8) / 50.0);
      mouse(map, MOUSE_PRESSED, 100, 100);
      mouse(map, MOUSE_DRAGGED, 200, 150);
      mouse(map, MOUSE_RELEASED, 200, 150);
      assertEquals(scale * 0.8 * fill, map.getTransform().getScale(), scale * 1e-6);
      assertEquals(boxCenter.getY(), map.getTransform().getModelCenter().getY(), 1);

      DoubleValueEditorPanel scaleEditor = (DoubleValueEditorPanel)
          MainMap.find(map.getStatusBar(), DoubleValueEditorPanel.class);
      // Typing a value and posting the field's action event sets the proportional scale to
      // 5,000,000.
      scaleEditor.getField().setText("5000000");
      scaleEditor.getField().postActionEvent();
      assertEquals(5000000, map.getProportionalScale(), 1);

      try {
        MainMap.addPoints(map, "wells", new double[] {0, 0, 20, 10}, new int[] {1, 2});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      // Selecting the wells layer gives zoom to selected its target.
      map.getModel().getView(0).setSelected(true);
    });
    // a layer knows its projected bounds once it is drawn
    for (int i = 0; i < 100 && map.getVisibleContentBounds().isEmpty(); i++)
      Thread.sleep(50);
    // Runs once the polling above ends, whether or not content bounds appeared within 100 tries of
    // 50 ms, about 5 s.
    SwingUtilities.invokeAndWait(() -> {
      map.getActions().getZoomToSelectedAction().actionPerformed(null);
      Rectangle2D wells = map.getModel().getView(0).getProjectedBounds();
      // Zoom to selected centres the map on the layer's projected bounds, to within one model
      // unit.
      assertEquals(wells.getCenterX(), map.getTransform().getModelCenter().getX(), 1);
      assertEquals(wells.getCenterY(), map.getTransform().getModelCenter().getY(), 1);
      // Zooming in to 1:5,000,000 first means zoom to all must move to a larger scale number to
      // fit all content.
      map.setProportionalScale(5000000);
      map.getActions().getZoomToAllAction().actionPerformed(null);
      assertTrue(map.getModelBounds().contains(map.getVisibleContentBounds()));
      assertTrue(map.getProportionalScale() > 5000000);
    });
  }

  /** In Customize mode a click recentres the projection on the clicked place. */
  @Test
  public void recenterProjectionByClicking() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> {
      // The geographic point under (150, 100) is read before the press changes the projection;
      // afterwards it must be the projection's centre.
      LatLonPoint clicked = map.pixelToGeographic(new Point(150, 100));
      mode(map, "RecenterProjection");
      mouse(map, MOUSE_PRESSED, 150, 100);
      assertEquals(clicked.getLatitude(), map.getProjection().getCenter().getLatitude(), 1e-9);
      assertEquals(clicked.getLongitude(), map.getProjection().getCenter().getLongitude(), 1e-9);
    });
  }

  /** Ten degrees along a meridian measure about 1,113 km, shown as the segment in the status bar. */
  @Test
  public void measureADistance() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> {
      LatLonPoint c = map.getProjection().getCenter();
      Point2D a = map.geographicToPixel(new LatLonPoint.Double(c.getLatitude(), c.getLongitude()));
      Point2D b = map.geographicToPixel(
          new LatLonPoint.Double(c.getLatitude() + Math.toRadians(10), c.getLongitude()));
      mode(map, "Measure");
      // Enter, press at the first point, then move to the second: the segment label is read after
      // the move, with no second press.
      mouse(map, MOUSE_ENTERED, (int) a.getX(), (int) a.getY());
      mouse(map, MOUSE_PRESSED, (int) a.getX(), (int) a.getY());
      mouse(map, MOUSE_MOVED, (int) b.getX(), (int) b.getY());

      JLabel segment = (JLabel) MainMap.findAfter(map.getStatusBar(),
          I18n.getString("map.status.label.measurement.segment"), 2);
      // The text is a number and a unit separated by one space, and 'm' shows metres.
      String[] shown = segment.getText().split(" ");
      assertEquals("m", shown[1]);
      try {
        // 1,113,195 = 6,378,137 x 10 x pi / 180, ten degrees on a circle of the WGS 84 equatorial
        // radius; the check allows 11,000 m either side.
        assertEquals(1113195, I18n.parseDouble(shown[0]), 11000);
      } catch (ParseException e) {
        throw new AssertionError(e);
      }
    });
  }
}
