package edu.sydario.myworld.analysis;

import static org.junit.Assert.assertEquals;
import static edu.sydario.myworld.analysis.selection.SelectByFeatureOperationWorkerTest.rectangles;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerStatus;


import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Combine ▸ intersect, union and subtract, through the operations' panels and their workers. */
public class GeneralSetOperationPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  private static Object run(GeneralSetOperation operation, Object first, Object second) {
    operation.setFirstArgument(first);
    operation.setSecondArgument(second);
    AnalysisOperationPanel panel = operation.getOperationPanel();
    assertTrue(panel.isSelectionValid());
    Worker worker = panel.getWorker("result", false);
    worker.start();
    return worker.get();
  }

  /** The one polygon of the resulting layer, by its extents: left, bottom, right, top. */
  private static ShapeLayer assertPolygon(Object result, double[] expected) {
    ShapeLayer layer = (ShapeLayer)LayerFactory.getLayer(((LayerResult)result).getInputMethod());
    assertEquals(ShapeType.POLYGON, layer.getShapeType());
    assertEquals(1, layer.getRecordCount());
    LatLonRect extents = layer.getMapFeature(0).getExtents();
    assertEquals(expected[0], extents.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(expected[1], extents.getBottom(AngularUnit.DEGREE), 1e-4);
    assertEquals(expected[2], extents.getRight(AngularUnit.DEGREE), 1e-4);
    assertEquals(expected[3], extents.getTop(AngularUnit.DEGREE), 1e-4);
    return layer;
  }

  /** A strip across two separate squares keeps two parts, joined in the one polygon. */
  @Test
  public void intersectsTwoPolygonLayers() throws Exception {
    Object result = run(new GeneralIntersectionOperation(), rectangles(new double[] {0, 1, 4, 2}),
                        rectangles(new double[] {0.5, 0, 1.5, 3, 2.5, 0, 3.5, 3}));
    ShapeLayer layer = assertPolygon(result, new double[] {0.5, 1, 3.5, 2});
    assertEquals(2, ((MapPolygon)layer.getMapFeature(0)).getRingCount());
  }

  /** A polygon of only holes, both wound anticlockwise, covers nothing: the result has no ring. */
  @Test
  public void intersectsAPolygonOfOnlyHoles() throws Exception {
    MemoryShapeLayerInputMethod holes = new MemoryShapeLayerInputMethod("holes", ShapeType.POLYGON);
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    double[][] rings = {{0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {2, 0, 3, 0, 3, 1, 2, 1, 2, 0}};
    for (int r = 0; r < rings.length; r++) {
      builder.beginRing();
      for (int i = 0; i < rings[r].length; i += 2) {
        builder.add(rings[r][i], rings[r][i + 1], AngularUnit.DEGREE);
      }
    }
    holes.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);

    Object result = run(new GeneralIntersectionOperation(), new ShapeLayerImpl(holes, new WorkerStatus.Blank()),
                        rectangles(new double[] {0, 0, 4, 2}));
    ShapeLayer layer = (ShapeLayer)LayerFactory.getLayer(((LayerResult)result).getInputMethod());
    assertEquals(0, ((MapPolygon)layer.getMapFeature(0)).getRingCount());
  }

  /**
   * A selection of the 2 by 2 cells at the lower left of a grid of 1 degree cells, less a polygon
   * over its eastern half, leaves the western column of the selection.
   */
  @Test
  public void subtractsAPolygonLayerFromAGridSelection() throws Exception {
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 2, 4);
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("cells",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, new Object[2][4]);
    GridLayerImpl grid = new GridLayerImpl(input, new WorkerStatus.Blank());
    Selection cells = new Selection(grid, "cells", "", new IntegerList(new int[] {0, 1, 4, 5}));

    Object result = run(new GeneralSubtractionOperation(), cells, rectangles(new double[] {1, -1, 5, 3}));
    assertPolygon(result, new double[] {0, 0, 1, 2});
  }

  /** Two selections of one layer unite record by record. */
  @Test
  public void unitesTwoSelectionsOfALayer() throws Exception {
    ShapeLayerImpl squares = rectangles(new double[] {0, 0, 1, 1, 1, 0, 2, 1, 2, 0, 3, 1, 3, 0, 4, 1});
    Selection first = new Selection(squares, "first", "", new IntegerList(new int[] {0, 1}));
    Selection second = new Selection(squares, "second", "", new IntegerList(new int[] {1, 3}));

    Selection union = ((SelectionResult)run(new GeneralUnionOperation(), first, second)).getSelection();
    assertEquals(3, union.getRecordCount());
    assertTrue(union.containsRecord(0));
    assertTrue(union.containsRecord(1));
    assertTrue(union.containsRecord(3));
  }
}
