/*
 * Drives the table window of a database layer in the started application. A helper adds a
 * five-point in-memory layer at index 0 of the main map's layer list, so view 0 is always the
 * layer just added. Each test opens a table, finds it by searching all windows and clicks its
 * buttons. clickAndAnswer clicks a button on the event thread and polls for the input dialog so it
 * can answer it. Both tests poll with short sleeps until the asynchronous result appears: a new
 * selection in one test, a new layer in the other. All tests share the one main panel found in the
 * class setup.
 */
package edu.sydario.myworld.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.table.DatabaseTable;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.gui.analyze.AnalyzeModePanel;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The table's buttons: a selection from its chosen rows, and a layer from its rows. */
public class DatabaseTablePanelTest {

  /**
   * Found once after start-up and used by every test to reach the map's layers and views.
   */
  private static MyWorldPanel _main;

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
    // A null container makes find search every open window.
    _main = (MyWorldPanel)find(MyWorldPanel.class, null, null);
  }

  /** Five wells with a depth 0..4, on top of the main map. */
  private static DatabaseLayerView wells(final String name) throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod(name, ShapeType.POINT);
    // Record i has depth i at point (i, i), so a record's index and its depth are equal.
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    for (int i = 0; i < 5; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(new Double(i));
      input.addShape(builder.finishPoints(), values);
    }
    final DatabaseLayer layer = (DatabaseLayer)LayerFactory.getLayer(input);
    // The layer list is changed on the event thread, and invokeAndWait returns only after the
    // insert, so the view read next exists.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _main.getModel().getLayers().add(0, layer);
      }
    });
    // Reading view 0 relies on the view list following the layer list, where the new layer now
    // sits at index 0.
    return (DatabaseLayerView)_main.getModel().getView(0);
  }

  /** The first component of the class (and with the label, if given) in any window or in one. */
  static Component find(Class type, String label, Container in) {
    // With no container given, the children are all open windows; otherwise they are that
    // container's components only.
    Component[] children = in == null ? Window.getWindows() : in.getComponents();
    // Walks from the last child to the first, so the most recently opened window, such as a table
    // or dialog just shown, is found before older ones. Each component is tested before its
    // descendants.
    for (int i = children.length - 1; i >= 0; i--) {
      Component c = children[i];
      // When a label is given, the match is cast to AbstractButton. Labels may therefore only be
      // used with button types, or the cast throws ClassCastException.
      if (type.isInstance(c) && (label == null || label.equals(((AbstractButton)c).getText()))) {
        return c;
      }
      // The recursive result replaces c and is returned as soon as a nested match is found.
      if (c instanceof Container && (c = find(type, label, (Container)c)) != null) {
        return c;
      }
    }
    return null;
  }

  /** Clicks the button later, then types the answer into the input dialog it opens. */
  private static void clickAndAnswer(final AbstractButton button, String message, final String answer)
    throws Exception {
    // The click is queued on the event thread rather than run here, so this thread stays free to
    // look for the dialog the click opens.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
    JOptionPane pane = null;
    // Polls at most 200 times with 50 ms pauses, about ten seconds, for a showing window whose
    // option pane shows the given message. If none appears, pane stays null and the answer step
    // fails.
    for (int i = 0; i < 200 && pane == null; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        JOptionPane found = (JOptionPane)find(JOptionPane.class, null, windows[w]);
        if (windows[w].isShowing() && found != null && message.equals(found.getMessage())) {
          pane = found;
        }
      }
    }
    final JOptionPane dialog = pane;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The input value is set before the value, because setting the value to OK is what ends
        // the dialog, and the input is read after that.
        dialog.setInputValue(answer);
        dialog.setValue(new Integer(JOptionPane.OK_OPTION));
      }
    });
  }

  @Test
  public void makesASelectionFromTheSelectedRows() throws Exception {
    DatabaseLayerView view = wells("wells");
    view.showLayerTable(_main);
    // An empty task run with invokeAndWait returns only after the events queued before it, so the
    // table window is shown before it is searched for.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    DatabaseTablePanel panel = (DatabaseTablePanel)find(DatabaseTablePanel.class, null, null);
    DatabaseTable table = (DatabaseTable)find(DatabaseTable.class, null, panel);
    // Rows 1 and 3 are selected; they hold depths 1 and 3.
    table.setRowSelectionInterval(1, 1);
    table.addRowSelectionInterval(3, 3);

    clickAndAnswer((AbstractButton)find(AbstractButton.class,
      I18n.getString("database.table.button.makeselectionfromselectedrows"), panel),
      I18n.getString("database.table.dialog.selectionname.message"), "picked");
    // The selection is made after the dialog closes, so this waits up to about five seconds for it
    // to appear.
    for (int i = 0; i < 100 && view.getSelections().getSize() == 0; i++) {
      Thread.sleep(50);
    }
    Selection selection = view.getSelections().getSelection(0);
    assertEquals("picked", selection.getName());
    assertEquals(2, selection.getRecords().size());
    // The selected rows 1 and 3 become records 1 and 3, in that order.
    assertEquals(1, selection.getRecords().get(0));
    assertEquals(3, selection.getRecords().get(1));
  }

  /** Make layer goes to Analyze's convert-selection step; running it adds a two-point layer. */
  @Test
  public void makesALayerFromTheSelectionTable() throws Exception {
    DatabaseLayerView view = wells("source");
    // The selection holds records 0 and 2, with depths 0 and 2.
    Selection selection = new Selection(view.getDatabaseLayer(), "shallow", "",
      new edu.sydario.myworld.util.IntegerList(new int[] {0, 2}));
    view.getSelections().add(selection);
    view.showSelectionTable(selection, _main);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    ((AbstractButton)find(AbstractButton.class, I18n.getString("database.table.button.makelayer"),
                          null)).doClick();

    // The make-layer click leads to the Analyze panel's convert step, which find looks for across
    // all windows.
    AnalyzeModePanel analyze = (AnalyzeModePanel)find(AnalyzeModePanel.class, null, null);
    AbstractButton ok = (AbstractButton)find(AbstractButton.class, I18n.getString("dialog.button.ok"), analyze);
    // OK must already be enabled before the layer name is typed.
    assertTrue(ok.isEnabled());
    ((JTextField)find(JTextField.class, null, analyze)).setText("shallow wells");
    // The layer count before the run lets the loop wait, up to about ten seconds, for one more
    // layer.
    int layers = _main.getModel().getLayers().getSize();
    ok.doClick();
    for (int i = 0; i < 200 && _main.getModel().getLayers().getSize() == layers; i++) {
      Thread.sleep(50);
    }
    // The made layer sits at index 0, the top of the list.
    DatabaseLayer made = (DatabaseLayer)_main.getModel().getLayers().getLayer(0);
    assertEquals("shallow wells", made.getName());
    assertEquals(2, made.getRecordCount());
    // getValue takes the field, then the record. Field 0 is depth, and record 1 of the new layer
    // is source record 2, so the value is 2.0.
    assertEquals(2.0, ((Number)made.getValue(0, 1)).doubleValue(), 0);
  }
}
