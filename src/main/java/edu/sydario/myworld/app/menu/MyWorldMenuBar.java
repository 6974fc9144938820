/*
 * Menu bar that builds menus from mixed item lists and disables its menu items while the selected
 * frame shows an option pane. When that condition changes, each menu is walked recursively: leaf
 * items are disabled, or else take their action's enabled state; submenus are enabled only if one
 * of their items is.
 */
package edu.sydario.myworld.app.menu;

import edu.sydario.myworld.event.FrameSelectionEvent;
import edu.sydario.myworld.event.FrameSelectionListener;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class MyWorldMenuBar extends JMenuBar implements FrameSelectionListener {
  private boolean _isModalDialogOpen = false;

  /**
   * Elements are handled as in the array overload below.
   */
  public void addMenu(String title, char mnemonic, List items) {
    addMenu(title, mnemonic, items.toArray(new Object[items.size()]));
  }

  public void addMenu(String title, char mnemonic, Object[] items) {
    JMenu menu = new JMenu(title);
    menu.setMnemonic(mnemonic);

    for(int i=0; i<items.length; i++) {
      // null becomes a separator; entries that are not an Action, JMenu or JMenuItem are skipped.
      if(items[i] == null) {
        menu.addSeparator();
      }
      else if(items[i] instanceof Action) {
        menu.add(new JMenuItem((Action)items[i]));
      }
      else if(items[i] instanceof JMenu) {
        menu.add((JMenu)items[i]);
      }
      else if(items[i] instanceof JMenuItem) {
        menu.add((JMenuItem)items[i]);
      }
    }

    add(menu);
  }

  private void setIsModalDialogOpen(boolean open) {
    // The walk over all menus happens only when the state actually changes.
    if(_isModalDialogOpen != open) {
      _isModalDialogOpen = open;

      int size = getMenuCount();

      for(int i=0; i<size; i++) {
        updateMenu(getMenu(i));
      }
    }
  }

  private void updateMenu(JMenu menu) {
    int itemCount = menu.getItemCount();

    for(int i=0; i<itemCount; i++) {
      JMenuItem item = menu.getItem(i);

      if(item != null) {
        if(item instanceof JMenu) {
          // Children are updated first so the check below sees their final state; an empty submenu
          // ends up disabled.
          updateMenu((JMenu)item);

               //see if any submenu item is enabled
          boolean enabled = false;
          int subItemCount = ((JMenu)item).getItemCount();

          for(int j=0; j<subItemCount; j++) {
            JMenuItem subItem = ((JMenu)item).getItem(j);
            if(subItem != null && subItem.isEnabled()) {
              enabled = true;
              break;
            }
          }

          item.setEnabled(enabled);
        }
        else {
          if(_isModalDialogOpen) {
            item.setEnabled(false);
          }
          else if(item.getAction() != null) {
            // Items with an action get its enabled state back; items without one are simply
            // enabled.
            item.setEnabled(item.getAction().isEnabled());
          }
          else {
            item.setEnabled(true);
          }
        }
      }
    }
  }

  public void frameSelected(FrameSelectionEvent e) {
    // A frame whose content pane is a JOptionPane counts as a modal dialog; selecting any other
    // frame re-enables the items.
    setIsModalDialogOpen(e.getFrame().getContentPane() instanceof JOptionPane);
  }
}
