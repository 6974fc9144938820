/*
 * Checks that a LayerComboBoxModel set to include selections picks up a selection made on a layer
 * that joined the map after addNotify attached the model. Each step runs in its own event-thread
 * task, so any listener updates from one step finish before the next. The assertion itself also
 * runs on the event thread.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayerComboBoxModelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** A selection made on a layer added while the combo is on screen shows up in the list. */
  @Test
  public void listsSelectionOfLayerAddedWhileOnScreen() throws Exception {
    final MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    final LayerComboBoxModel model = new LayerComboBoxModel(map);
    final DatabaseLayer layer = (DatabaseLayer)MapComponentActionsTest.wells("wells");
    // A selection named "deep" holding record 3 of the layer.
    final Selection selection = new Selection(layer, "deep", "", new IntegerList(new int[] {3}));
    SwingUtilities.invokeAndWait(() -> {
      model.setIncludeSelections(true);
      // addNotify is called directly to attach the model's listeners, as being shown on screen
      // would.
      model.addNotify();
      map.getModel().getLayers().add(layer);
    });
    SwingUtilities.invokeAndWait(() -> layer.getSelections().add(selection));
    SwingUtilities.invokeAndWait(() -> assertTrue(model.contains(selection)));
  }
}
