/*
 * Checks bookmark handling in the address panel. A bookmarks page in HTML list form is read into
 * the shared list as a flat sequence of entries, each with a nesting depth. The menu's add action
 * then appends the panel's current address, and writing the list and reading it back must give the
 * same entries.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.util.Bookmark;
import edu.sydario.myworld.util.BookmarkList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

import org.junit.Test;

public class URLInputPanelTest {

  /** "Add bookmark" keeps the typed address; bookmarks.htm holds folders and links, read back. */
  @Test
  public void addedBookmarkIsSavedAndReadBack() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    BookmarkList bookmarks = BookmarkList.getInstance();
    // The folder "Maps" holds one link, so the list gets two entries: the folder and then the
    // link.
    bookmarks.read(new BufferedReader(new StringReader("<HTML><DL><p><DT><H3>Maps</H3><DL><p>"
        + "<DT><A HREF=\"http://localhost/rivers\">Rivers</A></DL><p></DL><p>")));
    assertEquals(2, bookmarks.size());

    URLInputPanel panel = new URLInputPanel("Address", bookmarks);
    BookmarkMenuButton menu = null;
    // The menu button is searched for among the panel's direct children only.
    Component[] kids = panel.getComponents();
    for (int i = 0; i < kids.length; i++)
      if (kids[i] instanceof BookmarkMenuButton) menu = (BookmarkMenuButton)kids[i];
    panel.setURL("http://localhost/lakes");
    // The action command selects adding a bookmark; the menu item passed as the source is never
    // shown.
    menu.actionPerformed(new ActionEvent(new JMenuItem(), ActionEvent.ACTION_PERFORMED,
        BookmarkMenuButton.ADD_BOOKMARK_ACTION));
    assertEquals(3, bookmarks.size());

    StringWriter saved = new StringWriter();
    bookmarks.write(saved);
    // Reading into the same list gives 3 entries, not 6, so read replaces the list's contents.
    bookmarks.read(new BufferedReader(new StringReader(saved.toString())));
    assertEquals(3, bookmarks.size());
    Bookmark folder = (Bookmark)bookmarks.get(0), rivers = (Bookmark)bookmarks.get(1), lakes = (Bookmark)bookmarks.get(2);
    assertEquals("Maps", folder.getName());
    // Nesting depth counts the enclosing folders: the link inside Maps is at 1, while the added
    // link sits at the top level at 0.
    assertEquals(1, rivers.getNestingDepth());
    assertEquals("http://localhost/rivers", rivers.getURL().toString());
    assertEquals(0, lakes.getNestingDepth());
    assertEquals("http://localhost/lakes", lakes.getURL().toString());
  }
}
