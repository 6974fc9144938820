/*
 * Checks that decluttering an annotation layer spreads three labels that share one target point,
 * so that no two labels overlap and none covers the target. The nested Input class hands the layer
 * a fixed array of records. The test builds the layer from that array, projects with a Geographic
 * projection and a pixel transform, and calls declutter. It then reads back the placed records and
 * rebuilds each one's pixel text bounds through EditableAnnotation, using that same projection and
 * transform, before checking the bounds pairwise.
 */
package edu.sydario.myworld.layer.annotation;

import static org.junit.Assert.assertFalse;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnnotationLayerTest {

  /**
   * Runs once before any test, so Platform and I18n are set up before the layer classes are used.
   */
  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Minimal input method that returns the very array it was built with, so the layer works on the
   * test's own records.
   */
  private static final class Input extends AbstractLayerInputMethod
    implements AnnotationLayerInputMethod {

    private final AnnotationRecord[] _records;

    Input(AnnotationRecord[] records) {
      super("labels");
      _records = records;
    }

    public AnnotationRecord[] getAnnotations() { return _records; }
    /**
     * Returning true asks the layer to keep labels off their target points, which is what the
     * target check below expects.
     */
    public boolean excludeTargets() { return true; }
  }

  /** Three labels on one target are spread so that none overlaps another or covers the target. */
  @Test
  public void declutterSeparatesLabels() throws Exception {
    // All three records point at this one target, 10 degrees north and 10 degrees east, so
    // declutter must move at least two of them apart.
    LatLonPoint target = new LatLonPoint.Double(10, 10, AngularUnit.DEGREE);
    Font font = new Font("SansSerif", Font.PLAIN, 12);
    AnnotationRecord[] records = new AnnotationRecord[3];
    for (int i = 0; i < records.length; i++)
      records[i] = new AnnotationRecord("Label " + i, target, Color.black, null, font, 2);
    AnnotationLayer layer = new AnnotationLayer(new Input(records));
    Projection projection =
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Double(0, 0), AngularUnit.DEGREE);
    // The same projection and transform are used later to measure the labels, so the checks see
    // the labels in the pixel space that declutter worked in.
    ModelToPixelTransformImpl transform =
      new ModelToPixelTransformImpl(new Point2D.Double(10, 10), 20, new Point2D.Double(200, 200));

    layer.declutter(new Rectangle2D.Double(0, 0, 20, 20), projection, transform);

    // Read after declutter, so these records carry the positions it chose.
    AnnotationRecord[] placed = layer.getAnnotations();
    // The target goes to model coordinates through the projection, then to pixels through the
    // transform, matching how the label bounds are computed.
    Point2D targetPixel = transform.forwardPoint(projection.forwardPoint(target));
    Rectangle2D[] bounds = new Rectangle2D[placed.length];
    for (int i = 0; i < placed.length; i++) {
      // Each placed record is wrapped with the target's model point so getPixelTextBounds can
      // place its text in pixels.
      Rectangle2D b = new EditableAnnotation(placed[i], projection.forwardPoint(target))
        .getPixelTextBounds(transform);
      // Shrunk by a hair so that labels which only touch do not count as overlapping.
      bounds[i] = new Rectangle2D.Double(b.getX() + 0.01, b.getY() + 0.01,
                                         b.getWidth() - 0.02, b.getHeight() - 0.02);
      // A label whose shrunk bounds still contain the target pixel would hide the point it labels.
      assertFalse("label " + i + " covers its target", bounds[i].contains(targetPixel));
      // Comparing only with earlier labels (j < i) checks each pair once: three labels give the
      // pairs 0-1, 0-2 and 1-2.
      for (int j = 0; j < i; j++)
        assertFalse("labels " + j + " and " + i + " overlap", bounds[i].intersects(bounds[j]));
    }
  }
}
