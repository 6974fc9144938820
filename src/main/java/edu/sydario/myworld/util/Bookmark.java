/*
 * Holds one bookmark entry: a name, a nesting depth and an optional URL. BookmarkList writes an
 * entry with a null URL as a folder heading.
 */
package edu.sydario.myworld.util;

import java.net.URL;

/** Place holder for a bookmark in <code>BookmarkList</code>.
 * 
 */
public final class Bookmark {
  private String _name;
  /**
   * Depth 0 is the top level; the shorter constructors default to depth 0 and no URL.
   */
  private int _nestingDepth;
  private URL _url;

  public Bookmark(String name) {
    this(name, 0);
  }

  public Bookmark(String name, int nestingDepth) {
    this(name, nestingDepth, null);
  }

  public Bookmark(String name, int nestingDepth, URL url) {
    _name = name;
    _nestingDepth = nestingDepth;
    _url = url;
  }

  public String getName() {
    return _name;
  }

  public int getNestingDepth() {
    return _nestingDepth;
  }

  public URL getURL() {
    return _url;
  }

  /**
   * Quotes the name and appends the URL in angle brackets only when one is set.
   */
  public String toString() {
    return "\"" + _name + "\""
      + (_url == null ? "" : " <" + _url.toString() + ">");
  }
}
