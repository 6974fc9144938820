/*
 * Windows menu that rebuilds itself on every change in a list model of frames. Fixed items, an
 * optional close item and any added actions come first, then a separator if there are any, then
 * one entry per visible frame. Choosing a frame entry selects that frame.
 */
package edu.sydario.myworld.app.menu;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class WindowsMenu extends JMenu implements ActionListener, ListDataListener {
  /**
   * Fixed entries, kept here because each rebuild calls removeAll and must add them again.
   */
  private List _nonWindowItems;

  private class Item extends JMenuItem {
    private OpaqueFrame _frame;

    public Item(OpaqueFrame frame) {
      super(frame.getTitle());
      _frame = frame;
    }

    /**
     * Called from the menu's own actionPerformed, not registered as a listener itself.
     */
    public void actionPerformed() {
      _frame.select();
    }
  }

  public WindowsMenu(boolean closeItem) {
    super(I18n.getString("menu.windows"));
    setMnemonic('w');

    _nonWindowItems = new MyArrayList();

    if(closeItem) {
      JMenuItem item = new JMenuItem(I18n.getString("menu.file.close"));
      item.setAccelerator(Platform.getInstance().getKeyStroke("menu.file.close.keystroke"));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Closes the frame that contains this menu; nothing happens if there is none.
          OpaqueFrame frame = WindowManager.getInstance().getFrameAncestor(WindowsMenu.this);

          if(frame != null) frame.close();
        }
      });
      _nonWindowItems.add(item);
    }
  }

  public void addItem(Action action) {
    // Stored only; the item appears at the next rebuild caused by a list event.
    _nonWindowItems.add(new JMenuItem(action));
  }

  private void update(ListModel model) {
    removeAll();

    for(int i=0; i<_nonWindowItems.size(); i++) {
      add((JMenuItem)_nonWindowItems.get(i));
    }

    if(_nonWindowItems.size() > 0) {
      addSeparator();
    }

    for(int i=0; i<model.getSize(); i++) {
      // Every model element must be an OpaqueFrame, or the cast throws.
      OpaqueFrame frame = (OpaqueFrame)model.getElementAt(i);

      if(frame.isVisible()) {
        JMenuItem item = new Item(frame);
        // Only frame entries use this listener, which is why actionPerformed can cast the source
        // to Item.
        item.addActionListener(this);

        add(item);
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    ((Item)e.getSource()).actionPerformed();
  }

  public void intervalAdded(ListDataEvent e) {
    // Any kind of list change rebuilds the whole menu from the model.
    update((ListModel)e.getSource());
  }

  public void intervalRemoved(ListDataEvent e) {
    update((ListModel)e.getSource());
  }

  public void contentsChanged(ListDataEvent e) {
    update((ListModel)e.getSource());
  }
}
