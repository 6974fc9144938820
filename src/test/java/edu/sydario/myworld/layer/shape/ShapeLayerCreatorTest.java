package edu.sydario.myworld.layer.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.MyWorldAppFileManager;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** The point-layer creator that the new-layer dialog offers first. */
public class ShapeLayerCreatorTest {

  @BeforeClass
  public static void initialize() {
    // The file manager makes its data folder in the application folder: a temporary one here.
    File appFolder = new File(System.getProperty("java.io.tmpdir"), "sciviz-test-app");
    appFolder.mkdirs();
    Platform.initialize(appFolder.getPath(), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    if (!AbstractFileManager.isInitialized()) {
      AbstractFileManager.initialize(new MyWorldAppFileManager());
    }
  }

  @Test
  public void createsAnEmptyPointLayerUnderTheDefaultName() throws Exception {
    ShapeLayerCreator creator = new ShapeLayerCreator(ShapeType.POINT);
    assertTrue(creator.isComplete());

    Layer layer = LayerFactory.getLayer(creator.createLayer());

    ShapeLayer points = (ShapeLayer)layer;
    assertSame(ShapeType.POINT, points.getShapeType());
    assertEquals(I18n.getString("layer.creator.defaultname"), points.getName());
    assertEquals(0, points.getRecordCount());
  }
}
