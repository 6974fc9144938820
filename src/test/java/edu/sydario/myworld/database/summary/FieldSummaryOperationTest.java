/*
 * Builds a point layer with a text, a number and a date field straight from in-memory input. Each
 * test runs FieldSummaryOperation on one field index with one operation constant and calls
 * summarize with a list of record indices. The tests check that a minimum over a date field
 * returns a date and that the mode picks the repeated value. Platform paths and the message bundle
 * are set once for the class.
 */
package edu.sydario.myworld.database.summary;

import static org.junit.Assert.assertEquals;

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
    // Field 0 is kind, 1 is count and 2 is day; each row fills them in that order, and null values
    // are allowed.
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
    // The layer is built directly with a blank worker status instead of through LayerFactory.
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  /** A summary keeps the source field's type, as the result fields copy it: dates stay dates. */
  @Test
  public void dateSummaryIsADate() throws Exception {
    // The dates are 1000 and 3000 days, held in seconds. The later date is put in record 0, so the
    // minimum must come from comparing values, not from taking the first record.
    DateValue early = new DateValue(DateValue.DATE, 86400L * 1000);
    DateValue late = new DateValue(DateValue.DATE, 86400L * 3000);
    ShapeLayerImpl layer = pointLayer(new Object[][] {{"A", null, late}, {"A", null, early}});

    // Field 2 is the day field.
    Object min = new FieldSummaryOperation(layer, 2, FieldSummaryOperation.MINIMUM)
      .summarize(new IntegerList(new int[] {0, 1}));

    // The result must equal the earlier DateValue itself, not a bare number.
    assertEquals(early, min);
  }

  /** The mode of the counts 3, 7, 7 and 9 is the 7 that comes twice. */
  @Test
  public void modeIsAValueThatComesTwice() throws Exception {
    ShapeLayerImpl layer = pointLayer(new Object[][] {
      {"A", new Double(3), null}, {"A", new Double(7), null}, {"A", new Double(7), null},
      {"A", new Double(9), null}});

    // Field 1 is count, summarized over all four records.
    Object mode = new FieldSummaryOperation(layer, 1, FieldSummaryOperation.MODE)
      .summarize(new IntegerList(new int[] {0, 1, 2, 3}));

    // The value is compared through intValue because the test does not fix the class of the
    // returned Number.
    assertEquals(7, ((Number) mode).intValue());
  }
}
