/*
 * Opens the new-layer dialog for an empty map and uses its selected creator unchanged. It builds a
 * layer from it, puts the layer on top of the map, and checks that the result is an empty point
 * shape layer with the localized default name.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerCreator;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.I18n;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewLayerPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** The dialog opens on the point layer; with its default name it creates an empty point layer. */
  @Test
  public void createsANewPointLayer() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    NewLayerPanel panel = new NewLayerPanel(map);

    LayerCreator creator = panel.getSelectedCreator();
    // The default selection must be complete with no user input.
    assertTrue(creator.isComplete());
    // The creator's result is passed to the factory to obtain the layer.
    Layer layer = LayerFactory.getLayer(creator.createLayer());
    // Inserting at index 0 makes it view 0, which is read back on the next line.
    map.getModel().getLayers().add(0, layer);

    ShapeLayer points = (ShapeLayer)map.getModel().getView(0).getLayer();
    assertSame(ShapeType.POINT, points.getShapeType());
    assertEquals(I18n.getString("layer.creator.defaultname"), points.getName());
    assertEquals(0, points.getRecordCount());
  }
}
