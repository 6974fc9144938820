/*
 * Checks that the join panel yields a worker whose result carries the file's other columns for
 * each matching target record. The panel is built on a target layer and a comma-separated importer
 * that reads a header row. Each test builds an in-memory point layer, writes a small CSV into a
 * temporary folder and finds the panel's two combo boxes by walking its components. It then picks
 * the key field in each box and runs the worker's construct on the test thread. The class setup
 * prepares platform paths and the message bundle once, before any test.
 */
package edu.sydario.myworld.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.analysis.field.JoinWorker;
import edu.sydario.myworld.database.io.TextDataImporter;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Join a CSV table onto a layer by a key field. */
public class DatabaseJoinPanelTest {

  /**
   * JUnit makes a fresh directory for each test and deletes it afterwards, so the CSV files of the
   * two tests never meet.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void initialize() {
    // Platform paths come from the working and home directories, and the bundle supplies the
    // panel's strings; both are set once for the whole class.
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** The combo boxes of the panel in order: the target field menu, then the source field menu. */
  private static void combos(Container in, List found) {
    // Searches depth first in component order, so the list follows the panel's layout. A combo box
    // is itself a Container, but the JComboBox check runs first, so it is added without being
    // searched inside.
    for (int i = 0; i < in.getComponentCount(); i++) {
      Component c = in.getComponent(i);
      if (c instanceof JComboBox) {
        found.add(c);
      }
      else if (c instanceof Container) {
        combos((Container)c, found);
      }
    }
  }

  /** Numeric ids 1, 2, 3 on the layer; the file keys 2 and 1 (read as numbers) get their names. */
  @Test
  public void joinsTheMatchingRowsOfTheFile() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("id", FieldType.NUMBER));
    // Record i-1 gets id i at point (i, i): record 0 has id 1, record 1 has id 2 and record 2 has
    // id 3.
    for (int i = 1; i <= 3; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(new Double(i));
      input.addShape(builder.finishPoints(), values);
    }
    Database target = (Database)LayerFactory.getLayer(input);
    File file = new File(_folder.getRoot(), "names.csv");
    FileWriter writer = new FileWriter(file);
    // Key 1 appears twice and key 3 never. The expected result takes the first matching row, so
    // record 0 gets Ay rather than Ay again, and record 2 gets no value.
    writer.write("name,id\nBee,2\nAy,1\nAy again,1\n");
    writer.close();

    // the values the join dialog hands on: the file read with field names, keys id and id
    DatabaseJoinPanel panel = new DatabaseJoinPanel(target, new TextDataImporter(file, new char[] {','}, true));
    List menus = new MyArrayList();
    combos(panel, menus);
    ((JComboBox)menus.get(0)).setSelectedItem(target.getFieldInformation(0));
    ((JComboBox)menus.get(1)).setSelectedItem("id");
    // The panel must report itself complete once both menus hold a key field.
    assertTrue(panel.isComplete());
    JoinWorker worker = panel.getWorker();
    // Calling construct directly runs the join on this thread, so the result is ready without
    // waiting for a background task.
    FieldsResult result = (FieldsResult)worker.construct();

    assertEquals(target, result.getTargetDatabase());
    // Only the name column is joined; the id column used as the key is not copied, so the field
    // count is 1.
    assertEquals(1, result.getFieldCount());
    FieldResult names = result.getField(0);
    assertEquals("name", names.getFieldInformation().getName());
    assertEquals("Ay", names.getValue(0));
    assertEquals("Bee", names.getValue(1));
    assertNull(names.getValue(2));
  }

  /** Text codes "007" and "010" on the layer; the file's key column, which alone would read as numbers, is read as text. */
  @Test
  public void readsTheFileKeysAsTheLayerKeyType() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    // The key field is text, so a layer code such as 007 keeps its leading zeros.
    input.addField(new FieldInformationImpl("code", FieldType.STRING));
    String[] codes = {"007", "010"};
    for (int i = 0; i < codes.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(codes[i]);
      input.addShape(builder.finishPoints(), values);
    }
    Database target = (Database)LayerFactory.getLayer(input);
    File file = new File(_folder.getRoot(), "codes.csv");
    FileWriter writer = new FileWriter(file);
    // The rows come in the opposite order to the layer records, so a match by position would give
    // the wrong names.
    writer.write("name,code\nTen,010\nSeven,007\n");
    writer.close();

    DatabaseJoinPanel panel = new DatabaseJoinPanel(target, new TextDataImporter(file, new char[] {','}, true));
    List menus = new MyArrayList();
    combos(panel, menus);
    ((JComboBox)menus.get(0)).setSelectedItem(target.getFieldInformation(0));
    ((JComboBox)menus.get(1)).setSelectedItem("code");
    // Field 0 of the result is the joined name column.
    FieldResult names = ((FieldsResult)panel.getWorker().construct()).getField(0);

    // Record 0 holds 007 and gets Seven from the file's second row, and record 1 holds 010 and
    // gets Ten from the first: the result follows layer order, not file order.
    assertEquals("Seven", names.getValue(0));
    assertEquals("Ten", names.getValue(1));
  }
}
