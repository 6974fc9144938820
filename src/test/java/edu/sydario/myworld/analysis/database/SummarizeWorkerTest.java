/*
 * Checks that the summarize worker groups a layer's records by a string field and summarizes a
 * numeric field per group. It also checks how DatabaseResult keeps stored values aligned when
 * fields are added or deleted. In the first test, five wells have kind as field 0 and count as
 * field 1. SUM and MEAN operations run on field 1, and construct() returns a Database with four
 * fields: key, group size, sum and mean. Values are read as getValue(field, record).
 */
package edu.sydario.myworld.analysis.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SummarizeWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Wells grouped by kind: one row per kind, and one for the well with no kind, with the count,
   * the sum and the mean of their counts; a missing count is left out of both.
   */
  @Test
  public void summarizesPointsByCategoryWithSumAndMean() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("kind", FieldType.STRING));
    input.addField(new FieldInformationImpl("count", FieldType.NUMBER));
    // Kind A holds 2, 4.5 and a null count, B holds 50, and the kindless well holds 7. Mixing
    // Integer and Double shows the sum accepts any Number.
    Object[][] rows = {{"A", new Integer(2)}, {"B", new Integer(50)}, {"A", new Double(4.5)},
                       {"A", null}, {null, new Integer(7)}};
    for (int i = 0; i < rows.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(rows[i][0]);
      values.add(rows[i][1]);
      input.addShape(builder.finishPoints(), values);
    }
    ShapeLayerImpl wells = new ShapeLayerImpl(input, new WorkerStatus.Blank());

    // 0 is the index of the group-by field, kind; "by kind" names the resulting table.
    SummarizeWorker worker = new SummarizeWorker(wells, "by kind", "", 0,
      new FieldSummaryOperation[] {
        new FieldSummaryOperation(wells, 1, FieldSummaryOperation.SUM),
        new FieldSummaryOperation(wells, 1, FieldSummaryOperation.MEAN)});
    Database table = (Database)worker.construct();

    assertEquals(4, table.getFieldCount());
    assertEquals("Sum of count", table.getFieldInformation(2).getName());
    assertEquals(3, table.getRecordCount());
    // the wells with no kind come first, then the kinds in order
    assertNull(table.getValue(0, 0));
    assertEquals("A", table.getValue(0, 1));
    // A's count is 3, so the record with a null count still counts toward the group size. The sum
    // 2 + 4.5 = 6.5 and the mean 6.5 / 2 = 3.25 leave that record out.
    assertEquals(3, ((Number)table.getValue(1, 1)).intValue());
    assertEquals(6.5, ((Number)table.getValue(2, 1)).doubleValue(), 1e-9);
    assertEquals(3.25, ((Number)table.getValue(3, 1)).doubleValue(), 1e-6);
    assertEquals("B", table.getValue(0, 2));
    assertEquals(50, ((Number)table.getValue(2, 2)).doubleValue(), 1e-9);
  }

  /** A field added to a result table starts empty; deleting one moves the later values with it. */
  @Test
  public void resultTableKeepsValuesInStepWithItsFields() {
    // DatabaseResult is built directly with two fields, then gets one record, ["A", 3].
    DatabaseResult table = new DatabaseResult("by kind", "", new FieldInformation[] {
      new FieldInformationImpl("kind", FieldType.STRING), new FieldInformationImpl("count", FieldType.NUMBER)});
    List row = new MyArrayList();
    row.add("A");
    row.add(new Integer(3));
    table.addRecord(row);

    table.addField(new FieldInformationImpl("note", FieldType.STRING));
    // The new field gets index 2, and existing record 0 reads null there until it is set.
    assertNull(table.getValue(2, 0));
    table.setValue(2, 0, "checked");
    // Deleting field 1 moves "note" down to index 1 along with its value, while kind stays at
    // index 0.
    table.deleteField(1);
    assertEquals("A", table.getValue(0, 0));
    assertEquals("checked", table.getValue(1, 0));
  }
}
