/*
 * Builds polygon and point layers in memory and runs the intersection and containment selection
 * operations through each operation's panel and worker, checking which source records are
 * selected. The rectangles helper is public and static, and the bounding-rectangle test builds its
 * squares with it. The run helper sets the source as the first argument and the target as the
 * second, then gets a worker from the operation's panel, starts it and reads its selection.
 */
package edu.sydario.myworld.analysis.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Select by feature intersection and containment, through the operations' panels and worker. */
public class SelectByFeatureOperationWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** Rectangles given as left, bottom, right, top in degrees. */
  public static ShapeLayerImpl rectangles(double[] boxes) throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("boxes", ShapeType.POLYGON);
    // Every four numbers make one polygon record, so the box starting at index b becomes record b
    // / 4.
    for (int b = 0; b < boxes.length; b += 4) {
      // The ring goes left-bottom, left-top, right-top, right-bottom and back to left-bottom, five
      // points that close it. For the box 0, 0, 2, 2 that is (0,0) (0,2) (2,2) (2,0) (0,0), each
      // given as longitude then latitude.
      double[] ring = {boxes[b], boxes[b + 1], boxes[b], boxes[b + 3], boxes[b + 2], boxes[b + 3],
                       boxes[b + 2], boxes[b + 1], boxes[b], boxes[b + 1]};
      MapPolyBuilder builder = new MapPolyBuilder();
      builder.beginPoly();
      builder.beginRing();
      for (int i = 0; i < ring.length; i += 2) {
        builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
      }
      // Each polygon is added with no attribute values.
      input.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);
    }
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  private static Selection run(BinaryAnalysisOperation operation, Object source, Object target) {
    operation.setFirstArgument(source);
    operation.setSecondArgument(target);
    Worker worker = operation.getOperationPanel().getWorker("result", false);
    worker.start();
    // The worker's result is cast to SelectionResult, whose selection holds record indexes of the
    // source layer.
    return ((SelectionResult)worker.get()).getSelection();
  }

  /** A strip across the first two of three squares intersects those two only. */
  @Test
  public void selectsFeaturesIntersectingTheTarget() throws Exception {
    // The squares cover longitude 0-2, 2-4 and 4-6. The strip spans longitude 1-3 and latitude
    // 0.5-1.5, so it crosses squares 0 and 1 and stops short of square 2, which begins at
    // longitude 4.
    ShapeLayerImpl squares = rectangles(new double[] {0, 0, 2, 2, 2, 0, 4, 2, 4, 0, 6, 2});
    ShapeLayerImpl strip = rectangles(new double[] {1, 0.5, 3, 1.5});

    Selection selection = run(new SelectByFeatureIntersectionOperation(), squares, strip);
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(0));
    assertTrue(selection.containsRecord(1));
  }

  /** Of three squares, those holding one of the two wells are selected. */
  @Test
  public void selectsFeaturesCompletelyContainingTheTarget() throws Exception {
    ShapeLayerImpl squares = rectangles(new double[] {0, 0, 2, 2, 2, 0, 4, 2, 4, 0, 6, 2});
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    // The well at (1, 1) lies in square 0 and the well at (5.5, 0.5) lies in square 2. Square 1,
    // at longitude 2-4, holds neither, so it is left out.
    double[] wells = {1, 1, 5.5, 0.5};
    for (int i = 0; i < wells.length; i += 2) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(wells[i], wells[i + 1], AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
    }
    ShapeLayerImpl points = new ShapeLayerImpl(input, new WorkerStatus.Blank());

    Selection selection = run(new SelectByFeatureContainmentOperation(), squares, points);
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(0));
    assertTrue(selection.containsRecord(2));
  }
}
