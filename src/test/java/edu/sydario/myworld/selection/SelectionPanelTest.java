/*
 * Drives the selection window against a running application. A four-point in-memory layer with one
 * numeric field is put at the top of the main panel's layer list, and a selection of two of its
 * records is shown. The test then edits the selection's name, toggles its highlight check box and
 * counts the rows in the table inside the window. Widgets are found by walking the live component
 * tree, starting from every window. A second test checks, with no window, how a selection
 * renumbers its records when earlier records are deleted.
 */
package edu.sydario.myworld.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The selection window opened from the layer list: rename, highlight, and its table. */
public class SelectionPanelTest {

  /**
   * Starts the whole application once for the class, because the first test looks up the main
   * panel among the open windows.
   */
  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Looks for a component of the given type under a container, or under all windows when the
   * container is null.
   */
  private static Component find(Class type, Container in) {
    return find(type, in, null);
  }

  /**
   * Searches depth first from the last child backwards, testing each child before its own
   * children, so later siblings and their subtrees are searched before earlier siblings. When a
   * text is given, every type match is cast to JCheckBox to compare its label, so a text is passed
   * only together with JCheckBox.class.
   */
  private static Component find(Class type, Container in, String text) {
    // With no container, Window.getWindows() gives every window the application has created,
    // hidden ones included.
    Component[] children = in == null ? Window.getWindows() : in.getComponents();
    for (int i = children.length - 1; i >= 0; i--) {
      Component c = children[i];
      if (type.isInstance(c) && (text == null || text.equals(((JCheckBox)c).getText()))) {
        return c;
      }
      // The subtree result is stored in c so that a nested match is returned at once; null lets
      // the loop go on to the previous sibling.
      if (c instanceof Container && (c = find(type, (Container)c, text)) != null) {
        return c;
      }
    }
    return null;
  }

  /**
   * Renaming through the name field must reach both the selection and the frame title, the check
   * box must follow and switch the view's highlight, and the table must list just the selected
   * records.
   */
  @Test
  public void renamesHighlightsAndListsTheSelection() throws Exception {
    // Point i sits at (i, i) degrees with depth i, so the selected records 2 and 3 have depths 2.0
    // and 3.0.
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    for (int i = 0; i < 4; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(new Double(i));
      input.addShape(builder.finishPoints(), values);
    }
    final DatabaseLayer layer = (DatabaseLayer)LayerFactory.getLayer(input);
    final MyWorldPanel main = (MyWorldPanel)find(MyWorldPanel.class, null);
    // The layer list is changed on the Swing event thread, and invokeAndWait returns only after
    // the add has run, so getView(0) below refers to this layer.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        main.getModel().getLayers().add(0, layer);
      }
    });
    DatabaseLayerView view = (DatabaseLayerView)main.getModel().getView(0);
    Selection selection = new Selection(layer, "deep", "the deep ones", new IntegerList(new int[] {2, 3}));
    view.getSelections().add(selection);
    view.showSelectionTable(selection, main);
    // Running an empty task and waiting for it flushes work already queued on the event thread
    // before the panel is looked up.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    SelectionPanel panel = (SelectionPanel)find(SelectionPanel.class, null);

    // The text field that find returns is the one treated as the name editor; postActionEvent
    // fires its action as pressing Enter would.
    JTextField name = (JTextField)find(JTextField.class, panel);
    name.setText("deepest");
    name.postActionEvent();
    assertEquals("deepest", selection.getName());
    // The expected title is the localized selection.frametitle pattern filled with the new name.
    assertEquals(I18n.getString("selection.frametitle", "deepest"),
                 WindowManager.getInstance().getFrameAncestor(panel).getTitle());

    // The check box is picked out by its localized label, not by position.
    JCheckBox highlight = (JCheckBox)find(JCheckBox.class, panel, I18n.getString("selection.button.highlight"));
    // a new selection is highlighted; the box follows and switches it off and on
    assertSame(selection, view.getHighlightedSelection());
    assertTrue(highlight.isSelected());
    highlight.doClick();
    assertNull(view.getHighlightedSelection());
    highlight.doClick();
    assertSame(selection, view.getHighlightedSelection());

    // The table shows only the selection's records, 2 and 3, out of the layer's four.
    assertEquals(2, ((DatabaseTablePanel)find(DatabaseTablePanel.class, panel)).getRecordCount());
  }

  /** Records 0 and 1 deleted at once: a selection of records 2 and 3 keeps them, now 0 and 1. */
  @Test
  public void keepsItsRecordsWhenSeveralEarlierRecordsAreDeleted() throws Exception {
    // This layer has no fields, so each point is added with an empty value list.
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    for (int i = 0; i < 4; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
    }
    DatabaseLayer layer = (DatabaseLayer)LayerFactory.getLayer(input);
    Selection selection = new Selection(layer, "deep", "", new IntegerList(new int[] {2, 3}));
    // One DELETE event lists both removed records, so each kept index drops by the number of
    // deleted records below it: 2 becomes 0 and 3 becomes 1.
    DatabaseEvent deleted = new DatabaseEvent(layer, DatabaseEvent.DELETE);
    deleted.setRecordIndices(new IntegerList(new int[] {0, 1}));
    // Calling recordsChanged directly tests the selection's renumbering without a window.
    selection.recordsChanged(deleted);

    assertEquals(2, selection.getRecords().size());
    assertEquals(0, selection.getRecords().get(0));
    assertEquals(1, selection.getRecords().get(1));
  }
}
