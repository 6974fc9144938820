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
import java.nio.file.Files;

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

  /** An ASCII grid whose left edge is -180 is drawn at its place in a Geographic map. */
  @Test
  public void gridFromTheSeamIsDrawnInGeographic() throws Exception {
    File asc = _folder.newFile("west.asc");
    StringBuilder text = new StringBuilder("ncols 8\nnrows 4\nxllcorner -180\nyllcorner -20\ncellsize 10\n");
    for (int i = 0; i < 32; i++)
      text.append(i + 1).append(i % 8 == 7 ? "\n" : " ");
    Files.write(asc.toPath(), text.toString().getBytes("UTF-8"));
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    map.setUseBuffer(false);
    map.setSize(SIZE, SIZE);
    map.getModel().getLayers().add(0,
        LayerFactory.getLayer(LayerFactory.getDataFileForLayerFile(asc).getInputMethod()));

    // lon -180..-100 and lat -20..20 at 2 pixels a degree: x 20..180, y 60..140
    map.setProjection(new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE));
    map.setTransform(new ModelToPixelTransformImpl(new Point2D.Double(-140, 0), 2,
        new Point2D.Double(SIZE / 2.0, SIZE / 2.0)));
    BufferedImage flat = paint(map);
    assertTrue(drawnNear(map, flat, 23, 63));
    assertTrue(drawnNear(map, flat, 177, 63));
    assertTrue(drawnNear(map, flat, 23, 137));
    assertTrue(drawnNear(map, flat, 177, 137));
    assertFalse(drawnNear(map, flat, 15, 100));
  }
}
