/*
 * Checks that the scatter-plot worker builds a chart only from the selected records that have both
 * an x and a y value. The test builds four point records in memory, selects three of them and runs
 * the worker on the test thread through construct(). It then uses findChart to dig the ChartPanel
 * out of the result's frame and reads series 0 of its XY dataset. findChart is package-visible,
 * and the vertical-profile test in this package reuses it.
 */
package edu.sydario.myworld.analysis.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScatterPlotWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Depth-first search of a Swing component tree that returns the first ChartPanel met in child
   * order, or null if there is none. A ChartPanel is returned without searching inside it. Callers
   * dereference the result without a null check, so a chart with no panel fails as a
   * NullPointerException.
   */
  static ChartPanel findChart(Component component) {
    if (component instanceof ChartPanel) {
      return (ChartPanel)component;
    }
    if (component instanceof Container) {
      Component[] children = ((Container)component).getComponents();
      for (int i = 0; i < children.length; i++) {
        ChartPanel found = findChart(children[i]);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Three selected wells of four, one without a depth: the chart plots the other two. */
  @Test
  public void plotsTheSelectedRecordsWithBothValues() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    input.addField(new FieldInformationImpl("yield", FieldType.NUMBER));
    // Row 1 has no depth, and row 3 is left out of the selection below. So of rows 0, 1 and 2,
    // only (10, 1) and (30, 3) should reach the plot.
    Float[][] values = {{new Float(10), new Float(1)}, {null, new Float(2)},
                        {new Float(30), new Float(3)}, {new Float(40), new Float(4)}};
    for (int i = 0; i < values.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      // The point at (i, i) degrees only gives each record its own geometry; the assertions read
      // field values, not positions.
      builder.add(i, i, AngularUnit.DEGREE);
      List record = new MyArrayList();
      record.add(values[i][0]);
      record.add(values[i][1]);
      input.addShape(builder.finishPoints(), record);
    }
    ShapeLayerImpl wells = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    Selection chosen = new Selection(wells, "chosen", "", new IntegerList(new int[] {0, 1, 2}));

    // Field 0 (depth) and field 1 (yield) become x and y, as the assertions on getX and getY show.
    // construct() runs the work on this thread, so no start or get is needed.
    ChartResult result = (ChartResult)new ScatterPlotWorker(chosen, 0, 1, "depth/yield").construct();

    assertSame(wells, result.getAssociatedLayers()[0]);
    XYDataset plot = findChart(result.getChartFrame().getContentPane()).getChart().getXYPlot().getDataset();
    // Two items, not three: record 1 is dropped for its null depth, and the other two keep
    // selection order.
    assertEquals(2, plot.getItemCount(0));
    assertEquals(10, plot.getX(0, 0).doubleValue(), 0);
    assertEquals(1, plot.getY(0, 0).doubleValue(), 0);
    assertEquals(30, plot.getX(0, 1).doubleValue(), 0);
    assertEquals(3, plot.getY(0, 1).doubleValue(), 0);
  }
}
