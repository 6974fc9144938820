/*
 * Shows a bookmark icon that looks like a button; pressing the mouse on it pops up a menu holding
 * an add-bookmark entry, a separator and the bookmarks of a BookmarkList nested into folder
 * submenus. Choosing an entry records the chosen bookmark, if any, and forwards the entry's action
 * command to the registered action listeners. The menu is rebuilt from the list on construction,
 * on addNotify, and on every list data event received while the component is displayed.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ActionSupport;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.Bookmark;
import edu.sydario.myworld.util.BookmarkList;
import edu.sydario.myworld.util.I18n;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Emulates a GUI component that looks like a button, but when clicked,
 * displays a menu of a list of bookmarks.  The menu is rebuilt whenever
 * the bookmark list changes.
 *
 */
public final class BookmarkMenuButton extends JLabel
    implements ActionListener, ListDataListener, MouseListener {
  /**
   * Fired when the add-bookmark entry is chosen; getSelectedItem then returns null, because
   * mousePressed cleared it and only bookmark entries set it.
   */
  public static final String ADD_BOOKMARK_ACTION = "addBookmark";
  public static final String SELECT_BOOKMARK_ACTION = "selectBookmark";
  
/* Static nested classes. */
  private static final class BookmarkMenuItem extends JMenuItem {
    /**
     * Kept on the item so actionPerformed can recover which bookmark the clicked entry stands for.
     */
    public final Bookmark bookmark;
    
    public BookmarkMenuItem(Bookmark m) {
      super(m.getName(), ImageFactory.getImageIcon("Bookmarks16.gif"));
      bookmark = m;
    }
  }
  
/* Instance fields. */
  private ActionSupport _actionSupport = new ActionSupport(this);
  private BookmarkList _bookmarks;
  private JPopupMenu _menu;
  /**
   * Set only by actionPerformed and reset to null on each mouse press.
   */
  private Bookmark _selectedBookmark;
  
/* Constructor. */
  public BookmarkMenuButton(BookmarkList bookmarks) {
    super(ImageFactory.getImageIcon("Bookmarks16.gif"));
    
    _bookmarks = bookmarks;
    _menu = new JPopupMenu();
    _selectedBookmark = null;
    buildMenu();
    
    addMouseListener(this);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                 BorderFactory.createEmptyBorder(3,3,3,3)));
  }
  
/* Inherited public methods. */
  public void addNotify() {
    super.addNotify();
    // The list listener is removed in removeNotify, so changes made while the component was not
    // displayed were missed; rebuilding here catches up before listening again.
    buildMenu();
    _bookmarks.addListDataListener(this);
  }
  
  public void removeNotify() {
    super.removeNotify();
    _bookmarks.removeListDataListener(this);
  }
  
/* Listener methods. */
  /**
   * Adds a listener that will be notified whenever the selected
   * item changes, or the add bookmark item has been selected.
   */
  public void addActionListener(ActionListener listener) {
    _actionSupport.addListener(listener);
  }
  
  /**
   * Removes a registered listener.
   */
  public void removeActionListener(ActionListener listener) {
    _actionSupport.removeListener(listener);
  }
  
/* Public methods. */
  /**
   * Returns the currently selected bookmark or null if none.
   */
  public Bookmark getSelectedItem() {
    return _selectedBookmark;
  }
  
/* Implementation methods (helpers, etc). */
  private void buildMenu() {
    // Clears the previous build so a rebuild does not append a second copy of every entry.
    _menu.removeAll();
    
    JMenuItem addBookmarkItem = new JMenuItem(I18n.getString("bookmarkmenu.item.addbookmark"));
    addBookmarkItem.setActionCommand(ADD_BOOKMARK_ACTION);
    addBookmarkItem.addActionListener(this);
    _menu.add(addBookmarkItem);
    _menu.addSeparator();
    
    // Holds the chain of open containers, with the popup at the bottom, so that stack.size()-1 is
    // the nesting depth of entries added to the container on top.
    Stack stack = new Stack();
    stack.push(_menu);
    for (int i=0; i<_bookmarks.size(); i++) {
      Bookmark m = (Bookmark) _bookmarks.get(i);
      // Pops back to the container for this entry's depth: after a depth-0 folder is pushed the
      // size is 2, a depth-1 bookmark goes into that folder, and a following depth-0 bookmark pops
      // the folder (0 < 1) and lands in the popup.
      while (m.getNestingDepth() < stack.size()-1) {
        stack.pop();
      }
      // An entry without a URL is a folder: it becomes a submenu and is pushed so the deeper
      // entries after it are placed inside it.
      if (m.getURL() == null) {
        JMenuItem folder = new JMenu(m.getName());
        folder.setIcon(ImageFactory.getImageIcon("BookmarkFolder16.gif"));
        if (stack.peek() instanceof JMenu) {
          ((JMenu) stack.peek()).add(folder);
        } else if (stack.peek() instanceof JPopupMenu) {
          ((JPopupMenu) stack.peek()).add(folder);
        }
        stack.push(folder);
      } else {
        JMenuItem bookmarkItem = new BookmarkMenuItem(m);
        bookmarkItem.setActionCommand(SELECT_BOOKMARK_ACTION);
        bookmarkItem.addActionListener(this);
        if (stack.peek() instanceof JMenu) {
          ((JMenu) stack.peek()).add(bookmarkItem);
        } else if (stack.peek() instanceof JPopupMenu) {
          ((JPopupMenu) stack.peek()).add(bookmarkItem);
        }
      }
    }
  }
  
/* ActionListener methods. */
  public void actionPerformed(ActionEvent event) {
    // Only bookmark entries change the selection; the add-bookmark entry leaves it null.
    if (event.getSource() instanceof BookmarkMenuItem) {
      _selectedBookmark = ((BookmarkMenuItem) event.getSource()).bookmark;
    }
    _actionSupport.fireAction(event.getActionCommand());
  }
  
/* ListDataListener methods. */
  public void intervalAdded(ListDataEvent e) {
    buildMenu();
  }
  
  public void intervalRemoved(ListDataEvent e) {
    buildMenu();
  }
  
  public void contentsChanged(ListDataEvent e) {
    buildMenu();
  }
  
/* MouseListener methods. */
  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }
  
  public void mousePressed(MouseEvent e) {
    // Cleared before showing so that a stale selection is not reported for a later add-bookmark
    // choice.
    _selectedBookmark = null;
    _menu.show(this, e.getX(), e.getY());
  }
  
  public void mouseReleased(MouseEvent e) { }
  
}
