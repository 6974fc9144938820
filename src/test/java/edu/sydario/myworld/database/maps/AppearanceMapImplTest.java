/*
 * Paints a map holding one point layer into an image before any appearance panel has been shown.
 * The pixel at the point must have the colour that the layer's appearance map gives record 0. The
 * second test clones a category map and edits the copy. The original must still map its value to
 * its own colour.
 */
package edu.sydario.myworld.database.maps;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** A layer that a map draws before any panel has shown its appearance gets its default look. */
public class AppearanceMapImplTest {

  @Test
  public void pointLayerDrawsInItsDefaultColour() throws Exception {
    StartedSciViz.start();
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    map.setUseBuffer(false);
    map.setSize(200, 200);
    // The point is given as 40, 20 and is checked later as LatLonPoint (20, 40).
    MainMap.addPoints(map, "points", new double[] {40, 20}, new int[] {1});

    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    map.paintComponent(g);
    g.dispose();

    AppearanceMap appearance = ((DatabaseLayerView) map.getModel().getView(0)).getAppearanceMap();
    // Element 2 of the mapped datum for record 0 is taken as the colour to look for.
    Color colour = (Color) appearance.mapRecordDatum(0, null)[2];
    Point2D at = map.geographicToPixel(new LatLonPoint.Double(20, 40, AngularUnit.DEGREE));
    // The pixel position is rounded to the nearest whole pixel.
    assertEquals(colour.getRGB(), image.getRGB((int) Math.round(at.getX()), (int) Math.round(at.getY())));
  }

  /** A category map still maps its own values after a copy of it is made and edited. */
  @Test
  public void categoryMapKeepsItsCategoriesWhenCopied() throws Exception {
    StartedSciViz.start();
    CategoryDataMap map = new CategoryDataMap(new ColorResultType("colour", "color"));
    map.addCategory("deep", "x", Color.red);
    CategoryDataMap copy = (CategoryDataMap) map.clone();
    // Only the copy's category 0 changes to blue; the original must keep red.
    copy.setCategoryResultValue(0, Color.blue);

    assertEquals(0, map.getCategoryIndex("x"));
    assertEquals(Color.red, map.mapDatum("x"));
  }
}
