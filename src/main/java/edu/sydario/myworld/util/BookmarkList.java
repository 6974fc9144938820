/*
 * Keeps a single shared list model of Bookmark entries that can be loaded from and saved to a
 * Netscape-style HTML bookmark file. read runs Swing's HTML parser with a BookmarkParser callback.
 * The callback turns each H3 heading and A link into a Bookmark at the current DL nesting depth.
 * read then swaps the parsed entries into the inherited backing array and fires one
 * contents-changed event. write walks the entries in order and emits DL blocks, so each folder
 * heading opens a nested list and each drop in depth closes lists.
 */
package edu.sydario.myworld.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/** A singleton <code>ListModel</code> of web URLs bookmarked by 
 *  this user.
 * 
 */
public final class BookmarkList extends MyArrayListModel {
  /**
   * Collects bookmarks in document order as the parse callbacks arrive. Text is captured only
   * between a heading or link start tag and its end tag.
   */
  private static class BookmarkParser extends HTMLEditorKit.ParserCallback {

    private StringBuffer _name;
    private int _nestingLevel;
    private boolean _readingName;
    private List _bookmarks;
    private URL _url;

    public BookmarkParser(List bookmarks) {
      _name = new StringBuffer();
      _bookmarks = bookmarks;
      // Starts at -1 so the outermost DL in the file puts its entries at depth 0.
      _nestingLevel = -1;
      reset();
    }

    /**
     * Called after each bookmark is stored, so name text and URL never carry over to the next
     * entry. The nesting level is kept.
     */
    protected void reset() {
      _name.setLength(0);
      _url = null;
      _readingName = false;
    }

    /* Implements HTMLEditorKit.ParserCallback.handleText(). */
    public void handleText(char[] data, int pos) {
      // Text may arrive in several chunks, which are appended together.
      if (_readingName) _name.append(data);
    }

    /* Implements HTMLEditorKit.ParserCallback.handleStartTag(). */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet atts,
        int pos) {
      if (tag.equals(HTML.Tag.DL)) {
        _nestingLevel++;
      }
      else if (tag.equals(HTML.Tag.H3)) {
        _readingName = true;
      }
      else if (tag.equals(HTML.Tag.A)) {
        // An href that is not a valid URL leaves the URL null.
        String url = (String) atts.getAttribute(HTML.Attribute.HREF);
        if (url != null) {
          try {
            _url = new URL(url);
          }
          catch (MalformedURLException e) {
            _url = null;
          }
        }
        _readingName = true;
      }
    }

    /* Implements HTMLEditorKit.ParserCallback.handleEndTag(). */
    public void handleEndTag(HTML.Tag tag, int pos) {
      if (tag.equals(HTML.Tag.DL)) {
        _nestingLevel--;
      }
      else if (tag.equals(HTML.Tag.H3) || tag.equals(HTML.Tag.A)) {
        // Only an end tag seen while a name is being read adds a bookmark. Headings get a null
        // URL, since only A tags set it.
        if (_readingName) {
          _bookmarks.add(new Bookmark(_name.toString(), _nestingLevel, _url));
          reset();
        }
      }
    }
  }

  private static BookmarkList _instance = null;

  /**
   * The instance is created on the first call, and the same one is returned afterwards.
   */
  public static BookmarkList getInstance() {
    if (_instance == null) {
      _instance = new BookmarkList();
    }
    return _instance;
  }

  private BookmarkList() {
  }

  /** Reads the given input stream, parses it into a list of bookmarks, and
   *  replaces the model's contents.
   */
  public void read(BufferedReader reader) throws IOException {
    // Read the input stream and parse all bookmarks in it.
    MyArrayList newBookmarks = new MyArrayList();
    BookmarkParser parser = new BookmarkParser(newBookmarks);
    // The reader is closed even if parsing fails. The model changes only after parsing finishes,
    // so a failed read leaves the current bookmarks in place.
    try {
      new ParserDelegator().parse(reader, parser, true);
    }
    finally {
      reader.close();
    }

    // Update the bookmark list.
    int size = newBookmarks.size();
    ensureCapacity(size);
    // Copies the parsed entries into the inherited array and nulls every slot past them, so old
    // bookmarks are no longer referenced.
    for (int i = 0; i < size; i++) _elementData[i] = newBookmarks.get(i);
    for (int i = size; i < _elementData.length; i++) _elementData[i] = null;
    _elementCount = size;

    // One event covers the whole new range, for example indices 0 to 4 for five bookmarks.
    fireListData(ListDataEvent.CONTENTS_CHANGED, 0, size() - 1);
  }

  /** Writes this bookmark list to the given writer in Netscape Bookmark file 
   *  format, to extent possible. The writer is closed after all data has been 
   *  written.
   */
  public void write(Writer writer) throws IOException {
    try {
      PrintWriter pw = new PrintWriter(writer);

      pw.println("<HTML>");
      pw.println("<!DOCTYPE NETSCAPE-Bookmark-file-1>");
      pw.println("<!Created by " + I18n.getString("application.name") + " >");
      pw.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=x-mac-roman\">");
      pw.println("<TITLE>Bookmarks</TITLE>");
      pw.println("<H1>Bookmarks</H1>");
      pw.println("<DL><p>");

      // Write out the bookmarks so that they can be read by Web browsers.
      int nestingDepth = 0;
      // For example, a folder at depth 0, then a link at depth 1, then a link at depth 0 prints
      // the H3 and an opening DL, then the nested link. It then prints one closing DL when the
      // depth drops from 1 to 0, and finally the last link.
      for (int i = 0; i < size(); i++) {
        Bookmark bookmark = (Bookmark) get(i);
        while (nestingDepth > bookmark.getNestingDepth()) {
          pw.println("</DL><p>");
          nestingDepth--;
        }
        if (bookmark.getURL() == null) {
          pw.println("<DT><H3>" + bookmark.getName() + "</H3>");
          pw.println("<DL><p>");
        }
        else {
          pw.println("<DT><A HREF=\"" + bookmark.getURL().toString() + "\">"
            + bookmark.getName() + "</A>");
        }
        nestingDepth = bookmark.getNestingDepth();
      }

      // Closes the top-level DL opened in the header.
      pw.println("</DL><p>");
      // PrintWriter swallows I/O errors, so checkError is how a failed write is found and reported
      // as an IOException.
      if (pw.checkError()) throw new IOException("Error writing bookmarks");
    }
    finally {
      writer.close();
    }
  }
}
