package edu.sydario.myworld.database.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** The summaries that Summarize, Dissolve and Copy Values compute for a group of records. */
public class FieldSummaryOperationTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /** Points with a category, a count and a day; record i lies at (i, i). */
  private static ShapeLayerImpl pointLayer(Object[][] rows) throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("kind", FieldType.STRING));
    input.addField(new FieldInformationImpl("count", FieldType.NUMBER));
    input.addField(new FieldInformationImpl("day", FieldType.DATE));
    for (int i = 0; i < rows.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      for (int j = 0; j < rows[i].length; j++) {
        values.add(rows[i][j]);
      }
      input.addShape(builder.finishPoints(), values);
    }
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  /** The records of category A: the sum and the mean leave the missing count out. */
  @Test
  public void sumAndMeanOfACategorysRecords() throws Exception {
    ShapeLayerImpl layer = pointLayer(new Object[][] {
      {"A", new Integer(2), null}, {"B", new Integer(50), null},
      {"A", new Double(4.5), null}, {"A", null, null}});
    IntegerList groupA = new IntegerList(new int[] {0, 2, 3});

    FieldSummaryOperation sum = new FieldSummaryOperation(layer, 1, FieldSummaryOperation.SUM);
    FieldSummaryOperation mean = new FieldSummaryOperation(layer, 1, FieldSummaryOperation.MEAN);

    assertEquals(6.5, ((Number)sum.summarize(groupA)).doubleValue(), 1e-9);
    assertEquals(3.25, ((Number)mean.summarize(groupA)).doubleValue(), 1e-6);
    // a group with no values gets no value rather than 0 or NaN
    assertNull(sum.summarize(new IntegerList(new int[] {3})));
  }

  /** A summary keeps the source field's type, as the result fields copy it: dates stay dates. */
  @Test
  public void dateSummaryIsADate() throws Exception {
    DateValue early = new DateValue(DateValue.DATE, 86400L * 1000);
    DateValue late = new DateValue(DateValue.DATE, 86400L * 3000);
    ShapeLayerImpl layer = pointLayer(new Object[][] {{"A", null, late}, {"A", null, early}});

    Object min = new FieldSummaryOperation(layer, 2, FieldSummaryOperation.MINIMUM)
      .summarize(new IntegerList(new int[] {0, 1}));

    assertEquals(early, min);
  }
}
