package edu.sydario.myworld.projection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.graticule.GraticuleLayerFile;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;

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
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /** The smallest container a layer view paints in. */
  private static final class Map extends LayerContainer {
    Map(Projection projection, double scale) {
      _projection = projection;
      _transform = new ModelToPixelTransformImpl(new Point2D.Double(0, 0), scale,
          new Point2D.Double(SIZE / 2.0, SIZE / 2.0));
      setSize(SIZE, SIZE);
    }
    public void setPanning(boolean isPanning) {}
    public void pan(int dx, int dy) {}
    public Point getPanOffset() { return new Point(); }
    public void displayMeasurement(Double distance, Double area, Unit areaUnits) {}
    public void setCrosshairLocation(LatLonPoint location) {}
  }

  private static BufferedImage paint(LayerView view, Map map) throws InterruptedException {
    BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, SIZE, SIZE);
    view.paint(g, map.getModelBounds());
    g.dispose();
    return image;
  }

  @Test
  public void switchedProjectionDrawsTheLayer() throws Exception {
    LayerView view = LayerFactory.getLayer(
        new GraticuleLayerFile(new File(_folder.getRoot(), "lines.grt")).getInputMethod()).createView();
    // the whole world in degrees across the map, then the globe at 2.2 earth radii across
    Map map = new Map(new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE),
        SIZE / 360.0);
    view.setContainer(map);
    BufferedImage geographic = paint(view, map);

    map.setProjection(new Orthographic(new Element("default")));
    map.setTransform(new ModelToPixelTransformImpl(new Point2D.Double(0, 0),
        SIZE / (2.2 * Ellipsoid.WGS_84.radius), new Point2D.Double(SIZE / 2.0, SIZE / 2.0)));
    BufferedImage globe = paint(view, map);

    // the equator runs across the whole flat map, but on the globe it stops at the horizon
    assertTrue(drawnNear(geographic, 5, SIZE / 2));
    assertTrue(drawnNear(globe, SIZE / 2 + 60, SIZE / 2));
    assertFalse(drawnNear(globe, 5, SIZE / 2));
  }

  /** True when a pixel within two rows of (x, y) is not white. */
  private static boolean drawnNear(BufferedImage image, int x, int y) {
    for (int dy = -2; dy <= 2; dy++)
      if (image.getRGB(x, y + dy) != Color.white.getRGB())
        return true;
    return false;
  }
}
