package edu.sydario.myworld.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectionMenuTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * A projection chosen in Map > projection is the map's (a copy of the list's entry) and shows in
   * the status bar; one chosen in the status bar is the map's and is ticked in the menu.
   */
  @Test
  public void menuAndStatusBarChooseTheMapProjection() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final MyWorldPanel panel = MainMap.panel();
    SwingUtilities.invokeAndWait(() -> {
      JMenu menu = panel.getProjectionMenu();
      JComboBox combo = (JComboBox) MainMap.find(map.getStatusBar(), JComboBox.class);
      assertTrue(menu.getItemCount() > 2);
      assertEquals(ProjectionList.getInstance().getSize(), combo.getItemCount());

      int first = menu.getItem(0).getText().equals(map.getProjection().getName()) ? 1 : 0;
      menu.getItem(first).doClick();
      Projection chosen = (Projection) ProjectionList.getInstance().getElementAt(first);
      assertEquals(chosen.getName(), map.getProjection().getName());
      assertNotSame(chosen, map.getProjection());
      assertEquals(chosen.getName(), combo.getSelectedItem().toString());

      combo.setSelectedIndex(first + 1);
      String picked = combo.getSelectedItem().toString();
      assertEquals(picked, map.getProjection().getName());
      assertTrue(menu.getItem(first + 1).isSelected());
      assertEquals(picked, menu.getItem(first + 1).getText());
    });
  }
}
