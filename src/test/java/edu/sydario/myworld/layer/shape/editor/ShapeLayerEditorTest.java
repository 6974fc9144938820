package edu.sydario.myworld.layer.shape.editor;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShapeLayerEditorTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  private static void click(MapComponent map, double lon, double lat, int clicks, int id) {
    Point2D p = map.geographicToPixel(new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE));
    map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(),
      id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0,
      (int)Math.round(p.getX()), (int)Math.round(p.getY()), clicks, false, MouseEvent.BUTTON1));
  }

  /**
   * In an empty polygon layer, made in edit mode, the polygon tool clicks the corners (lon, lat
   * pairs) and double clicks the last; the vertex arrow picks (pickLon, pickLat), the part is cut
   * when asked, and the Delete key is pressed. Returns the layer, back in visualize mode.
   */
  private static ShapeLayer drawPickAndDelete(String name, final double[] corners,
      final double pickLon, final double pickLat, final boolean cut) throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final ShapeLayer layer = (ShapeLayer)LayerFactory.getLayer(
      new MemoryShapeLayerInputMethod(name, ShapeType.POLYGON));
    SwingUtilities.invokeAndWait(() -> {
      map.getModel().getLayers().add(0, layer);
      map.zoomToRect(map.geographicToModel(new LatLonRect.Float(-1, -1, 4, 4, AngularUnit.DEGREE)));
    });
    MainMap.inMode(MyWorldPanel.EDIT_MODE);
    SwingUtilities.invokeAndWait(() -> map.getModel().getView(0).setSelected(true));
    SwingUtilities.invokeAndWait(() -> {
      ShapeLayerEditor editor = (ShapeLayerEditor)map.getModel().getView(0).getEditor();
      map.setMouseMode(editor.getMouseModes()[3]);
      click(map, 1, 1, 0, MouseEvent.MOUSE_ENTERED);
      for (int i = 0; i < corners.length; i += 2) {
        click(map, corners[i], corners[i + 1], 0, MouseEvent.MOUSE_MOVED);
        click(map, corners[i], corners[i + 1], 1, MouseEvent.MOUSE_PRESSED);
        click(map, corners[i], corners[i + 1], 1, MouseEvent.MOUSE_RELEASED);
      }
      click(map, corners[corners.length - 2], corners[corners.length - 1], 2,
        MouseEvent.MOUSE_PRESSED);
      map.setMouseMode(editor.getMouseModes()[2]);
      click(map, pickLon, pickLat, 1, MouseEvent.MOUSE_PRESSED);
      click(map, pickLon, pickLat, 1, MouseEvent.MOUSE_RELEASED);
      if (cut) {
        editor.cut();
      }
      map.dispatchEvent(new KeyEvent(map, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
        KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> { });
    return layer;
  }

  /**
   * In an empty polygon layer a square is drawn with the polygon tool, four clicks and a double
   * click; the vertex arrow picks its (2 E, 2 N) corner and the Delete key removes it: the layer
   * keeps the triangle that is left.
   */
  @Test
  public void drawsAPolygonAndDeletesAVertex() throws Exception {
    ShapeLayer lake = drawPickAndDelete("lake", new double[] {0, 0, 0, 2, 2, 2, 2, 0}, 2, 2, false);

    assertEquals(1, lake.getRecordCount());
    MapPolygon polygon = (MapPolygon)lake.getMapFeature(0);
    assertEquals(1, polygon.getRingCount());
    // three corners, the first repeated to close the ring
    assertEquals(4, polygon.getPointCount(0));
    LatLonRect extents = polygon.getExtents();
    assertEquals(2, extents.getRight(AngularUnit.DEGREE), 0.05);
    assertEquals(2, extents.getTop(AngularUnit.DEGREE), 0.05);
  }

  /**
   * A triangle is drawn, the vertex arrow picks a corner, the part is cut and Delete is pressed:
   * the cut takes the part and the Delete then empties the shape.
   */
  @Test
  public void cutsAPartWithAVertexPickedAndDeletesTheShape() throws Exception {
    ShapeLayer pond = drawPickAndDelete("pond", new double[] {0, 0, 0, 2, 2, 2}, 0, 2, true);

    assertEquals(1, pond.getRecordCount());
    assertEquals(0, ((MapPolygon)pond.getMapFeature(0)).getRingCount());
  }
}
