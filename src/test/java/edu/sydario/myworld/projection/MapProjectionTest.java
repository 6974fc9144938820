package edu.sydario.myworld.projection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.layer.graticule.GraticuleLayerFile;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A map switched to another projection draws its layer in that projection. */
public class MapProjectionTest {

  private static final int SIZE = 200;

  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  private static void show(MapComponent map, Projection projection, double scale) {
    map.setProjection(projection);
    map.setTransform(new ModelToPixelTransformImpl(new Point2D.Double(0, 0), scale,
        new Point2D.Double(SIZE / 2.0, SIZE / 2.0)));
  }

  private static BufferedImage paint(MapComponent map) {
    BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    map.paintComponent(g);
    g.dispose();
    return image;
  }

  /** True when a pixel within two rows of (x, y) differs from the map's background. */
  private static boolean drawnNear(MapComponent map, BufferedImage image, int x, int y) {
    for (int dy = -2; dy <= 2; dy++)
      if (image.getRGB(x, y + dy) != map.getBackground().getRGB())
        return true;
    return false;
  }

  @Test
  public void switchedProjectionDrawsTheLayer() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    map.setUseBuffer(false);
    map.setSize(SIZE, SIZE);
    map.getModel().getLayers().add(0, LayerFactory.getLayer(
        new GraticuleLayerFile(new File(_folder.getRoot(), "lines.grt")).getInputMethod()));

    // the whole world in degrees across the map
    show(map, new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE),
        SIZE / 360.0);
    BufferedImage flat = paint(map);
    // then the globe, 2.2 earth radii across
    show(map, new Orthographic(new Element("default")), SIZE / (2.2 * Ellipsoid.WGS_84.radius));
    BufferedImage globe = paint(map);

    // the equator runs across the whole flat map, but on the globe it stops at the horizon
    assertTrue(drawnNear(map, flat, 5, SIZE / 2));
    assertTrue(drawnNear(map, globe, SIZE / 2 + 60, SIZE / 2));
    assertFalse(drawnNear(map, globe, 5, SIZE / 2));
  }
}
